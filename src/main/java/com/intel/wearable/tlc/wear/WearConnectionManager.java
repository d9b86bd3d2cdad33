/*
 * Tracks whether a watch is reachable through the Google Play services data layer: the flag for a
 * connected peer and the flag for an active face must both be set. The constructor starts the
 * connection, and onConnected checks for nodes that are already connected. After that,
 * setPeerConnected and setActive carry later changes, and the version setters store the replies.
 * Each time a peer is seen, a version request is sent through WearApiClient.
 */
package com.intel.wearable.tlc.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.wearapi.WearApiClient;
import com.intel.wearable.tlc.weardata.WearConstants;

/**
 * The phone's view of its watch link: connected while a watch is paired (peer connected) and its
 * watch face is active. The watch reports its face going off, its protocol and SDK versions; the
 * listener service sets them here. On start it asks the data layer whether a watch is already
 * connected; whenever a watch is found connected, it asks the watch for its versions (the watch
 * answers with messages that the listener service hands here).
 */
public class WearConnectionManager implements GoogleApiClient.ConnectionCallbacks {

    private static final String LOG_TAG = "WEAR_WearConnectionManager";

    private final GoogleApiClient googleApiClient;
    private final WearApiClient wearApiClient;
    /**
     * The state fields are volatile because callbacks and setters may run on threads other than
     * the one that reads them.
     */
    private volatile boolean active;
    private volatile boolean peerConnected;
    private volatile String wearProtocolVersion;
    private volatile String wearSdkVersion;

    public WearConnectionManager() {
        this((Context) ClassFactory.getInstance().resolve(IPlatformServices.class).getContext());
    }

    public WearConnectionManager(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        // The connection completes asynchronously, and onConnected follows once it succeeds.
        googleApiClient.connect();
        wearApiClient = new WearApiClient(context);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                // A failed lookup or an empty node list leaves both flags unchanged.
                if (result.getStatus().isSuccess() && !result.getNodes().isEmpty()) {
                    // A watch that was paired before the phone program started counts as active
                    // until its face reports going off.
                    peerConnected = true;
                    active = true;
                    requestWearVersions();
                }
                Log.d(LOG_TAG, "onConnected: nodes = " + result.getNodes());
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(LOG_TAG, "onConnectionSuspended: " + cause);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPeerConnected(boolean peerConnected) {
        this.peerConnected = peerConnected;
        if (peerConnected) {
            // Asks for the versions again on every reconnect, since the peer may now be a
            // different watch.
            requestWearVersions();
        } else {
            // Losing the peer also clears active, so after a reconnect isConnected stays false
            // until setActive(true) is called again.
            active = false;
        }
    }

    /** The phone's protocol version goes with the request; the watch replies with its own. */
    private void requestWearVersions() {
        wearApiClient.sendData(WearConstants.PHONE_WEAR_PROTOCOL_VERSION, WearConstants.WEAR_PROTOCOL_VERSION_DATA_PATH, WearConstants.WEAR_PROTOCOL_VERSION_DATA_KEY);
        wearApiClient.sendData(WearConstants.PHONE_WEAR_PROTOCOL_VERSION, WearConstants.WEAR_SDK_VERSION_DATA_PATH, WearConstants.WEAR_SDK_VERSION_DATA_KEY);
    }

    public void setWearProtocolVersion(String wearProtocolVersion) {
        Log.d(LOG_TAG, "setWearProtocolVersion: " + wearProtocolVersion);
        this.wearProtocolVersion = wearProtocolVersion;
    }

    public void setWearSdkVersion(String wearSdkVersion) {
        Log.d(LOG_TAG, "setWearSdkVersion: " + wearSdkVersion);
        this.wearSdkVersion = wearSdkVersion;
    }

    public boolean isConnected() {
        // Both flags must be true; being paired alone is not enough.
        return peerConnected && active;
    }

    /** Leaves the data layer (the phone program is stopping). */
    public void disconnect() {
        active = false;
        peerConnected = false;
        // Calls disconnect only while the client is connected or still connecting.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
    }
}
