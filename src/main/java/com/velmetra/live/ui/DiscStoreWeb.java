package com.velmetra.live.ui;

public class DiscStoreWeb extends BaseAct {
}
