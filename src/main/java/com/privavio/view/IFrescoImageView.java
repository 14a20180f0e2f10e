/*
 * Adds nothing but three constructors that pass straight to FrescoImageView, so all address
 * handling is inherited unchanged.
 */
package com.privavio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 头像用的图片视图，地址规则同 FrescoImageView。
 */
public class IFrescoImageView extends FrescoImageView {

    public IFrescoImageView(Context context) {
        super(context);
    }

    public IFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFrescoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
