/*
 * EmotionPager looks for this EditText subclass when it inserts an emotion. The class also carries
 * a maxLength int; setMaxLength only stores it and leaves the view's input filters unchanged.
 */
package com.velmetra.live.emotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 表情输入框。maxLength 记录字数锁定时的长度，-1 表示未锁定。
 */
public class EmotionEditText extends EditText {

    private int maxLength = -1;

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
