package com.intel.wearable.tlc.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.intel.wearable.platform.timeiq.api.common.preferences.IPrefs;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.main.SplashActivity;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.main.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Properties;

import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, from a signed-in start with the cloud stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        java.lang.reflect.Field count = com.intel.wearable.platform.timeiq.platform.java.common.gson.JavaJSONUtils.class.getDeclaredField("initCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        server = new CloudServer(0, new Properties()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theChosenTransportIsKeptAndLogoutOpensTheLogin() {
        TLCApplication app = (TLCApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        app.getSharedPreferences("TUTORIAL_PREFS", Context.MODE_PRIVATE).edit().putInt("TUTORIAL_VERSION", 9).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        app.getSharedPreferences(TLCController.LOGIN_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.LOGIN_IDENTITY_KEY, "erin@example.com").commit();
        Robolectric.buildActivity(SplashActivity.class).create();
        Robolectric.buildService(TlcBgService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getTlcController().isInitialized());

        // a phone has a notification sound
        android.media.RingtoneManager.setActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_NOTIFICATION,
                android.net.Uri.parse("content://media/internal/audio/media/1"));
        IPrefs prefs = ClassFactory.getInstance().resolve(IPrefs.class);
        TransportType before = prefs.getDefaultPreferredMot().getData();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup motGroup = (RadioGroup) activity.findViewById(R.id.timeline_item_mot_selection_radio_group);
        RadioButton other = null;
        for (int i = 0; i < motGroup.getChildCount() && other == null; i++) {
            RadioButton button = (RadioButton) motGroup.getChildAt(i);
            if (!button.isChecked()) {
                other = button;
            }
        }
        other.performClick();
        TransportType after = prefs.getDefaultPreferredMot().getData();
        assertNotEquals(before, after);
        assertEquals(after.name(), other.getText().toString());

        activity.findViewById(R.id.settings_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
