/*
 * Handles a broadcast by opening TutorialActivity in a new task and passing on the "show install
 * option" flag, which is false when the extra is absent.
 */
package com.intel.wearable.tlc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneCapabilityReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PhoneCapabilityReceiver", "onCreate +");

        boolean showInstallOption = false;


        if (intent != null) {
            showInstallOption = intent.getBooleanExtra("wear_tutorial_show_install_option", false);


            Intent tutorialIntent = new Intent(context, TutorialActivity.class);
            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            tutorialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tutorialIntent.putExtra("wear_tutorial_show_install_option", showInstallOption);

            context.startActivity(tutorialIntent);
        }
    }


}
