/*
 * Listens to the wearable data layer for data item changes and messages. Each changed item's bytes
 * become a DataMap. handleDataMap acts on the first known key it finds, mostly re-broadcasting the
 * string value under a matching action through WearConnectionUtils.sendSecureBroadcast. The bucket
 * summary is cached instead of broadcast, and reminder asks also vibrate the watch. Messages on
 * the notification path carry a type that selects a vibration. Any exception ends processing of
 * that callback and is forwarded to ErrorHandlerService, marked as handled.
 */
package com.intel.wearable.tlc.service;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.utils.WearConnectionUtils;

/**
 * Receives:
 * <pre>
 *      - event Intent (message or notification)
 *      - event Data update
 * </pre>
 */
public class WearMessageReceiverService extends WearableListenerService {

    private static final String WEAR_WEARMESSAGERECEIVER_TAG = "WEAR_WearMessageRec";

    /**
     * Extra names read by ErrorHandlerService; both sides must use the same strings.
     */
    private static final String WEAR_EXCEPTION_IS_HANDLED = "WEAR_EXCEPTION_IS_HANDLED";
    private static final String WEAR_EXCEPTION_KEY = "wear_exception_key";

    /**
     * Each data key below is paired with a broadcast action, and receivers read the value under
     * the same key it arrived with.
     */
    private static final String WEAR_DATA_KEY = "WEAR_DATA_KEY";
    private static final String WEAR_DATA_UPDATE = "com.intel.wearable.tlc.DATA_UPDATE";
    private static final String WEAR_PHONE_CONNECTION_STATUS_KEY = "phone_connection_status_data_key";
    private static final String WEAR_PHONE_CONNECTION_STATUS_INTENT_FILTER =
            "com.intel.wearable.tlc.phone_connection_status_intent_filter";
    private static final String WEAR_PROTOCOL_VERSION_KEY = "wear_protocol_version_data_key";
    private static final String WEAR_PROTOCOL_VERSION_INTENT_FILTER =
            "com.intel.wearable.tlc.wear_protocol_version_intent_filter";
    private static final String WEAR_SDK_VERSION_KEY = "wear_sdk_version_data_key";
    private static final String WEAR_SDK_VERSION_INTENT_FILTER =
            "com.intel.wearable.tlc.wear_sdk_version_intent_filter";
    private static final String WEAR_BUCKET_DATA_SUM_KEY = "wear_bucket_data_sum_key";
    private static final String WEAR_BUCKET_DATA_KEY = "WEAR_BUCKET_DATA_KEY";
    private static final String WEAR_BUCKET_DATA_UPDATE = "com.intel.wearable.tlc.DATA_BUCKET_UPDATE";
    private static final String WEAR_AGENDA_DATA_KEY = "WEAR_AGENDA_DATA_KEY";
    private static final String WEAR_AGENDA_UPDATE = "com.intel.wearable.tlc.AGENDA_UPDATE";
    private static final String WEAR_TRIGGER_OPTIONS_DATA_KEY = "WEAR_TRIGGER_OPTIONS_KEY";
    private static final String WEAR_TRIGGER_OPTIONS_UPDATE = "com.intel.wearable.tlc.TRIGGER_OPTIONS";
    private static final String WEAR_NOTIFICATION_ASK_DATA_KEY = "WEAR_NOTIFICATION_ASK";
    private static final String WEAR_CLEAR_NOTIFICATION_ASK_DATA_KEY = "WEAR_CLEAR_NOTIFICATION_ASK";
    private static final String WEAR_ASK_NOTIFICATION = "com.intel.wearable.tlc.ASK_NOTIFICATION";
    private static final String WEAR_NOTIFICATION_TYPE = "WEAR_NOTIFICATION_TYPE";
    private static final String WEAR_NOTIFICATION_EVENT = "WEAR_NOTIFICATION_EVENT";
    /**
     * Used as the vibration type for reminder asks, the same string a notification message may
     * carry in WEAR_NOTIFICATION_TYPE.
     */
    private static final String WEARBRIDGE_WEAR_COMMAND_NOTIFICATION_REMINDER = "WEAR_NOTIFICATION_REMINDER";

