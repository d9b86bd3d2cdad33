/*
 * Routes the app launch to at most one next screen without showing any UI of its own: onCreate
 * asks getIntentToExecute for an intent, starts it and finishes. The choice runs in a fixed order:
 * the tutorial first, then the mandatory-permissions summary, then either login or the main
 * screen, depending on the status held by the application's LoginManager. Choosing the main screen
 * also starts TlcBgService and sends an action audit. It also copies launch extras or invite-link
 * extras from this activity's own intent onto the main-screen intent. The other lifecycle
 * overrides only log.
 */
package com.intel.wearable.tlc.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.main.login.LoginActivity;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;

public class SplashActivity extends AppCompatActivity {

    public SplashActivity() {
        Log.d("TLC_SplashActivity", "SplashActivity: Constructor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TLC_SplashActivity", "onCreate +");
        Intent intentToExecute = getIntentToExecute();
        if (intentToExecute == null) {
            Log.e("TLC_SplashActivity", "onCreate: No Intent to start");
        } else {
            startActivity(intentToExecute);
        }
        // Finishing unconditionally, even when nothing was started, keeps this routing activity
        // out of the back stack, so Back from the next screen does not return here.
        finish();
        Log.d("TLC_SplashActivity", "onCreate -");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("TLC_SplashActivity", "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TLC_SplashActivity", "onResume: ");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TLC_SplashActivity", "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("TLC_SplashActivity", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("TLC_SplashActivity", "onDestroy: ");
    }

    @Nullable
    private Intent getIntentToExecute() {
        Log.d("TLC_SplashActivity", "getIntentToExecute: +");
        // The checks short-circuit in order: a tutorial intent wins outright, and the permission
        // check and login lookup run only when no tutorial is due.
        Intent intent = createTutorialIntent();    //check if to show tutorial
        if (intent == null) {
            //check if all mandatory permission are granted
            AndroidPermissionsManager permissionsManager = new AndroidPermissionsManager(this);
            // Missing mandatory permissions send the user to the summary screen before any login
            // status is consulted.
            if (!permissionsManager.areAllMandatoryPermissionGranted()) {
                intent = createPermissionsIntent();
            } else {
                Log.d("TLC_SplashActivity", "onCreate has all permissions");
                intent = moveToNextStep();
            }
        }
        Log.d("TLC_SplashActivity", "getIntentToExecute: -");
        return intent;
    }

    @Nullable
    private Intent createTutorialIntent() {
        Log.d("TLC_SplashActivity", "showTutorialIfNeeded: ");
        Intent intent = null;
        // A missing key reads as -1, so a fresh install always gets the tutorial; for example, a
        // stored 8 shows it, while a stored 9 or more returns null and lets the caller continue to
        // the permission check.
        int tutorialVersion = getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).getInt("TUTORIAL_VERSION", -1);
        if (tutorialVersion < 9) {
            Log.d("TLC_SplashActivity", "showTutorial... tutorialVersion: " + tutorialVersion);
            Context context = getApplicationContext();
            intent = new Intent(context, TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TUTORIAL_ACTIVITY_SOURCE_KEY", 2);
        }
        return intent;
    }

    @NonNull
    private Intent createPermissionsIntent() {
        // Always returns an intent, so a missing permission always ends the routing at the summary
        // screen.
        Intent intent = new Intent(getApplicationContext(), PermissionsSummeryActivity.class);
        intent.putExtra("PERMISSION_ACTIVITY_SOURCE_KEY", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private Intent moveToNextStep() {
        Log.d("TLC_SplashActivity", "moveToNextStep: ");
        TLCApplication tlcApplication = (TLCApplication) getApplication();
        LoginManager loginManager = tlcApplication.getTlcController();
        LoginManager.LoginResult loginStatus = loginManager.getLoginStatus();
        // This method is reached only after all mandatory permissions are granted, so a
        // MISSING_PERMISSIONS status gets one login retry and the status is read again right after
        // it.
        if (loginStatus == LoginManager.LoginResult.MISSING_PERMISSIONS) {
            Log.d("TLC_SplashActivity", "moveToNextStep: MISSING_PERMISSIONS - try to login again:");
            loginManager.retryLogin();
            loginStatus = loginManager.getLoginStatus();
            Log.d("TLC_SplashActivity", "moveToNextStep: MISSING_PERMISSIONS - try to login again: loginStatus=" + loginStatus.name());
        }

        // Anything other than SUCCESS after that point, including MISSING_PERMISSIONS again, falls
        // through to the login screen.
        if (loginStatus == LoginManager.LoginResult.SUCCESS) {
            return createMainActivityIntent(loginManager);
        } else {
            return createLoginIntent();
        }
    }

    private Intent createLoginIntent() {
        Log.d("TLC_SplashActivity", "startLoginActivity: ");
        return new Intent(getApplicationContext(), LoginActivity.class);
    }

    private Intent createMainActivityIntent(LoginManager loginManager) {
        Log.d("TLC_SplashActivity", "startMainActivityAndService: ");
        Intent serviceIntent = new Intent(this, TlcBgService.class);
        Log.d("TLC_SplashActivity", "send start BG service intent");
        // The background service is started every time the main screen is chosen; if it is already
        // running, Android delivers another onStartCommand, which re-runs its login check.
        startService(serviceIntent);

        sendAuditFromIntent(loginManager);
        Log.d("TLC_SplashActivity", "send Main Activity  intent");
        Intent returnIntent = new Intent(this, MainActivity.class);

        Intent inputIntent = this.getIntent();
        if (inputIntent != null) {
            // With the pass-through flag set (TlcBgService sets it when it relaunches this
            // activity), every extra of the launch intent is copied to the main screen, and
            // CLEAR_TOP clears activities above an existing main activity in the task.
            boolean passExtrasToMain = inputIntent.getBooleanExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", false);
            if (passExtrasToMain) {
                returnIntent.putExtras(inputIntent.getExtras());
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // check for incoming http links from invite screen
                if (inputIntent.getData() != null) {
                    // Otherwise, a launch by a link whose text ends with the invite join path
                    // becomes a set of invite extras for the main screen, including the
                    // pass-through flag itself; any other link adds nothing.
                    String path = inputIntent.getData().toString();
                    if (path.endsWith("sample-app.example/join")) {
                        returnIntent.putExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", true);
                        returnIntent.putExtra("SOURCE", "OPEN_APP_SOURCE_INVITE_JOIN_ASK");
                        returnIntent.putExtra("TLC_APP_INTENT_START_ASK_TUTORIAL", true);
                        returnIntent.putExtra("AUDIT_ACTION_NAME", "Ask_InviteBySMS");
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }
        }
        return returnIntent;
    }


    private void sendAuditFromIntent(LoginManager loginManager) {
        // Audits only for a logged-in user; a null manager is treated the same as logged out.
        if (loginManager == null || !loginManager.isLoggedIn()) {
            return;
        }

        Intent inputIntent = this.getIntent();

        String source = inputIntent.getStringExtra("SOURCE");

        // Only launches tagged as coming from a notification, widget or app shortcut are audited;
        // the name, type and id extras are passed as read and are null when absent.
        if (source != null && (source.equals("NOTIFICATION") || source.equals(ActionSourceType.WIDGET.name()) || source.equals(ActionSourceType.APP_SHORTCUT.name()))) {
            String auditName = inputIntent.getStringExtra("AUDIT_ACTION_NAME");
            String auditType = inputIntent.getStringExtra("AUDIT_ACTION_TYPE");
            String auditId = inputIntent.getStringExtra("AUDIT_ACTION_ID");
            AuditSender auditSender = ClassFactory.getInstance().resolve(AuditSender.class);
            auditSender.sendActionAudit(auditName, auditType, auditId, source);
        }
    }
}
