/*
 * Shows a confirmation message, and only OK runs logout.
 */
package com.intel.wearable.tlc.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.login.LoginActivity;

/**
 * Logout from the settings screen: asks the user, then signs out through the login manager and
 * opens the login screen in place of the program's screens.
 */
public class SessionCounter {

    private final Activity activity;
    private final LoginManager loginManager;

    public SessionCounter(Activity activity, LoginManager loginManager) {
        this.activity = activity;
        this.loginManager = loginManager;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.settings2_logout_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Signing out and clearing the running flag happen before LoginActivity starts. NEW_TASK
     * together with CLEAR_TASK removes the task's existing activities, so back does not return to
     * the earlier screens. finish() also ends this activity.
     */
    private void logout() {
        loginManager.logout();
        loginManager.setAppRunning(false);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
