package com.velmetra.live.ui;

public class UserBaseInfoAct extends BaseAct {
}
