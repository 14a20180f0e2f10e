package com.privavio.util;

import android.content.Context;
import android.util.Log;

public class PrivaVioUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** dp to px, e.g. 100dp at density 3 is 300px. */
    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sp to px, e.g. 16sp at scaled density 3 is 48px. */
    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
