package com.velmetra.live.ui;

import com.velmetra.live.adapter.RoomModelPagerAdapter;
import com.velmetra.live.view.MWebView;
import com.velmetra.live.view.widget.RoomBottomPopWin;

public class MainRoom extends BaseAct implements RoomBottomPopWin.PopWinBottomBarOperaCallBack {

    private MWebView msgBox;
    private RoomModelPagerAdapter modelPagerAdapter;

    public MWebView getMsgBox() {
        return msgBox;
    }

    public RoomModelPagerAdapter getModelPagerAdapter() {
        return modelPagerAdapter;
    }

    @Override
    public void sayToSomeBody(String uid, String name, int popWinType) {
    }

    @Override
    public void gift(String uid, String name) {
    }

    @Override
    public void favorite(String uid, boolean confirm) {
    }

    @Override
    public void kick(String uid, boolean confirm) {
    }

    @Override
    public void setMute(String uid, boolean confirm) {
    }

    @Override
    public void setAdmin(String uid, boolean confirm) {
    }

    @Override
    public void report(String uid) {
    }
}
