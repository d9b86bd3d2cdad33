/*
 * Robolectric tests of the phone's end of the watch link, with a watch node paired in this process
 * through WearableHost. Each pairing or send is followed by idling the main looper, so the work
 * queued there runs before anything is checked. WearableHost pairings and the
 * WearNotificationScheduler registered in ClassFactory are process-wide, so tearDown clears both
 * after every test. The tests cover three things: connection states that WearApiClient sends to
 * the watch, when WearConnectionManager counts as connected, and the alarm and notification that
 * PackageInstallReceiver starts when the wearable companion app is installed.
 */
package com.intel.wearable.tlc.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.wearable.WearableHost;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.common.StatusCode;
import com.intel.wearable.tlc.common.WearConnectionState;
import com.intel.wearable.tlc.main.WatchSetupActivity;
import com.intel.wearable.tlc.service.WearMessageReceiverService;
import com.intel.wearable.tlc.tlc_logic.scheduling.WearNotificationScheduler;
import com.intel.wearable.tlc.wearapi.WearApiClient;
import com.intel.wearable.tlc.weardata.WearConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The phone's side of the watch link, with the watch paired in this process through the data layer's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Drops every paired node, so the next test starts with no watch; WearableHost keeps its
        // nodes in static state.
        WearableHost.reset();
        // Only the install test registers the scheduler, and ClassFactory.getInstance() is shared,
        // so without this it would leak into later tests.
        ClassFactory.getInstance().unRegister(WearNotificationScheduler.class);
    }

    /**
     * Pairs a node named watch-1 that has no capabilities and whose messages go to
     * WearMessageReceiverService, then idles so the pairing completes.
     */
    private void pairWatch() {
        WearableHost.pair(app, "watch-1", "Watch", new String[0], WearMessageReceiverService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePhonesConnectionStateReachesTheWatchAsItsStatusCode() {
        pairWatch();
        final List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra(WearConstants.PHONE_CONNECTION_STATUS_DATA_KEY));
            }
        }, new IntentFilter(WearConstants.PHONE_CONNECTION_STATUS_INTENT_FILTER));

        WearApiClient client = new WearApiClient(app);
        for (WearConnectionState state : WearConnectionState.values()) {
            client.sendData(state.name(), WearConstants.PHONE_CONNECTION_STATUS_DATA_MAP, WearConstants.PHONE_CONNECTION_STATUS_DATA_KEY);
        }
        // A single idle after all the sends runs the queued deliveries in sending order, and the
        // index-by-index check below relies on that order.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast per state is expected, so a dropped or merged update changes the
        // count.
        assertEquals(WearConnectionState.values().length, got.size());
        for (int i = 0; i < got.size(); i++) {
            // The watch reads the phone's state back by name.
            assertEquals(WearConnectionState.values()[i].name(), StatusCode.valueOf(got.get(i)).name());
        }
    }

    @Test
    public void theLinkIsConnectedWhileAPairedWatchsFaceIsActive() {
        WearConnectionManager manager = new WearConnectionManager(app);
        shadowOf(Looper.getMainLooper()).idle();
        // This manager is built before any pairing, so it finds no watch node.
        assertFalse(manager.isConnected());

        pairWatch();
        final List<String> asked = new ArrayList<>();
        // One receiver is registered under both filters, so each version request is counted once,
        // whatever its action.
        BroadcastReceiver versions = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getAction());
            }
        };
        app.registerReceiver(versions, new IntentFilter(WearConstants.WEAR_PROTOCOL_VERSION_INTENT_FILTER));
        app.registerReceiver(versions, new IntentFilter(WearConstants.WEAR_SDK_VERSION_INTENT_FILTER));
        // A new manager is needed, since the first one was built while nothing was paired.
        manager = new WearConnectionManager(app);
        shadowOf(Looper.getMainLooper()).idle();
        // A watch paired before the phone program started counts, and is asked for its versions.
        assertTrue(manager.isConnected());
        // One broadcast asks for the protocol version and one for the SDK version.
        assertEquals(2, asked.size());
        manager.setActive(false);
        assertFalse(manager.isConnected());
        manager.setActive(true);
        manager.setPeerConnected(false);
        assertFalse(manager.isConnected());
    }

    @Test
    public void installingTheWatchCompanionAppShowsTheWatchSetupNotificationLater() throws Exception {
        // Registered so that code looking the scheduler up through ClassFactory gets one bound to
        // this application.
        ClassFactory.getInstance().register(WearNotificationScheduler.class, new WearNotificationScheduler(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PackageInstallReceiver receiver = new PackageInstallReceiver();

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // getNextScheduledAlarm removes the alarm it returns, so null here means the other package
        // set none.
        assertNull(alarms.getNextScheduledAlarm());

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.wearable.app")));
        // Taking the alarm here empties the list, which is why null at the end means no new alarm
        // was set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger time must lie after now, not at install time.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // The alarm goes off: its receiver (manifest-declared, without a filter) gets the intent.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        ((BroadcastReceiver) Class.forName(fired.getComponent().getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's tap intent is checked only by its target class.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(WatchSetupActivity.class.getName(), opens.getComponent().getClassName());

        // Shown once: a later install sets no new alarm.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.wearable.app")));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
