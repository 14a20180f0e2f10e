package com.velmetra.live.ui;

public class RechargeAct extends BaseAct {
}
