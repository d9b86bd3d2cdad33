/*
 * Gives screens two gate checks. runOnCreateChecks registers the screen with TLCApplication and
 * builds the permissions manager, then runs runOnResumeChecks, which needs both. onDestroy
 * unregisters the screen.
 */
package com.intel.wearable.tlc;

import android.content.Intent;

import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.tlc.main.SplashActivity;

/**
 * Base of the screens that need the signed-in program: without every mandatory permission or a
 * login they hand over to SplashActivity, which picks the screen that fixes it, and close.
 */
public class MainActivityBase extends ColoredStatusBarActivity {

    protected TLCApplication application;
    protected AndroidPermissionsManager permissionsManager;

    /**
     * Call from onCreate after super.onCreate; false means the screen was closed.
     */
    protected boolean runOnCreateChecks() {
        application = (TLCApplication) getApplication();
        application.addActivityRefCount(this);
        permissionsManager = new AndroidPermissionsManager(this);
        // Must come last: runOnResumeChecks reads application and permissionsManager, which are
        // null before the lines above.
        return runOnResumeChecks();
    }

    /**
     * Call from onResume; permissions can be revoked while the screen is in the background.
     */
    protected boolean runOnResumeChecks() {
        // isLoggedIn only reads the last result, so this check never starts a login.
        if (permissionsManager.areAllMandatoryPermissionGranted() && application.getTlcController().isLoggedIn()) {
            return true;
        }
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP closes the screens above an existing SplashActivity instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Null when runOnCreateChecks never ran, in which case nothing was registered.
        if (application != null) {
            application.removeActivityRefCount(this);
        }
        super.onDestroy();
    }
}
