/*
 * Stateless static helpers that fetch a colour or drawable resource through the context's current
 * theme, so themed values resolve as that theme sets them.
 */
package com.intel.wearable.tlc.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources of the complications face: its colours and its drawables (the complication style
 * drawable is inflated from XML as a ComplicationDrawable).
 */
public final class ComplicationFactory {

    private ComplicationFactory() {
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes, context.getTheme());
    }
}
