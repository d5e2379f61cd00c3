package com.telrevan.hengchengshi.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 屏幕尺寸换算. Callers have no Context at hand, so the system display metrics are used.
 */
public class DisplayHelper {

    /**
     * dp 转 px, rounded to whole pixels.
     */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
