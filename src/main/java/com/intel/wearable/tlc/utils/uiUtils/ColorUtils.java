package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Colours from resources on every API level.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
