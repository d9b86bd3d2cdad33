/*
 * A screen showing whether the calendar, location and contacts mandatory permissions are granted,
 * with a button to fix the missing ones. onCreate builds the AndroidPermissionsManager, wires the
 * button and records a fresh-install audit flag. onResume redraws each group's icon and
 * explanation from the manager's current answers. The button either asks the system for all
 * missing permissions in one dialog or, if none are missing, opens app settings. The permission
 * result then either relaunches SplashActivity when everything is granted or sends the user to app
 * settings. Both exits finish this activity.
 */
package com.intel.wearable.tlc.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;
import com.intel.wearable.tlc.ColoredStatusBarActivity;
import com.intel.wearable.tlc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsSummeryActivity extends ColoredStatusBarActivity implements View.OnClickListener {

    private Button settingsButton;
    /**
     * Created in onCreate. onResume and the permission methods rely on it being set, which the
     * activity lifecycle order ensures.
     */
    private AndroidPermissionsManager permissionsManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_summery);

        permissionsManager = new AndroidPermissionsManager(this);
        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);

        // Runs on every creation, including recreation after a configuration change.
        recordFreshInstallAudit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh the permission state shown for each group on every resume
        ImageView image = findViewById(R.id.calendar_state);
        TextView explanation = findViewById(R.id.calendar_explanation);
        // Granted shows the V icon and hides the explanation; missing shows the X icon and shows
        // it. The same pattern repeats for location and contacts below.
        if (permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            image.setImageResource(R.drawable.permission_v);
            explanation.setVisibility(View.GONE);
        } else {
            image.setImageResource(R.drawable.permission_x);
            explanation.setVisibility(View.VISIBLE);
        }


        // The image and explanation locals are reused for the next group.
        image = findViewById(R.id.location_state);
        explanation = findViewById(R.id.location_explanation);
        if (permissionsManager.isLocationMandatoryPermissionsGranted()) {
            image.setImageResource(R.drawable.permission_v);
            explanation.setVisibility(View.GONE);
        }
        else {
            image.setImageResource(R.drawable.permission_x);
            explanation.setVisibility(View.VISIBLE);
        }
        image = findViewById(R.id.contacts_state);
        explanation = findViewById(R.id.contacts_explanation);
        if (permissionsManager.isContactsMandatoryPermissionsGranted()) {
            image.setImageResource(R.drawable.permission_v);
            explanation.setVisibility(View.GONE);
        }
        else {
            image.setImageResource(R.drawable.permission_x);
            explanation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == settingsButton) {
            requestMissingPermissions();
        }
    }

    /**
     * Collects the permission names of each group that is not fully granted, in calendar,
     * contacts, location order. For example, with calendar granted and the other two missing, the
     * array holds the contacts list followed by the location list.
     */
    private void requestMissingPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (!permissionsManager.isCalendarMandatoryPermissionsGranted()) {
            List<String> calendarMandatoryPermissionList = permissionsManager.getCalendarMandatoryPermissionList();
            permissionList.addAll(calendarMandatoryPermissionList);
        }
        if (!permissionsManager.isContactsMandatoryPermissionsGranted()) {
            List<String> contactsMandatoryPermissionList = permissionsManager.getContactsMandatoryPermissionList();
            permissionList.addAll(contactsMandatoryPermissionList);
        }
        if (!permissionsManager.isLocationMandatoryPermissionsGranted()) {
            List<String> locationMandatoryPermissionList = permissionsManager.getLocationMandatoryPermissionList();
            permissionList.addAll(locationMandatoryPermissionList);
        }

        // An empty list means every group was already granted at click time, so app settings is
        // opened instead of a dialog.
        if (permissionList.size() > 0) {
            Log.d("TLC_PermissionsSummeryActivity", "askForMissingPermissions: " + permissionList.toString());
            // Request code 0 is not compared in onRequestPermissionsResult, which only logs it.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 0);
        } else {
            Log.d("TLC_PermissionsSummeryActivity", "askForMissingPermissions user probably opened permission from settings without opening it for this screen");
            openAppSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        Log.d("TLC_PermissionsSummeryActivity", "onRequestPermissionsResult got some permissions requestCode: " + requestCode + " permissions: " + Arrays.toString(permissions) + " grantResults: " + Arrays.toString(grantResults));
        // Decides by asking the manager again rather than reading grantResults, so permissions
        // granted earlier count as well.
        if (permissionsManager.areAllMandatoryPermissionGranted()) {
            Log.d("TLC_PermissionsSummeryActivity", "onRequestPermissionsResult we got all permissions");
            Intent intent = new Intent(this, SplashActivity.class);
            // With CLEAR_TOP, any activities above an existing SplashActivity in the task are
            // cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Log.d("TLC_PermissionsSummeryActivity", "onRequestPermissionsResult some permissions are still missing - go to app settings");
            // Reached when any mandatory permission is still denied after the dialog.
            openAppSettings();
        }
    }

    private void recordFreshInstallAudit() {
        SharedPreferences sharedPreferences = getSharedPreferences("TLCPrefsFile", Context.MODE_PRIVATE);
        // A missing key counts as a fresh install. This method never writes isFreshInstall, so the
        // audit flag is set on each creation while that key reads true.
        boolean freshInstall = sharedPreferences.getBoolean("isFreshInstall", true);
        if (freshInstall){
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putBoolean("SEND_AUDIT_FOR_PERMISSION_SUMMERY",true);
            sharedPreferencesEditor.commit();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        // This screen is finished, so it does not stay beneath the settings page.
        finish();

    }
}
