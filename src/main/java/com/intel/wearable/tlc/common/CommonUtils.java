/*
 * Maps the phone link to what the watch shows and does. getPhoneStatus reduces the reported
 * ConnectionStatus, a protocol comparison and the phone-app flag to one StatusCode.
 * getStatusMessages and getConnectionAction turn that code into two text lines and a tap action,
 * and the two openAppStore methods carry out the install actions. Only the Context given to the
 * constructor is kept, and every string is read from resources through it.
 */
package com.intel.wearable.tlc.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.wearable.intent.RemoteIntent;

import com.bratatia.resources.AppResources.StringRes;
import com.intel.wearable.tlc.weardata.ConnectionAction;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.WearConstants;

/**
 * The phone link's state in words for the faces and screens: the StatusCode for what the phone
 * reported, its two lines of text, and the action a tap on the message takes.
 */
public class CommonUtils {

    private final Context context;

    public CommonUtils(Context context) {
        this.context = context;
    }

    /**
     * The phone's connection status, the phone's protocol version against the watch's (below 0:
     * the phone's is older) and whether the phone has the app give the state shown. As the phone
     * names them, PROTOCOL_DEPRECATED_ON_X is the side X finding the other's protocol too old.
     */
    public StatusCode getPhoneStatus(ConnectionStatus status, int protocolCompare, boolean phoneHasApp) {
        // The checks run in order, so sign-in and permission problems take precedence over the
        // connection state, and protocol versions are compared only once the link is CONNECTED.
        // For example, a disconnected link with protocolCompare -1 and the app present gives
        // PHONE_DISCONNECTED, not PROTOCOL_DEPRECATED_ON_WEAR.
        if (status == ConnectionStatus.NOT_SIGNED_IN) {
            return StatusCode.PHONE_NOT_SIGNED_IN;
        } else if (status == ConnectionStatus.NO_PERMISSION) {
            return StatusCode.PHONE_NO_PERMISSION;
        } else if (status != ConnectionStatus.CONNECTED) {
            return phoneHasApp ? StatusCode.PHONE_DISCONNECTED : StatusCode.NO_PHONE_CAPABILITY;
        } else if (protocolCompare < 0) {
            return StatusCode.PROTOCOL_DEPRECATED_ON_WEAR;
        } else if (protocolCompare > 0) {
            return StatusCode.PROTOCOL_DEPRECATED_ON_PHONE;
        }
        return StatusCode.STATUS_OK;
    }

    /** The message for a state and the line that says what a tap does. */
    public String[] getStatusMessages(StatusCode status) {
        // STATUS_OK has no case of its own and falls to default, as does any unlisted code, so
        // callers always receive a two-element array.
        switch (status) {
            case PHONE_DISCONNECTED:
                return texts(StringRes.no_connection_to_app, StringRes.tap_to_retry);
            case PHONE_NOT_SIGNED_IN:
                return texts(StringRes.sign_in_to_app, StringRes.click_to_open_on_phone);
            case PHONE_NO_PERMISSION:
                return texts(StringRes.missing_permission, StringRes.click_to_open_on_phone);
            case PROTOCOL_DEPRECATED_ON_WEAR:
                return texts(StringRes.app_not_up_to_date, StringRes.click_to_update_on_phone);
            case PROTOCOL_DEPRECATED_ON_PHONE:
                return texts(StringRes.wear_not_up_to_date, StringRes.click_to_update_on_wear);
            case NO_PHONE_CAPABILITY:
                return texts(StringRes.missing_app_on_phone, StringRes.open_app_on_phone_store);
            case NO_MIDU_CAPABILITY:
                return texts(StringRes.missing_midu_on_watch, StringRes.install_midu_on_watch);
            default:
                return new String[]{"", ""};
        }
    }

    /** What a tap on a state's message does; null where it does nothing. */
    public ConnectionAction getConnectionAction(StatusCode status) {
        // PHONE_DISCONNECTED and STATUS_OK get null. Each protocol case leads to installing on the
        // older side: protocolCompare -1 gives PROTOCOL_DEPRECATED_ON_WEAR, which maps here to
        // INSTALL_APP_ON_PHONE.
        switch (status) {
            case NO_PHONE_CAPABILITY:
            case PROTOCOL_DEPRECATED_ON_WEAR:
                return ConnectionAction.INSTALL_APP_ON_PHONE;
            case NO_MIDU_CAPABILITY:
            case PROTOCOL_DEPRECATED_ON_PHONE:
                return ConnectionAction.INSTALL_APP_ON_WATCH;
            case PHONE_NOT_SIGNED_IN:
            case PHONE_NO_PERMISSION:
                return ConnectionAction.OPEN_APP_ON_PHONE;
            default:
                return null;
        }
    }

    /**
     * Sends the user to the program's store page on the phone (the Play Store's, else the App
     * Store's); the watch shows the "open on phone" confirmation while the phone opens it.
     */
    public void openAppStoreOnPhone(boolean playStoreAvailable) {
        // RemoteIntent.startRemoteActivity takes a VIEW intent with the BROWSABLE category and a
        // data URI, which is why all three are set here.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreAvailable ? WearConstants.PLAY_STORE_APP_URI : WearConstants.APP_STORE_APP_URI))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // With a null result receiver the outcome of the remote start is not reported back, so the
        // confirmation below is shown whether or not the phone opened the page.
        RemoteIntent.startRemoteActivity(context, store, null);
        Intent intent = new Intent(context, ConfirmationActivity.class);
        // NEW_TASK lets the confirmation start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, context.getString(StringRes.open_app_on_phone_store));
        context.startActivity(intent);
    }

    /** Opens the program's page in the watch's own store. */
    public void openAppStoreOnWear() {
        // A market URI built from this package's own name opens its details page in the watch's
        // store. As on the phone path, NEW_TASK allows a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads both string resources through the kept context and returns them in the order message,
     * then action line.
     */
    private String[] texts(int first, int second) {
        return new String[]{context.getString(first), context.getString(second)};
    }
}
