package com.velmetra.live.ui;

public class DiscForeShowWeb extends BaseAct {
}
