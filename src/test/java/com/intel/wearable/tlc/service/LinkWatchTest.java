/*
 * Checks the watch side of the phone link end to end, with WatchTestPhone pairing a phone and
 * recording what the watch sends. Incoming data should become a local broadcast plus a follow-up
 * request. A notification message should become a vibration, and bridge broadcasts should become
 * outgoing messages or an opened screen. The crash test runs the error service's handler on its
 * own thread and decodes the serialized exception from the DataMap that was sent. Each test calls
 * pair first and idle after each step, so queued main-looper work has run before the asserts.
 */
package com.intel.wearable.tlc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Vibrator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.activity.TlcAddActivity;
import com.intel.wearable.tlc.receivers.TlcBridgeReceiver;

import com.google.android.gms.wearable.DataMap;
import com.intel.wearable.tlc.common.view.WatchTestPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class LinkWatchTest {

    @Test
    public void aDataItemFromThePhoneReachesTheFacesAsTheirBroadcast() {
        WatchTestPhone.pair();
        // A one-element array, so the anonymous receiver can hand the extra back to the test
        // method.
        final String[] got = {null};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got[0] = i.getStringExtra("WEAR_DATA_KEY");
            }
        }, new IntentFilter("com.intel.wearable.tlc.DATA_UPDATE"));
        WatchTestPhone.answers("WEAR_DATA_KEY", "{\"connectionStatus\":\"CONNECTED\"}");
        // The receiver copies the extra unchanged, so the JSON string must match character for
        // character.
        assertEquals("{\"connectionStatus\":\"CONNECTED\"}", got[0]);
        // New day data also asks the phone for the complication's bucket count.
        assertTrue(WatchTestPhone.received("REQUEST_BUCKET_DATA_SUMMARY"));
    }

    @Test
    public void aCrashIsReportedToThePhoneFromTheServicesWorkerThread() throws Exception {
        WatchTestPhone.pair();
        // No screen or face holds the link (the count is static, so earlier tests may have left it raised).
        java.lang.reflect.Field held = TLCWearApplication.class.getDeclaredField("connectionUtilsRefCount");
        held.setAccessible(true);
        held.setInt(null, 0);
        final Intent report = new Intent(RuntimeEnvironment.getApplication(), ErrorHandlerService.class)
                .putExtra("wear_exception_key", new IllegalStateException("face broke"));
        final ErrorHandlerService service = Robolectric.buildIntentService(ErrorHandlerService.class, report).create().get();
        final Throwable[] failed = {null};
        // Runs onHandleIntent on a plain thread, off the test's main thread, as a worker thread
        // would call it. A Throwable thrown there would not fail the test, so it is caught into
        // failed and asserted after join.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.onHandleIntent(report);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            }
        });
        worker.start();
        worker.join();
        assertNull(failed[0]);
        // Runs what the handler posted to the main looper, so the message has reached the phone
        // before last() is read.
        WatchTestPhone.idle();

        assertTrue(WatchTestPhone.last().startsWith("/WearWatchFaceService/ErrorMap "));
        // The payload is a DataMap whose byte-array entry holds the exception in Java
        // serialization. Reading it back and checking its message shows the throwable crossed the
        // link intact.
        DataMap map = DataMap.fromByteArray(WatchTestPhone.lastBytes());
        Object sent = new ObjectInputStream(new ByteArrayInputStream(map.getByteArray("WEAR_ERROR_EXCEPTION_DATA"))).readObject();
        assertEquals("face broke", ((IllegalStateException) sent).getMessage());
    }

    @Test
    public void aReminderNotificationFromThePhoneVibratesTwice() {
        WatchTestPhone.pair();
        // A second client plays the phone's side and sends on the path the watch listens to, using
        // "watch" as the node id.
        GoogleApiClient phone = new GoogleApiClient.Builder(
                RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        phone.connect();
        DataMap note = new DataMap();
        note.putString("WEAR_NOTIFICATION_TYPE", "WEAR_NOTIFICATION_REMINDER");
        Wearable.MessageApi.sendMessage(phone, "watch", "/WearWatchFaceService/Notification", note.toByteArray());
        WatchTestPhone.idle();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A vibrator pattern alternates wait and buzz lengths in milliseconds: no wait, 300 on,
        // 200 off, 300 on, which makes two pulses.
        assertArrayEquals(new long[]{0, 300, 200, 300}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void theBridgePassesAMessageToThePhoneAndOpensTheAddScreen() {
        WatchTestPhone.pair();
        Application app = RuntimeEnvironment.getApplication();
        Intent bridge = new Intent(app, TlcBridgeReceiver.class);
        // Copies the template intent each time, so the message extra does not ride along on the
        // later command broadcast.
        app.sendBroadcast(new Intent(bridge).putExtra("WEAR_BRIDGE_WEAR_MESSAGE", "{\"messageType\":\"REQUEST_DATA\"}"));
        WatchTestPhone.idle();
        // last() is also the assert's message, so a failure prints what was actually sent.
        assertTrue(WatchTestPhone.last(), WatchTestPhone.last().contains("\"messageType\":\"REQUEST_DATA\""));

        app.sendBroadcast(new Intent(bridge).putExtra("WEAR_BRIDGE_WEAR_COMMAND", "wear_bridge_wear_command_open_add_intent"));
        WatchTestPhone.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TlcAddActivity.class.getName(), opened.getComponent().getClassName());
        // The extra records where the add flow was started from.
        assertEquals("WEAR_AUDIT_ADD_WATCHFACE", opened.getStringExtra("WEAR_AUDIT_ADD_SOURCE"));
    }
}
