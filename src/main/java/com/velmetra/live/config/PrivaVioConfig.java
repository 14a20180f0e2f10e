package com.velmetra.live.config;

import com.velmetra.live.R;

/**
 * Level icon tables, indexed by level.
 */
public class PrivaVioConfig {

    /** Rich (wealth) levels 0 to 34. */
    public static final int[] RICH_LV_ICONS = {
            R.mipmap.rich_lv_0, R.mipmap.rich_lv_1, R.mipmap.rich_lv_2, R.mipmap.rich_lv_3, R.mipmap.rich_lv_4, R.mipmap.rich_lv_5,
            R.mipmap.rich_lv_6, R.mipmap.rich_lv_7, R.mipmap.rich_lv_8, R.mipmap.rich_lv_9, R.mipmap.rich_lv_10, R.mipmap.rich_lv_11,
            R.mipmap.rich_lv_12, R.mipmap.rich_lv_13, R.mipmap.rich_lv_14, R.mipmap.rich_lv_15, R.mipmap.rich_lv_16, R.mipmap.rich_lv_17,
            R.mipmap.rich_lv_18, R.mipmap.rich_lv_19, R.mipmap.rich_lv_20, R.mipmap.rich_lv_21, R.mipmap.rich_lv_22, R.mipmap.rich_lv_23,
            R.mipmap.rich_lv_24, R.mipmap.rich_lv_25, R.mipmap.rich_lv_26, R.mipmap.rich_lv_27, R.mipmap.rich_lv_28, R.mipmap.rich_lv_29,
            R.mipmap.rich_lv_30, R.mipmap.rich_lv_31, R.mipmap.rich_lv_32, R.mipmap.rich_lv_33, R.mipmap.rich_lv_34
    };

    /** Anchor (star) levels 0 to 40. */
    public static final int[] STAR_LV_ICONS = {
            R.mipmap.star_lv_0, R.mipmap.star_lv_1, R.mipmap.star_lv_2, R.mipmap.star_lv_3, R.mipmap.star_lv_4, R.mipmap.star_lv_5,
            R.mipmap.star_lv_6, R.mipmap.star_lv_7, R.mipmap.star_lv_8, R.mipmap.star_lv_9, R.mipmap.star_lv_10, R.mipmap.star_lv_11,
            R.mipmap.star_lv_12, R.mipmap.star_lv_13, R.mipmap.star_lv_14, R.mipmap.star_lv_15, R.mipmap.star_lv_16, R.mipmap.star_lv_17,
            R.mipmap.star_lv_18, R.mipmap.star_lv_19, R.mipmap.star_lv_20, R.mipmap.star_lv_21, R.mipmap.star_lv_22, R.mipmap.star_lv_23,
            R.mipmap.star_lv_24, R.mipmap.star_lv_25, R.mipmap.star_lv_26, R.mipmap.star_lv_27, R.mipmap.star_lv_28, R.mipmap.star_lv_29,
            R.mipmap.star_lv_30, R.mipmap.star_lv_31, R.mipmap.star_lv_32, R.mipmap.star_lv_33, R.mipmap.star_lv_34, R.mipmap.star_lv_35,
            R.mipmap.star_lv_36, R.mipmap.star_lv_37, R.mipmap.star_lv_38, R.mipmap.star_lv_39, R.mipmap.star_lv_40
    };

    /** Guard levels 1 to 7 at indexes 0 to 6 (icons guard_lv_1 to guard_lv_7). */
    public static final int[] GUARD_LV_RES_IDS = {
            R.mipmap.guard_lv_1, R.mipmap.guard_lv_2, R.mipmap.guard_lv_3, R.mipmap.guard_lv_4, R.mipmap.guard_lv_5, R.mipmap.guard_lv_6,
            R.mipmap.guard_lv_7
    };
}
