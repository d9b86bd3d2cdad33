/*
 * Implements the GATT server callbacks for one remote device and the small link protocol on top of
 * them. Writes on the writeUuid characteristic are parsed as control messages typed by their first
 * byte, while writes on controlUuid go to the IsppReceiver as data. Link setup moves the state to
 * CONNECTED only for a bonded device reporting protocol version 1, then tells AdvertiseManager
 * (which stops advertising) and the app listener. Outgoing bytes leave through notifyValue on
 * writeUuid and indicateValue on controlUuid, and the helpers built in the constructor get this
 * object for sending. setGattServer must run before any callback or send.
 */
package com.intel.wearable.platform.core.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.core.Transfer.TransferError;
import com.intel.wearable.platform.core.Transfer.TransferState;
import com.intel.wearable.platform.ispp.constants.IsppUuids;
import com.intel.wearable.platform.ispp.packet.OutgoingPacket;
import com.intel.wearable.platform.ispp.transfer.IaspPacket;
import com.intel.wearable.platform.ispp.transfer.IsppReceiver;
import com.intel.wearable.platform.ispp.transfer.IsppSender;
import com.intel.wearable.platform.log.Logger;
import com.intel.wearable.platform.ble.transfer.outgoing.OutgoingBuffer;
import com.intel.wearable.platform.ble.transfer.outgoing.OutgoingTransfer;
import com.intel.wearable.platform.ble.transfer.outgoing.TransferManager;
import com.intel.wearable.platform.link.callbacks.ConnectionCallback.ConnectionError;
import com.intel.wearable.platform.link.callbacks.SessionListener;
import com.intel.wearable.platform.link.callbacks.SignalPair;
import com.intel.wearable.platform.link.config.ConnectionConfig;
import com.intel.wearable.platform.content.ContentSource;

/**
 * Bluetooth GATT server. Encloses detection of incoming connections, check of operation and
 * data transfer.
 *
 */
public class GattServerHandler extends BluetoothGattServerCallback implements NotificationSender, IndicationSender {

    /**
     * IDLE until openServer sets CONNECTING; CONNECTED only after a successful link setup. It
     * returns to IDLE on a link drop, a disconnection request, a version mismatch or stopServer.
     */
    public enum ConnectionState {
        IDLE,
        CONNECTING,
        CONNECTED
    }

    /**
     * Implemented by AdvertiseManager and called once, right after a successful link setup.
     */
    public interface ConnectionCallback {
        void onConnected();
    }

    private IsppReceiver dataHandler;

    private IsppSender controlHandler;

    private TransferManager controlChannel;

    private BluetoothGattServer gattServer;

    /**
     * Last device seen connecting or writing; every response and notification is sent to it.
     */
    private BluetoothDevice connectedDevice;

    /**
     * Null until openServer first sets it, so both isConnected and isConnecting are false before
     * then.
     */
    private ConnectionState state;

    private final ConnectionConfig config;

    private final Context context;

    private ConnectionCallback callback;

    private com.intel.wearable.platform.link.callbacks.ConnectionCallback listener;

