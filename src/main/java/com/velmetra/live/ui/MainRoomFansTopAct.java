package com.velmetra.live.ui;

public class MainRoomFansTopAct extends BaseAct {
}
