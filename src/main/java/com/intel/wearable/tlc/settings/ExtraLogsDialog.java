/*
 * Shows a single-choice list whose rows come from the settings_extra_logs_from array resource and
 * stores the picked index in a field. On OK, that index is turned into a timestamp through
 * HOURS_BACK. Cancel and the back key both report no change with 0. The field persists across show
 * calls on the same instance, so the dialog reopens on the last tapped row.
 */
package com.intel.wearable.tlc.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.intel.wearable.tlc.R;

import java.util.concurrent.TimeUnit;

/**
 * Asks from when the extra logs are kept (now, or an hour, a day or a week back) and tells the
 * callback: a change with that time, or no change when the dialog is cancelled.
 */
public class ExtraLogsDialog {

    public interface ExtraLogsCallback {
        void onResult(boolean changeMade, long fromTimestamp);
    }

    /**
     * Indexed by the chosen row, so the array resource must list exactly four rows in this order.
     * For example, row 2 means 24 hours, giving now minus 86,400,000 ms.
     */
    private static final long[] HOURS_BACK = {0, 1, 24, 24 * 7};

    private final Activity activity;
    private final ExtraLogsCallback callback;
    private int selected = 0;

    public ExtraLogsDialog(Activity activity, ExtraLogsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_extra_logs_title)
                .setSingleChoiceItems(R.array.settings_extra_logs_from, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Updated on every tap, even when the dialog is later cancelled.
                        selected = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 gives the current time, since zero hours converts to 0 ms.
                        callback.onResult(true, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(HOURS_BACK[selected]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false, 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onResult(false, 0);
                    }
                })
                .show();
    }
}
