/*
 * Thin static wrappers over ContextCompat, so callers get colours and drawables without checking
 * the API level themselves.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Colours and drawables from resources on every API level.
 */
public class ColorUtils {

    /**
     * ContextCompat picks the theme-aware resource call where the platform has one and the older
     * call otherwise.
     */
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
