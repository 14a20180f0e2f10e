package com.velmetra.live.ui;

public class GuardAct extends BaseAct {

    public void refreshList() {
    }
}