    public GattServerHandler(Context context, ConnectionConfig config, SessionListener sessionListener, com.intel.wearable.platform.link.callbacks.ConnectionCallback listener, ConnectionCallback callback) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.callback = callback;
        this.controlChannel = new TransferManager(config, this);
        this.controlHandler = new IsppSender(config, this);
        // Each helper gets this handler to send through; IsppReceiver also gets the session
        // listener for incoming content.
        this.dataHandler = new IsppReceiver(context, config, sessionListener, this);
    }


    /*
     * (non-Javadoc)
     * @see android.bluetooth.BluetoothGattServerCallback#onConnectionStateChange(android.bluetooth.BluetoothDevice, int, int)
     */
    @Override
    public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
        super.onConnectionStateChange(device, status, newState);
        // Only a successful CONNECTED event records the device; any other combination, including a
        // failed status, is handled as a disconnection.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
            Logger.warning("BLE Device connected");
            connectedDevice = device;
        } else {
            Logger.warning("BLE Device disconnected");
            connectedDevice = null;
            // The data receiver and listener are told only if link setup had completed, so a drop
            // during CONNECTING only resets the state.
            if (isConnected()) {
                dataHandler.stop();
                listener.onDisconnected();
            }
            setState(ConnectionState.IDLE);
        }
    }


    /**
     * @see android.bluetooth.BluetoothGattServerCallback#onCharacteristicWriteRequest(android.bluetooth.BluetoothDevice, int, android.bluetooth.BluetoothGattCharacteristic, boolean, boolean, int, byte[])
     */
    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Overwritten on every write, so the response below goes to the device that wrote.
        connectedDevice = device;
        Logger.verbose("onCharacteristicWriteRequest() called with: device = [%s], requestId = [%d], characteristic = [%s], preparedWrite = [%b], responseNeeded = [%b], offset = [%d]",
                device, requestId, characteristic.getUuid(), preparedWrite, responseNeeded, offset);
        // The reply echoes the written offset and value with success before the payload is
        // processed.
        if (responseNeeded) {
            sendResponse(requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        // Writes on any other characteristic are answered as above but otherwise ignored.
        if (characteristic.getUuid().equals(IsppUuids.writeUuid)) {
            handleControlMessage(device, value);
        } else if (characteristic.getUuid().equals(IsppUuids.controlUuid)) {
            dataHandler.onDataReceived(device, value);
        }
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        Logger.debug("onDescriptorReadRequest called");
        // Every descriptor read gets success and the same fixed two-byte value, whichever
        // descriptor is asked for.
        gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, new byte[]{0x00, 0x00});
    }

    /**
     * Analyse a control message from the central device.
     */
    private void handleControlMessage(BluetoothDevice device, byte[] data) {
        if (data == null || data.length == 0) {
            Logger.error("Received empty control message");
            return;
        }
        // The first byte selects the message type; later bytes are read only after each case
        // checks the length.
        switch (data[0]) {
            case 0: // link setup
                // Setup needs at least three bytes, with the remote version in byte 2, from a
                // bonded device; otherwise it is silently ignored.
                if (data.length > 2 && isBonded(device)) {
                    Logger.debug("Link setup request");
                    // The start packet is sent before the version check, so a mismatched peer
                    // still receives it.
                    notifyValue(IaspPacket.createStart(config.getHeaderSize(), config.getFlagMask()).toBytes(), true);
                    byte remoteVersion = data[2] ;
                    // Only version 1 is accepted. On a mismatch the error carries the remote and
                    // expected versions; a peer sending 2 gets SignalPair(2, 1).
                    if (remoteVersion == 1) {
                        Logger.debug("Protocol version ok");
                        setState(ConnectionState.CONNECTED);
                        // The manager stops advertising before the app listener hears about the
                        // connection.
                        callback.onConnected();
                        listener.onConnected();
                    } else {
                        Logger.debug("Protocol version mismatch");
                        setState(ConnectionState.IDLE);
                        listener.onError(ConnectionError.VERSION_MISMATCH, new SignalPair(remoteVersion, (byte) 1));
                    }
                }
                break;
            case 1: // ack
                controlHandler.handleAck();
                break;
            case 16: // disconnection request
                Logger.debug("Disconnection request received");
                if (isConnected()) {
                    // onDisconnected fires only if link setup had completed, but the state becomes
                    // IDLE either way.
                    listener.onDisconnected();
                }
                setState(ConnectionState.IDLE);
                break;
            case 2: // nack
                controlHandler.handleNack(data);
                break;
            case 17: // ping, answered with 18
                Logger.verbose("Received ping");
                if (isConnected()) {
                    // A ping is answered only on a completed link, with a no-response
                    // notification.
                    notifyValue(new byte[]{18}, false);
                }
                break;
            case 5: // transfer started
                dataHandler.onTransferStarted(data);
                break;
            case 6: // transfer completed
                dataHandler.onTransferEnded(data);
                break;
            case 8: // transfer failed
                // Byte 1 is the transfer id and byte 2 indexes TransferError. With five errors, 0
                // to 4 is accepted, so 1 maps to DISCONNECTED. A byte above 127 reads as negative
                // and is rejected, as is 5 or more.
                if (data.length > 2 && data[2] >= 0 && data[2] < TransferError.values().length) {
                    controlChannel.finish(TransferState.FAILURE, TransferError.values()[data[2]], controlChannel.getTransfer(data[1]));
                } else {
                    Logger.error("Received malformed transfer failure message");
                }
                break;
            case 9: // transfer canceled
                if (data.length > 1) {
                    controlChannel.cancel(controlChannel.getTransfer(data[1]));
                } else {
                    Logger.error("Received malformed transfer cancel message");
                }
                break;
            case 7: // transfer successful
                // A missing id byte and an unknown id both fall into the error branch.
                OutgoingTransfer transfer = data.length > 1 ? controlChannel.getTransfer(data[1]) : null;
                if (transfer != null) {
                    // A success report for a transfer in CANCELING finishes it as CANCELED; any
                    // other state finishes as SUCCESS.
                    controlChannel.finish(transfer.getState() == TransferState.CANCELING ? TransferState.CANCELED : TransferState.SUCCESS, null, transfer);
                } else {
                    Logger.error("Received transfer success for unknown transfer");
                }
                break;
            default:

                Logger.error("Received unknown control characteristic type");
        }
    }

    private boolean isBonded(BluetoothDevice device) {
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        /*
         * Only bonded devices are accepted.
         */
        BluetoothAdapter btAdapter = btManager != null ? btManager.getAdapter() : null;
        // The bond list is checked on every setup request; a missing manager or adapter counts as
        // not bonded.
        return btAdapter != null && btAdapter.getBondedDevices().contains(device);
    }

    void setGattServer(BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
    }

    /**
     * Send a GATT response to the remote device
     *
     * @param requestId Id of the handle returned on characteristic change.
     * @param status    GATT status code
     * @param offset    Offset in the data buffer
     * @param data      Data to send
     */
    private void sendResponse(int requestId, int status, int offset, byte[] data) {
        // Goes to connectedDevice, which onCharacteristicWriteRequest has just set to the writer.
        gattServer.sendResponse(connectedDevice, requestId, status, offset, data);
    }

    /**
     * Send a message to the remote device.
     *
     * @param data Message to send.
     * @return TRUE if the message is successfully sent
     * @throws InterruptedException
     */
    public boolean sendMessage(OutgoingPacket data) throws InterruptedException {
        byte[] packet = data.toBytes();
        // The serialized packet goes to the IsppSender, which received this handler at
        // construction.
        return this.controlHandler.send(packet);

    }

    /**
     * Send a value notification.
     *
     * @param data Data to send
     * @return TRUE if the characteristic is successfully notified
     */
    @Override
    public boolean notifyValue(byte[] data, boolean write) {
        // write picks the characteristic's write type before the value is set: default when true,
        // no-response when false.
        boolean success = true;
        // Relies on openServer having registered the service on the current server.
        BluetoothGattCharacteristic characteristic = gattServer.getService(IsppUuids.serviceUuid).getCharacteristic(IsppUuids.writeUuid);
        if(characteristic != null) {
            characteristic.setWriteType(write? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(data);
            // Passing false as confirm sends a notification; the result is false when no device is
            // recorded or the stack rejects the call.
            success = connectedDevice != null && gattServer.notifyCharacteristicChanged(connectedDevice, characteristic, false);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Send a value on the control characteristic.
     *
     * @param data Data to send
     * @return TRUE if the characteristic is successfully notified
     */
    @Override
    public boolean indicateValue(byte[] data) {
        // Starts false, so a missing characteristic or device yields false; the write type is
        // always the default.
        boolean success = false;
        BluetoothGattCharacteristic characteristic = gattServer.getService(IsppUuids.serviceUuid).getCharacteristic(IsppUuids.controlUuid);
        if(characteristic != null) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(data);
            success = connectedDevice != null && gattServer.notifyCharacteristicChanged(connectedDevice, characteristic, false);
        }
        return success;

    }

    /**
     * Send a content to the remote device.
     *
     * @param request  Stream of bytes to send
     * @param listener Callback to catch the events of the transfer
     * @return  A transfer view of the given request
     */
    public Transfer sendData(ContentSource request, SessionListener listener) {
        Logger.info("Sending data...");
        OutgoingTransfer transfer;


        // When not connected, an OutgoingTransfer with id 0 is built, marked FAILURE with
        // DISCONNECTED, and passed to listener.onFail before it is returned.
        if(!isConnected()) {
            Logger.error("Trying to send data while not connected");
            transfer = new OutgoingTransfer(0, (byte) 0, request);
            transfer.setState(Transfer.TransferState.FAILURE);
            transfer.setFailureReason(TransferError.DISCONNECTED);
            listener.onFail(transfer);
        } else {
            // When connected, the request is cast to OutgoingBuffer and started by the
            // TransferManager, which returns the transfer it tracks.
            transfer = controlChannel.start((OutgoingBuffer)request, listener);
        }
        return transfer;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public boolean isConnecting() {
        return state == ConnectionState.CONNECTING;
    }

    public void setState(ConnectionState state) {
        // No transition is checked; callers may set any state directly.
        this.state = state;
    }

}
