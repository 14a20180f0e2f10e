/*
 * Exposes onReady and popUserWin to page scripts through @JavascriptInterface methods, each
 * re-posted as a Runnable to the given MsgBoxJsCallBack.
 */
package com.velmetra.live.api;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * JS 桥 (SDK >= 17，方法须带 @JavascriptInterface)：页面调用 android.onReady() /
 * android.popUserWin(uid)，从 JS 线程转到主线程交给回调。
 */
public class MsgBoxJs17Interface {

    private final MsgBoxJsCallBack callBack;
    /**
     * Bound to the main looper, so the posted Runnables run on the UI thread whatever thread
     * builds this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MsgBoxJs17Interface(MsgBoxJsCallBack callBack) {
        this.callBack = callBack;
    }

    @JavascriptInterface
    public void onReady() {
        // Posting is asynchronous: the script call returns before callBack.onReady runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReady();
            }
        });
    }

    @JavascriptInterface
    public void popUserWin(final String uid) {
        // The uid string from the page is handed on unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.popUserWin(uid);
            }
        });
    }
}
