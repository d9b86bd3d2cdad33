/*
 * Static helpers that show permission dialogs and toasts. The summary dialog can only be left
 * through its continue button, which swaps the caller's activity for the permissions summary
 * screen.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.PermissionsSummeryActivity;

/**
 * Dialogs about the program's permissions.
 */
public class PermissionDialogs {

    /**
     * Tells that mandatory permissions are missing; continuing opens the permissions summary (with
     * the caller's source) in place of the activity.
     */
    public static void showPermissionsSummary(final Activity activity, final int source) {
        // A non-cancelable dialog means back and outside taps cannot dismiss it, so continue is
        // the only way forward.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.phone_permissions_title)
                .setMessage(R.string.phone_permissions_missing)
                .setCancelable(false)
                .setPositiveButton(R.string.continue_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, PermissionsSummeryActivity.class);
                        // PermissionsSummeryActivity can only find the caller's source under this
                        // same key string.
                        intent.putExtra("PERMISSION_ACTIVITY_SOURCE_KEY", source);
                        activity.startActivity(intent);
                        // Finishing the caller means pressing back on the summary screen does not
                        // return to it.
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Tells the user a short message from any context (a receiver has no window for a dialog).
     */
    public static void showMessage(Context context, String message) {
        // The application context keeps the toast from holding a reference to a short-lived
        // context such as an activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /** The same as showMessage. */
    public static void show(Context context, String message) {
        showMessage(context, message);
    }
}
