/*
 * Forwards to EmotionManager.parse, using a pixel size from the caller instead of the fixed 20 dp.
 */
package com.velmetra.live.emotion;

import android.text.SpannableStringBuilder;

import com.velmetra.live.SystemApp;

/**
 * 同 EmotionManager.parseCharSequence，表情图片边长由调用方给出（像素，弹幕用）。
 */
public class EmotionWithSizeManager {

    public static CharSequence parseCharSequence(SpannableStringBuilder ssb, int start, int end, float size) {
        // The float size is truncated: 31.7 becomes 31 pixels.
        return EmotionManager.parse(SystemApp.getInstance(), ssb, start, end, (int) size);
    }
}
