package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.EditText;

import com.intel.wearable.tlc.R;

/**
 * Screen measures and input marks the screens share.
 */
public class UiUtils {

    /** The navigation bar's height in pixels, -1 when the system names none. */
    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    /** The status bar's height in pixels, -1 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : -1;
    }

    /** Marks a field left empty that needs text. */
    public static void markEmptyInput(EditText editText) {
        editText.setError(editText.getContext().getString(R.string.mainscreen_empty_input));
        editText.requestFocus();
    }
}
