/*
 * Reads the extras of each broadcast. A JSON wear message takes precedence: Gson parses it into a
 * WearMessage, which goes to the connection utilities. Without one, a command string selects one
 * of four actions: open the add screen, reply with phone capability, acquire the connection
 * utilities, or release them. Message handling and the capability reply each get and release the
 * utilities in turn. The separate get and release commands let a sender hold the utilities across
 * several broadcasts.
 */
package com.intel.wearable.tlc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.activity.TlcAddActivity;
import com.intel.wearable.tlc.weardata.WearMessage;

/**
 * Passes wear messages and commands sent by broadcast on to the connection utilities.
 */
public class TlcBridgeReceiver extends BroadcastReceiver {

    private static final String WEARBRIDGE_WEAR_MESSAGE = "WEAR_BRIDGE_WEAR_MESSAGE";
    private static final String WEARBRIDGE_WEAR_COMMAND = "WEAR_BRIDGE_WEAR_COMMAND";
    private static final String WEARBRIDGE_WEAR_COMMAND_OPEN_ADD_INTENT =
            "wear_bridge_wear_command_open_add_intent";
    private static final String WEARBRIDGE_WEAR_COMMAND_REQUEST_PHONE_CAPABILITY =
            "wear_bridge_wear_command_request_phone_capability";
    private static final String WEARBRIDGE_WEAR_COMMAND_GET_CONNECTION_UTIL =
            "wear_bridge_wear_command_get_connection_utils";
    private static final String WEARBRIDGE_WEAR_COMMAND_RELEASE_CONNECTION_UTIL =
            "wear_bridge_wear_command_release_connection_utils";
    private static final String WEAR_AUDIT_ADD_SOURCE = "WEAR_AUDIT_ADD_SOURCE";
    private static final String WEAR_AUDIT_ADD_WATCHFACE = "WEAR_AUDIT_ADD_WATCHFACE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The message extra is checked first, so a command in the same broadcast is ignored.
            String msgJson = bundle.getString(WEARBRIDGE_WEAR_MESSAGE);

            if (!TextUtils.isEmpty(msgJson)) {
                Gson gson = new Gson();
                // Gson maps the JSON fields onto WearMessage by name.
                WearMessage msg = gson.fromJson(msgJson, WearMessage.class);
                TLCWearApplication.getConnectionUtils().onMessage(msg);
                // Released straight after use, pairing with the get on the line above.
                TLCWearApplication.releaseConnectionUtils();
            } else {
                String command = intent.getExtras().getString(WEARBRIDGE_WEAR_COMMAND);
                if (!TextUtils.isEmpty(command)) {
                    Log.d(TlcBridgeReceiver.class.getSimpleName(), "onReceive: WEAR_BRIDGE_WEAR_COMMAND");
                    if (command.equals(WEARBRIDGE_WEAR_COMMAND_OPEN_ADD_INTENT)) {
                        openAddActivity(context);
                    } else if (command.equals(WEARBRIDGE_WEAR_COMMAND_REQUEST_PHONE_CAPABILITY)) {
                        Log.d(TlcBridgeReceiver.class.getSimpleName(), "onReceive: WEAR_BRIDGE_WEAR_COMMAND_REQUEST_PHONE_CAPABILITY");
                        TLCWearApplication.getConnectionUtils().replyPhoneCapability();
                        TLCWearApplication.releaseConnectionUtils();
                    } else if (command.equals(WEARBRIDGE_WEAR_COMMAND_GET_CONNECTION_UTIL)) {
                        // Only acquires the utilities and discards the result; they stay held
                        // until a release.
                        TLCWearApplication.getConnectionUtils();
                    } else if (command.equals(WEARBRIDGE_WEAR_COMMAND_RELEASE_CONNECTION_UTIL)) {
                        TLCWearApplication.releaseConnectionUtils();
                    }
                }
            }
        }
    }


    /**
     * Starts the add screen in a new task, because a receiver context has no activity task, and
     * tags the watch face as the source.
     */
    private void openAddActivity(Context context) {
        Log.d(TlcBridgeReceiver.class.getSimpleName(), "openAddActivity: ");
        Intent newTab = new Intent(context, TlcAddActivity.class);
        newTab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newTab.putExtra(WEAR_AUDIT_ADD_SOURCE, WEAR_AUDIT_ADD_WATCHFACE);
        context.startActivity(newTab);
    }

}