    /**
     * On Data change.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        try {
            // The try wraps the whole loop, so an exception in one event skips all remaining
            // events in the buffer.
            for (int i = 0; i < dataEvents.getCount(); i++) {
                DataEvent event = dataEvents.get(i);
                // A null event or an item without data is logged by index and skipped without
                // stopping the loop.
                DataItem item = event != null ? event.getDataItem() : null;

                if ((item != null) && (item.getData() != null)) {
                    DataMap dataMap = DataMap.fromByteArray(item.getData());
                    handleDataMap(dataMap);

                } else {
                    Log.e(WEAR_WEARMESSAGERECEIVER_TAG,"onDataChanged: no Data for dataEvents #:" + i);
                }
            }
        } catch (Exception ex) {
            Log.e(WEAR_WEARMESSAGERECEIVER_TAG,"onDataChanged error:", ex);
            // The exception travels as a Serializable extra, and ErrorHandlerService serializes it
            // again for sending.
            Intent errorIntent = new Intent(this, ErrorHandlerService.class);
            errorIntent.putExtra(WEAR_EXCEPTION_IS_HANDLED, true);
            errorIntent.putExtra(WEAR_EXCEPTION_KEY, ex);
            startService(errorIntent);
        }
    }

    /**
     * On Message Received.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        try {
            // Only this path is handled; messages on any other path are ignored without logging.
            if (messageEvent.getPath().equals("/WearWatchFaceService/Notification")) {
                handleMessageEvent(messageEvent);
            }
        } catch (Exception ex) {
            Log.e(WEAR_WEARMESSAGERECEIVER_TAG,"Failed to handle onMessageReceived " +
                    "of WearMessageReceiverService", ex);
            Intent errorIntent = new Intent(this, ErrorHandlerService.class);
            errorIntent.putExtra(WEAR_EXCEPTION_IS_HANDLED, true);
            errorIntent.putExtra(WEAR_EXCEPTION_KEY, ex);
            startService(errorIntent);
        }

    }

    /**
     * Works as an else-if chain, so a map holding several keys is handled only for the first one
     * in this order: timeline data, connection status, protocol version, SDK version, bucket
     * summary, bucket data, agenda, trigger options, ask, clear ask. Empty or missing string
     * values are dropped, except for the two version keys.
     */
    private void handleDataMap(DataMap data) {

        if (data.containsKey(WEAR_DATA_KEY)) {
            String weardata = data.getString(WEAR_DATA_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                Intent intent = new Intent(WEAR_DATA_UPDATE);
                intent.putExtra(WEAR_DATA_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
                Log.d(WEAR_WEARMESSAGERECEIVER_TAG,
                        "fetchDataAndSendBroadCast: new timeline, request new data for Complication Provider");
                // New timeline data may change the summary, so a fresh one is requested; the reply
                // comes back as a WEAR_BUCKET_DATA_SUM_KEY map.
                TLCWearApplication.getConnectionUtils().requestBucketDataSummary();
            }
        } else if (data.containsKey(WEAR_PHONE_CONNECTION_STATUS_KEY)) {
            String weardata = data.getString(WEAR_PHONE_CONNECTION_STATUS_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                Intent intent = new Intent(WEAR_PHONE_CONNECTION_STATUS_INTENT_FILTER);
                intent.putExtra(WEAR_PHONE_CONNECTION_STATUS_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
            }
        } else if (data.containsKey(WEAR_PROTOCOL_VERSION_KEY)) {
            // Only the key's presence matters here; listeners receive an empty string as the
            // value.
            Intent intent = new Intent(WEAR_PROTOCOL_VERSION_INTENT_FILTER);
            intent.putExtra(WEAR_PROTOCOL_VERSION_KEY, "");
            WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
        } else if (data.containsKey(WEAR_SDK_VERSION_KEY)) {
            Intent intent = new Intent(WEAR_SDK_VERSION_INTENT_FILTER);
            intent.putExtra(WEAR_SDK_VERSION_KEY, "");
            WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
        } else if (data.containsKey(WEAR_BUCKET_DATA_SUM_KEY)) {
            String weardata = data.getString(WEAR_BUCKET_DATA_SUM_KEY);
            Log.d(WEAR_WEARMESSAGERECEIVER_TAG,
                    "fetchDataAndSendBroadCast: got reply for Complication Provider.  Data: "
                    + weardata);
            if (!TextUtils.isEmpty(weardata)) {
                // Caches the summary for the complication provider, then releases the connection
                // utilities that the summary request acquired. An empty reply is only logged and
                // keeps them held.
                WearConnectionUtils.setCachedBucketData(getApplicationContext(), weardata);
                TLCWearApplication.releaseConnectionUtils();
            } else {
                Log.e(WEAR_WEARMESSAGERECEIVER_TAG,
                        "fetchDataAndSendBroadCast: WEAR_BUCKET_DATA_SUM_KEY is empty");
            }
        } else if (data.containsKey(WEAR_BUCKET_DATA_KEY)) {
            String weardata = data.getString(WEAR_BUCKET_DATA_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                Intent intent = new Intent(WEAR_BUCKET_DATA_UPDATE);
                intent.putExtra(WEAR_BUCKET_DATA_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
            }
        } else if (data.containsKey(WEAR_AGENDA_DATA_KEY)) {
            String weardata = data.getString(WEAR_AGENDA_DATA_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                Intent intent = new Intent(WEAR_AGENDA_UPDATE);
                intent.putExtra(WEAR_AGENDA_DATA_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
            }
        } else if (data.containsKey(WEAR_TRIGGER_OPTIONS_DATA_KEY)) {
            String weardata = data.getString(WEAR_TRIGGER_OPTIONS_DATA_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                Intent intent = new Intent(WEAR_TRIGGER_OPTIONS_UPDATE);
                intent.putExtra(WEAR_TRIGGER_OPTIONS_DATA_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
            }

        } else if (data.containsKey(WEAR_NOTIFICATION_ASK_DATA_KEY)) {
            String weardata = data.getString(WEAR_NOTIFICATION_ASK_DATA_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                Intent intent = new Intent(WEAR_ASK_NOTIFICATION);
                intent.putExtra(WEAR_NOTIFICATION_ASK_DATA_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
                // Reminder asks vibrate with the pattern, not the single pulse.
                vibrate(WEARBRIDGE_WEAR_COMMAND_NOTIFICATION_REMINDER);
            }
        } else if (data.containsKey(WEAR_CLEAR_NOTIFICATION_ASK_DATA_KEY)) {
            String weardata = data.getString(WEAR_CLEAR_NOTIFICATION_ASK_DATA_KEY);
            if (!TextUtils.isEmpty(weardata)) {
                // Clear asks reuse the ask action and the ask extra key, so listeners get both
                // through one broadcast path and must tell them apart by the value.
                Intent intent = new Intent(WEAR_ASK_NOTIFICATION);
                intent.putExtra(WEAR_NOTIFICATION_ASK_DATA_KEY, weardata);
                WearConnectionUtils.sendSecureBroadcast(getApplicationContext(), intent);
            }
        }
    }

    private void handleMessageEvent(MessageEvent messageEvent) {
        // The message payload is itself a DataMap, and its notification type string chooses the
        // vibration.
        vibrate(DataMap.fromByteArray(messageEvent.getData()).getString(WEAR_NOTIFICATION_TYPE));
    }

    /********************************** vibration ************************************/
    /**
     * The method starts varying vibration on the watch.
     */
    private void vibrate(String typeStr) {
        // An event type gives one 300 ms pulse, and a reminder plays the pattern: no delay, on 300
        // ms, off 200 ms, on 300 ms, 800 ms in all. Any other type does not vibrate.
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // 0 to start now, 1st number is the "on" time, 2nd number is the "off" time,
        // 3rd number is the next cycle "on time
        long[] pattern = {0, 300, 200, 300};
        if (typeStr.equals(WEAR_NOTIFICATION_EVENT)) {
            v.vibrate(300);
        } else if (typeStr.equals(WEARBRIDGE_WEAR_COMMAND_NOTIFICATION_REMINDER)) {
            v.vibrate(pattern, -1); // -1 dont repeat
        }
    }
}
