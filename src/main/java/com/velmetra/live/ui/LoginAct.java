package com.velmetra.live.ui;

public class LoginAct extends BaseAct {
}
