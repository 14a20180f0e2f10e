/*
 * A WebView that switches JavaScript on from both constructors, so scripts in pages loaded into it
 * and javascript: URLs both run.
 */
package com.velmetra.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 开启 JavaScript 的 WebView（消息框页面和 javascript: 调用都需要）。
 */
public class MWebView extends WebView {

    public MWebView(Context context) {
        super(context);
        init();
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The annotation silences the lint warning about enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }
}
