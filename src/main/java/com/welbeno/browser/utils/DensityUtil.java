/*
 * Converts a length in points (1/72 inch) to pixels through the display metrics; the int cast
 * drops the fraction.
 */
package com.welbeno.browser.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static int pt2px(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, context.getResources().getDisplayMetrics());
    }
}
