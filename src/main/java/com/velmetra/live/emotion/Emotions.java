/*
 * Holds the static code-to-image table that EmotionManager uses to match codes and EmotionPager
 * uses to lay out its pages.
 */
package com.velmetra.live.emotion;

import com.velmetra.live.R;

import java.util.LinkedHashMap;

/**
 * 表情表：代码 [/名字] -> 图片资源，按插入顺序分页显示。
 */
public class Emotions {

    /**
     * Insertion order matters: EmotionPager copies keySet and values, which a LinkedHashMap
     * iterates in that same order, so the sixteen codes fill positions 0 to 15. A key is
     * recognised only if it also matches EmotionManager.PATTERN.
     */
    public static final LinkedHashMap<String, Integer> DATA = new LinkedHashMap<String, Integer>();

    static {
        DATA.put("[/微笑]", R.mipmap.emotion_0);
        DATA.put("[/大笑]", R.mipmap.emotion_1);
        DATA.put("[/害羞]", R.mipmap.emotion_2);
        DATA.put("[/调皮]", R.mipmap.emotion_3);
        DATA.put("[/得意]", R.mipmap.emotion_4);
        DATA.put("[/惊讶]", R.mipmap.emotion_5);
        DATA.put("[/流泪]", R.mipmap.emotion_6);
        DATA.put("[/生气]", R.mipmap.emotion_7);
        DATA.put("[/流汗]", R.mipmap.emotion_8);
        DATA.put("[/睡觉]", R.mipmap.emotion_9);
        DATA.put("[/色]", R.mipmap.emotion_10);
        DATA.put("[/酷]", R.mipmap.emotion_11);
        DATA.put("[/亲亲]", R.mipmap.emotion_12);
        DATA.put("[/鼓掌]", R.mipmap.emotion_13);
        DATA.put("[/再见]", R.mipmap.emotion_14);
        DATA.put("[/爱心]", R.mipmap.emotion_15);
    }
}
