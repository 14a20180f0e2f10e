package com.velmetra.live.api;

/**
 * 消息页面 (public_msg_box.html) 通过 JS 桥回调到 Java 的方法。
 */
public interface MsgBoxJsCallBack {

    /** 页面加载完成 */
    void onReady();

    /** 点击了昵称 */
    void popUserWin(String uid);

    /** 把共享的消息 WebView 从当前页面移除 */
    void removeWebView();
}
