/*
 * Robolectric tests of the phone's WearMobileListenerService, run with TLCApplication as the
 * application and no user signed in. setUp pairs watch-1, answered by WearMessageReceiverService,
 * and phone-1, which has the phone-app capability. It also records the JSON of every
 * WEAR_DATA_UPDATE broadcast and connects a GoogleApiClient through which the test speaks as the
 * watch. watchSends sends a message to phone-1 and idles the main looper, so the phone's answer
 * has been broadcast and recorded before the checks run. The tests cover the connection-status
 * answer before and after sign-in, crash reports that end in the ErrorReporter log, and protocol
 * version comparison.
 */
package com.intel.wearable.tlc.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableHost;
import com.google.gson.Gson;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.service.WearMessageReceiverService;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.WearConstants;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;
import com.intel.wearable.tlc.weardata.utils.VersionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's listener service (the phone program's Application, not signed in) answering the
 * watch's messages that come through the data layer's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TLCApplication.class)
public class WearMobileListenerServiceTest {

    private TLCApplication app;
    private GoogleApiClient watchClient;
    /**
     * Holds the JSON strings the watch side receives, oldest first; statusOnTheWatch takes them
     * off one at a time.
     */
    private final List<String> dataToWatch = new ArrayList<>();

    @Before
    public void setUp() {
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        WearableHost.pair(app, "watch-1", "Watch", new String[0], WearMessageReceiverService.class);
        pairPhone();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dataToWatch.add(intent.getStringExtra(WearConstants.WEAR_DATA_KEY));
            }
        }, new IntentFilter(WearConstants.WEAR_DATA_UPDATE_INTENT_FILTER));
        watchClient = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        // The client is connected before any test sends, since sendMessage goes through it.
        watchClient.blockingConnect();
    }

    @After
    public void tearDown() {
        WearableHost.reset();
    }

    private void pairPhone() {
        WearableHost.pair(app, "phone-1", "Phone", new String[]{WearConstants.CAPABILITY_PHONE_APP}, WearMobileListenerService.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the watch sends it (WearConnectionUtils). */
    private void watchSends(String path, byte[] data) {
        // Addressed to phone-1, so only WearMobileListenerService gets the message.
        Wearable.MessageApi.sendMessage(watchClient, "phone-1", path, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectionStatus statusOnTheWatch() {
        // One reply is expected per request, and removing it leaves the list empty for the next
        // request's check.
        assertEquals(1, dataToWatch.size());
        // The reply is WearData JSON, and its connection status is what the watch would show.
        return new Gson().fromJson(dataToWatch.remove(0), WearData.class).getConnectionStatus();
    }

    @Test
    public void aPhoneNotReadyTellsTheWatchWhy() {
        WearMessage request = new WearMessage(WearMessageType.REQUEST_PHONE_CONNECTION_STATUS);
        // The request claims the same protocol version that the phone itself uses.
        request.setSource(WearConstants.PHONE_WEAR_PROTOCOL_VERSION);
        // The map is sent as UTF-8 JSON, and the same bytes serve both requests.
        byte[] json = new Gson().toJson(request.objectToMap()).getBytes(StandardCharsets.UTF_8);

        watchSends(WearConstants.WEAR_WATCH_FACE_SERVICE_WEAR_MESSAGE, json);
        // A fresh TLCApplication has no stored login identity.
        assertEquals(ConnectionStatus.NOT_SIGNED_IN, statusOnTheWatch());

        // Signed in since, but a mandatory permission is missing: the phone's next start says so.
        app.getSharedPreferences(TLCController.LOGIN_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.LOGIN_IDENTITY_KEY, "alice@example.com").commit();
        // Asks the controller to log in again with the identity now stored.
        app.getTlcController().retryLogin();
        pairPhone();
        watchSends(WearConstants.WEAR_WATCH_FACE_SERVICE_WEAR_MESSAGE, json);
        // This test grants no runtime permission and Robolectric grants none by default, so the
        // answer is NO_PERMISSION.
        assertEquals(ConnectionStatus.NO_PERMISSION, statusOnTheWatch());
    }

    @Test
    public void aWatchCrashReachesThePhonesErrorReporter() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new IllegalStateException("face broke"));
        DataMap map = new DataMap();
        map.putByteArray(WearConstants.WEAR_ERROR_EXCEPTION_DATA, bytes.toByteArray());
        map.putBoolean(WearConstants.WEAR_EXCEPTION_IS_HANDLED, true);
        map.putString(WearConstants.WEAR_ERROR_MODEL, "watch model");

        // Sent as the DataMap's bytes, not as JSON like the status request.
        watchSends(WearConstants.WEAR_WATCH_FACE_ERROR_MAP, map.toByteArray());

        // ShadowLog keeps Log calls by tag, and exactly one report is expected.
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("ErrorReporter");
        assertEquals(1, reports.size());
        assertEquals("face broke", reports.get(0).throwable.getMessage());
        assertTrue(reports.get(0).msg.contains("WEAR_ERROR_MODEL=watch model"));
        assertTrue(reports.get(0).msg.contains("WEAR_EXCEPTION_IS_HANDLED=true"));
    }

    /** The phone compares the watch's protocol version with its own part by part, as numbers. */
    @Test
    public void protocolVersionsCompareByNumberedParts() {
        // The phone's own version equals 1.0.0 by this comparison.
        assertEquals(0, VersionUtils.versionCompare("1.0.0", WearConstants.PHONE_WEAR_PROTOCOL_VERSION));
        assertEquals(-1, VersionUtils.versionCompare("0.9.9", "1.0.0"));
        // The parts are compared as numbers: 10 is above 9, whereas comparing the strings would
        // put 1.10.0 first.
        assertEquals(1, VersionUtils.versionCompare("1.10.0", "1.9.0"));
        // A version with fewer parts ranks lower, so 1.0 comes out below 1.0.0 rather than equal
        // to it.
        assertEquals(-1, VersionUtils.versionCompare("1.0", "1.0.0"));
    }
}
