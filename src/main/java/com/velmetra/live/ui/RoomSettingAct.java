package com.velmetra.live.ui;

public class RoomSettingAct extends BaseAct {
}
