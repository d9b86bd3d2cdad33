/*
 * Static helpers for the system status and navigation bar heights and for flagging an empty
 * required field.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.EditText;

import com.intel.wearable.tlc.R;

/**
 * Screen measures and input marks the program's screens share.
 */
public class UiUtils {

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    /** Marks a field that must not be left empty, and puts the cursor in it. */
    public static void markEmptyInput(EditText editText) {
        editText.setError(editText.getContext().getString(R.string.ui_empty_input));
        editText.requestFocus();
    }

    /**
     * Looks up the named dimension in the platform's own resources. getIdentifier returns 0 when
     * the name is not found, so a device without that bar dimension gets 0 rather than an
     * exception.
     */
    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
