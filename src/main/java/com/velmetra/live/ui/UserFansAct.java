package com.velmetra.live.ui;

public class UserFansAct extends BaseAct {
}
