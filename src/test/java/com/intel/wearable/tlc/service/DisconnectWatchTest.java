/*
 * Takes the watch program's own BLE link, used when the phone has no store app, through a lost
 * connection and a reconnect. The test turns Bluetooth on, flags the phone as having no store, and
 * starts the application. It then stops the link's server and reports the disconnect. It checks
 * that the posted notice offers a Reconnect action and that firing that action sets the link
 * advertising again. A reflective helper reads the advertise manager out of the connection
 * utilities so that its connecting state can be asserted.
 */
package com.intel.wearable.tlc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.view.WatchTestPhone;
import com.intel.wearable.tlc.utils.WearConnectionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisconnectWatchTest {

    @After
    public void playStoreBack() {
        // Puts the static flag back after each test, so the value this test's start leaves behind
        // does not carry into the next test.
        TLCWearApplication.playStoreAvailable = false;
    }

    /**
     * Reads two private fields by name: transferClient from the connection utilities, then
     * bleManager from that connector. If either field is renamed, getDeclaredField throws
     * NoSuchFieldException and the test fails.
     */
    static com.intel.wearable.platform.core.ble.AdvertiseManager ble(WearConnectionUtils link) throws Exception {
        java.lang.reflect.Field client = WearConnectionUtils.class.getDeclaredField("transferClient");
        client.setAccessible(true);
        java.lang.reflect.Field manager = com.intel.wearable.platform.core.WearableConnector.class.getDeclaredField("bleManager");
        manager.setAccessible(true);
        return (com.intel.wearable.platform.core.ble.AdvertiseManager) manager.get(client.get(link));
    }

    @Test
    public void aLostPhoneShowsTheDisconnectedNoticeAndReconnectTriesAgain() throws Exception {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A phone without the Play Store: the program talks over its own BLE link.
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "play_store_availability_on_phone", 2);
        ((TLCWearApplication) RuntimeEnvironment.getApplication()).onCreate();
        WearConnectionUtils link = TLCWearApplication.getConnectionUtils();
        // The phone goes out of range: the link closes and reports it.
        ble(link).stopServer();
        link.onDisconnected();
        // Once the link is closed and reported it is not advertising, so the true value checked at
        // the end can only come from the Reconnect action.
        assertTrue(!ble(link).isConnecting());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is looked up by the id 111 it was posted under; any other id returns null and
        // the next line fails.
        Notification notice = shadowOf(nm).getNotification(111);
        assertEquals("Disconnected", shadowOf(notice).getContentTitle().toString());
        assertEquals("Reconnect", notice.actions[0].title.toString());
        // Fires the action's PendingIntent; idle then runs the work it queued on the main looper
        // before the link's state is read.
        notice.actions[0].actionIntent.send();
        WatchTestPhone.idle();
        // Reconnect restarted the link: it is advertising and waiting for the phone again.
        assertTrue(ble(link).isConnecting());
    }
}
