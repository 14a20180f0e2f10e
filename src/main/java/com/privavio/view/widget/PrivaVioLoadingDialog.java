/*
 * Builds its whole content in code, a horizontal box with a spinner and a label, and carries a
 * caller-set string so the dialog can be matched to its request.
 */
package com.privavio.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈 + “加载中...”。可取消（返回键），tag 标明它属于哪个请求。
 */
public class PrivaVioLoadingDialog extends Dialog {

    /**
     * Only stored; nothing in this class reads it.
     */
    private String tag;

    public PrivaVioLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because the window's features are fixed once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp, e.g. 32px at density 2, used around the box and between the spinner and the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.parseColor("#ff424242"));
        text.setTextSize(16);
        text.setPadding(pad, 0, 0, 0);
        box.addView(text);
        setContentView(box);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
