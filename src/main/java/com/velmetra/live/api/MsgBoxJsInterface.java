/*
 * Same bridge as the annotated version, without @JavascriptInterface; only onReady and popUserWin
 * are exposed, and removeWebView of the callback is not forwarded.
 */
package com.velmetra.live.api;

import android.os.Handler;
import android.os.Looper;

/**
 * JS 桥 (SDK < 17)：页面调用 android.onReady() / android.popUserWin(uid)，
 * 从 JS 线程转到主线程交给回调。
 */
public class MsgBoxJsInterface {

    private final MsgBoxJsCallBack callBack;
    /**
     * Main-looper handler; callbacks run later on the UI thread, after the script call has
     * returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MsgBoxJsInterface(MsgBoxJsCallBack callBack) {
        this.callBack = callBack;
    }

    public void onReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReady();
            }
        });
    }

    public void popUserWin(final String uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.popUserWin(uid);
            }
        });
    }
}
