package com.velmetra.live.ui;

public class SettingAct extends BaseAct {
}
