/*
 * Public entry point for the peripheral link. A Builder collects the callbacks, advertising config
 * and log level, filling defaults for any left unset. build() creates an AdvertiseManager, which
 * registers for Bluetooth broadcasts right away. start() opens the GATT server, and advertising
 * follows once the service is registered. After a device completes link setup, createTransfer
 * wraps bytes in an OutgoingBuffer and sendData hands it to the manager. Every other public call
 * delegates directly to the manager.
 */
package com.intel.wearable.platform.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.intel.wearable.platform.core.ble.AdvertiseManager;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.ble.callback.EmptyStateListener;
import com.intel.wearable.platform.ble.callback.EmptyTransferListener;
import com.intel.wearable.platform.ble.transfer.outgoing.OutgoingBuffer;
import com.intel.wearable.platform.link.callbacks.ConnectionCallback;
import com.intel.wearable.platform.link.callbacks.SessionListener;
import com.intel.wearable.platform.link.config.ConnectionConfig;
import com.intel.wearable.platform.content.ContentSource;

/**
 * The entry point to kickoff a connection with a wearable device.
 *
 */
public class WearableConnector {

    /**
     * Owns the GATT server, advertising and connection state; every public method here forwards to
     * it.
     */
    private AdvertiseManager bleManager;

    private WearableConnector(Context context, ConnectionCallback listener, SessionListener transferCallback, ConnectionConfig advertiseConfig, LogLevel logLevel) {
        // Logger.level is set on the class, so building another connector changes logging for
        // every instance.
        Logger.level = logLevel;
        // Constructing the manager registers its broadcast receiver with the context immediately,
        // before start() is called.
        bleManager = new AdvertiseManager(context, advertiseConfig, transferCallback, listener);
        this.context = context;
    }

    private Context context;

    /**
     * Create a transfer from a byte array
     *
     * @param fileName  Name of the file
     * @param type      Type of the content
     * @param byteArray Data
     * @return A pending transfer, use {@link #sendData} to start it.
     */
    public ContentSource createTransfer(String fileName, ContentSource.ContentType type, byte byteArray[]) {
        // The returned buffer is meant for sendData; when connected, GattServerHandler casts the
        // request to OutgoingBuffer before starting it.
        return new OutgoingBuffer(context, fileName, type, byteArray);
    }

    /**
     * Trigger the transfer of the given request.
     *
     * @param request  Pending transfer.
     * @param callback A callback to monitor the progress of the transfer
     * @return A transfer view of the given request
     * @see #createTransfer(String, ContentSource.ContentType, byte[])
     */
    public Transfer sendData(ContentSource request, SessionListener callback) {
        // When no device has completed link setup, the returned transfer is already FAILURE with
        // DISCONNECTED, and callback.onFail has been called before this returns.
        return bleManager.sendData(request, callback);
    }

    /**
     * Check wether a wearable is connected
     *
     * @return true if connected.
     */
    public boolean isConnected() {
        // True only after a successful link setup handshake; an ACL link alone is not enough.
        return bleManager.isConnected();
    }


    /**
     * Force closure of connection
     */
    public void forceStop() {
        // Sends a disconnection request when connected, then sets the state to IDLE, stops
        // advertising and closes the GATT server.
        bleManager.forceStop();
    }

    /**
     * Trigger advertising.
     */
    public void start() {
        // Only opens the GATT server; advertising begins when the service registration callback
        // arrives.
        bleManager.start();
    }

    public static class Builder {

        private Context context;
        private ConnectionCallback listener;
        private SessionListener transferCallback;
        private ConnectionConfig advertiseConfig;
        private LogLevel logLevel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(@NonNull ConnectionCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTransferCallback(@NonNull SessionListener transferCallback) {
            this.transferCallback = transferCallback;
            return this;
        }

        public Builder setAdvertiseConfig(@NonNull ConnectionConfig advertiseConfig) {
            this.advertiseConfig = advertiseConfig;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Each unset option gets a default, so the manager never receives a null listener,
         * callback or config; context is passed as given.
         */
        public WearableConnector build() {
            if (listener == null) {
                listener = new EmptyTransferListener();
            }
            if (transferCallback == null) {
                transferCallback = new EmptyStateListener();
            }
            if (advertiseConfig == null) {
                advertiseConfig = new ConnectionConfig();
            }
            if (logLevel == null) {
                // With no level chosen, logging is set to NONE.
                logLevel = LogLevel.NONE;
            }
            return new WearableConnector(context, listener, transferCallback, advertiseConfig, logLevel);
        }
    }

}
