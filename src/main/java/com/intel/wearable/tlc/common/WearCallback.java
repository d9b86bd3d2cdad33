/*
 * Declares behaviour only and holds no state: a setup call taking both a Context and an Activity,
 * four boolean status queries, connect and disconnect, handlers for a raw byte payload and for a
 * WearMessage, and the navigation calls below.
 */
package com.intel.wearable.tlc.common;

import android.app.Activity;
import android.content.Context;

import com.intel.wearable.tlc.weardata.WearMessage;

/**
 * The watch program's link to the phone as the faces and screens use it; implemented by
 * WearConnectionUtils.
 */
public interface WearCallback {

    void attach(Context context, Activity activity);

    boolean isSignedIn();

    boolean hasPermission();

    boolean isConnected();

    boolean isCapable();

    /** Asks the phone for fresh data; forceRequest skips the wait between requests. */
    void onFlag(boolean forceRequest);

    void connect();

    void disconnect();

    void onData(byte[] data);

    void onMessage(WearMessage msg);

    /** Opens the add screen. */
    void startSync();

    /** Opens the agenda on its bucket page. */
    void stopSync();

    /** Opens the agenda on the item with this id. */
    void onText(String text);
}
