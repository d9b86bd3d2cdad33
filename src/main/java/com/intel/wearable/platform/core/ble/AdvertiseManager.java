/*
 * Drives the peripheral side of the link: it opens a GATT server, registers the service with its
 * two characteristics, and advertises that service UUID until a device completes link setup.
 * Control runs in a loop. openServer adds the service, ServiceGattServer.onServiceAdded calls
 * retryAdvertising, and that starts advertising. AdvertiseCallbackImpl then schedules resumeTask.
 * If it fires with no connection, retryAdvertising stops advertising and posts a paused restart,
 * until the attempts exceed the configured maximum and TIMEOUT is reported. Helper classes and the
 * broadcast receiver share handler, listener, config, connectedDevice and the pending Runnables
 * through package-private fields.
 */
package com.intel.wearable.platform.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.ispp.constants.IsppUuids;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.link.callbacks.ConnectionCallback;
import com.intel.wearable.platform.link.callbacks.ConnectionCallback.ConnectionError;
import com.intel.wearable.platform.link.callbacks.SessionListener;
import com.intel.wearable.platform.link.config.ConnectionConfig;
import com.intel.wearable.platform.content.ContentSource;

/**
 * Entrypoint for a BLE Advertiser.
 *
 *
 */
public class AdvertiseManager implements GattServerHandler.ConnectionCallback {

    /**
     * Created during field initialization, so it already exists when the constructor registers it.
     */
    private final BroadcastReceiver stateReceiver = new AdapterStateReceiver(this);

    private Context context;

    /**
     * Bound to the main looper, so every delayed task posted here runs on the main thread.
     */
    Handler handler;

    ConnectionCallback listener;

    ConnectionConfig config;

    private BluetoothGattServer gattServer;

    private GattServerHandler gattServerHandler;

    private AdvertiseCallback advertiseCallback;

    /**
     * Pending AdvertiseStartTask between advertising rounds; onConnected removes it.
     */
    private Runnable pauseTask;

    /**
     * Delayed stop set by AdapterStateReceiver on ACL disconnect and removed by it on reconnect.
     */
    Runnable serverStopTask;

    BluetoothDevice connectedDevice;

    private BluetoothManager bluetoothManager;

    /**
     * AdvertiseRetryTask posted after a successful advertising start; cancelResumeTask removes it.
     */
    Runnable resumeTask;

    /**
     * Counts advertising rounds for retryAdvertising and is reset to 0 by each openServer.
     */
    private int advertiseAttempts;

    public AdvertiseManager(Context context, @NonNull ConnectionConfig config, @NonNull SessionListener sessionListener, @NonNull ConnectionCallback channelListener) {
        this.context = context;
        this.config = config;
        this.listener = channelListener;
        handler = new Handler(Looper.getMainLooper());
        // The manager is passed twice: once so onServiceAdded can call retryAdvertising, and once
        // as the GattServerHandler.ConnectionCallback run after link setup.
        this.gattServerHandler = new ServiceGattServer(this, context, config, sessionListener, channelListener, this);

        // Registered at construction, so adapter and ACL broadcasts are handled even before
        // start().
        registerStateReceiver(context);
    }


    final void retryAdvertising() {
        // onConnected here only stops the current advertising and clears the pending tasks; it
        // does not signal a connection.
        onConnected();

        // With getMaxAttempts() at 2, successive calls go like this. The first sees 0, starts
        // advertising at once and leaves 1. The next two see 1 and 2, and each schedules a paused
        // restart. The fourth sees 3, fails both tests, increments twice and reports TIMEOUT, so
        // advertising ran three times in all.
        if (this.advertiseAttempts != 0 && this.advertiseAttempts++ <= config.getMaxAttempts()) {
            Logger.debug("Force advertise pause");
            pauseTask = new AdvertiseStartTask(this);
            // The pause length comes from config.getTimeout(), separate from the advertising
            // window set by getMaxTimeout().
            handler.postDelayed(pauseTask, config.getTimeout());
        } else {
            if (advertiseAttempts++ <= config.getMaxAttempts()) {
                startAdvertising();
            } else {
                Logger.error("Timeout while waiting for a connection during the advertising");
                stopServer();
                listener.onError(ConnectionError.TIMEOUT, null);
            }
        }

    }

    /*
     * Register receiver of bluetooth status update
     */
    private void registerStateReceiver(Context context) {
        final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(stateReceiver, intentFilter);
    }

