package com.velmetra.live.ui;

public class DiscActWeb extends BaseAct {
}
