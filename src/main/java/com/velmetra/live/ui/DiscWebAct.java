/*
 * Subclasses only pass a page path and a title to the constructor, and the base does the layout,
 * title and loading. A new discover page therefore needs just one such constructor.
 */
package com.velmetra.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velmetra.live.R;

/**
 * 发现页的网页屏：标题栏（返回、标题）下用 WebView 打开 api_host + page。
 */
public abstract class DiscWebAct extends BaseAct implements View.OnClickListener {

    private final String page;
    private final String title;

    protected DiscWebAct(String page, String title) {
        this.page = page;
        this.title = title;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disc_web);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.disc_web_title)).setText(title);
        WebView webView = (WebView) findViewById(R.id.disc_web_view);
        // 页内链接留在本屏打开
        webView.setWebViewClient(new WebViewClient());
        // The page is joined to the host by plain concatenation with no separator added, which is
        // why the subclass paths carry their own leading slash.
        webView.loadUrl(getString(R.string.api_host) + page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            onBackPressed();
        }
    }
}