    /*
     * Open GATT Server
     */
    final synchronized void openServer() {
        // A repeat call while CONNECTED just reports onConnected, and one while CONNECTING reports
        // ALREADY_CONNECTING, so a second server is never opened.
        if (isConnected()) {
            Logger.info("Already connected");
            listener.onConnected();
        } else if (isConnecting()) {
            Logger.info("Already connecting");
            listener.onError(ConnectionError.ALREADY_CONNECTING, null);
        } else {
            // Resetting here gives each opening of the server a fresh budget of advertising
            // rounds.
            this.advertiseAttempts = 0;

            Logger.debug("Opening Gatt Server");
            // Create GattServer
            this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.error("Unable to instanciate BluetoothManager");
                listener.onError(ConnectionError.INTERNAL_ERROR, null);
            } else {
                gattServer = bluetoothManager.openGattServer(context, gattServerHandler);
                if (gattServer == null) {
                    Logger.error("Unable to instanciate GattServer");
                    // A null server from openGattServer is reported as BLUETOOTH_TURNED_OFF.
                    listener.onError(ConnectionError.BLUETOOTH_TURNED_OFF, null);
                } else {
                    Logger.debug("GattServer initialized");
                    // The state becomes CONNECTING before the service is added, so a repeat
                    // openServer takes the ALREADY_CONNECTING branch. The handler also gets the
                    // server before addService triggers callbacks that use it.
                    gattServerHandler.setState(GattServerHandler.ConnectionState.CONNECTING);
                    gattServerHandler.setGattServer(gattServer);

                    if (gattServer.getService(IsppUuids.serviceUuid) == null) { // Register service if not already done
                        BluetoothGattService ispService = new BluetoothGattService(IsppUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);

                        // GattServerHandler routes writes on writeUuid to its control-message
                        // parser and writes on controlUuid to the data receiver. Its notifyValue
                        // sends on writeUuid and its indicateValue on controlUuid.
                        BluetoothGattCharacteristic controlCharac =
                                new BluetoothGattCharacteristic(IsppUuids.controlUuid,
                                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                        BluetoothGattCharacteristic writeCharac =
                                new BluetoothGattCharacteristic(IsppUuids.writeUuid,
                                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                        ispService.addCharacteristic(controlCharac);
                        ispService.addCharacteristic(writeCharac);
                        gattServer.addService(ispService);
                    }
                }
            }
        }
    }

    /*
     * Start advertising
     */
    final synchronized void startAdvertising() {
        Logger.info("Start advertising !");
        // Relies on openServer having set bluetoothManager first.
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        if (btAdapter != null && btAdapter.isEnabled()) {
            BluetoothLeAdvertiser advertiser = btAdapter.getBluetoothLeAdvertiser();
            // A timeout of 0 lets each round run until it is stopped, so the retry schedule in
            // retryAdvertising bounds every round.
            AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER).setConnectable(true).setTimeout(0).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW).build();
            // Only the service UUID is advertised; the device name is left out.
            AdvertiseData advertiseData = new AdvertiseData.Builder().setIncludeDeviceName(false).addServiceUuid(new ParcelUuid(IsppUuids.serviceUuid)).build();
            // A fresh callback for each round, stored so onConnected can pass the same instance to
            // stopAdvertising.
            advertiseCallback = createAdvertiseCallback();
            advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
        } else {
            // When the adapter is missing or disabled, the server is closed before
            // BLUETOOTH_TURNED_OFF is reported.
            stopServer();
            Logger.error("Bluetooth turned off !");
            listener.onError(ConnectionError.BLUETOOTH_TURNED_OFF, null);
        }
    }

    /*
     * Stop advertising and cancel pending advertising tasks
     */
    @Override
    public synchronized void onConnected() {
        // Called after link setup and also from retryAdvertising and stopServer, so each task and
        // the callback is cleared only if set; repeat calls do nothing.
        if (pauseTask != null) {
            handler.removeCallbacks(pauseTask);
            pauseTask = null;
        }
        cancelResumeTask();
        // Advertising can be stopped only through the manager captured by openServer; without one,
        // only the pending tasks are cancelled.
        if (bluetoothManager != null) {
            BluetoothLeAdvertiser advertiser = bluetoothManager.getAdapter().getBluetoothLeAdvertiser();
            if (advertiseCallback != null && advertiser != null) {
                advertiser.stopAdvertising(advertiseCallback);
                Logger.info("Stop advertising !");
                advertiseCallback = null;
            }
        } else {
            Logger.info("An error occurred while stopping advertising !");
        }
    }

    private void cancelResumeTask() {
        if (resumeTask != null) {
            handler.removeCallbacks(resumeTask);
            resumeTask = null;
        }
    }

    private AdvertiseCallback createAdvertiseCallback() {
        return new AdvertiseCallbackImpl(this);
    }

    /**
     * Trigger the transfer of the given request.
     *
     * @param request  Pending transfer.
     * @param callback A callback to monitor the progress of the transfer
     * @return A transfer view of the given request
     */
    public Transfer sendData(ContentSource request, SessionListener callback) {
        // See GattServerHandler.sendData for the path taken when no device is connected.
        return gattServerHandler.sendData(request, callback);
    }

    public boolean isConnected() {
        // The null checks let the receiver query state even before the handler is assigned.
        return gattServerHandler != null && gattServerHandler.isConnected();
    }

    public boolean isConnecting() {
        return gattServerHandler != null && gattServerHandler.isConnecting();
    }

    public void start() {
        openServer();
    }

    public void forceStop() {
        Logger.info("FORCE STOP");
        // The disconnection request goes out as a no-response notification, and only after link
        // setup has completed.
        if (isConnected()) {
            // disconnection request
            gattServerHandler.notifyValue(new byte[]{16}, false);
        }
        stopServer();
    }


    public void stopServer() {
        // The state goes to IDLE first, so later isConnected and isConnecting checks and a new
        // openServer see no session. Advertising and pending tasks are then stopped before the
        // server closes.
        gattServerHandler.setState(GattServerHandler.ConnectionState.IDLE);
        onConnected();
        if (gattServer != null) {
            Logger.debug("Stopping Gatt Server");
            if (connectedDevice != null) {
                // Drops the link to the last recorded device before the server is closed.
                gattServer.cancelConnection(connectedDevice);
            }
            gattServer.close();
            // Nulled so that a repeat stopServer skips closing, and openServer creates a new
            // server.
            gattServer = null;
        }
    }

}
