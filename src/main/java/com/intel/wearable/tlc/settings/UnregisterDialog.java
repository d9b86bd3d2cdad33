/*
 * Wraps a yes/no dialog: OK calls the listener with true and Cancel with false. No cancel listener
 * is set, so dismissing with the back key or an outside touch never calls the listener, and
 * callers must not wait for an answer in that case.
 */
package com.intel.wearable.tlc.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.intel.wearable.tlc.R;

/**
 * Asks whether to unregister from Ask and tells the listener the answer.
 */
public class UnregisterDialog {

    public interface Listener {
        void onResult(boolean shouldUnregister);
    }

    private final Activity activity;
    private final Listener listener;

    public UnregisterDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.settings2_unregister_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener acts on the answer; this class only reports the choice.
                        listener.onResult(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(false);
                    }
                })
                .show();
    }
}
