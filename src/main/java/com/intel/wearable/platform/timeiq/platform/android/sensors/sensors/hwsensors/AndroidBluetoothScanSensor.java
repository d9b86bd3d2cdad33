/*
 * Listens for Bluetooth ACL connect and disconnect broadcasts while started and turns each one
 * into a BluetoothDeviceSensorData sample passed to sendData. startSensor first checks that a
 * default adapter exists and is enabled, storing an error SensorState and returning false if
 * either check fails; otherwise it registers the receiver. stopSensor unregisters the receiver.
 * The m_bIsRegistered flag makes repeated start or stop calls do nothing, and pause and resume
 * simply call stop and start.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.intel.wearable.platform.timeiq.common.externallibs.IJSONUtils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceInfo;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.DeviceConnectionState;

import java.util.Vector;

/**
 * Reports ACL connect and disconnect events of Bluetooth devices.
 */
public class AndroidBluetoothScanSensor extends AbstractAndroidSensor {

    private static final String TAG = AndroidBluetoothScanSensor.class.getSimpleName();

    private final IJSONUtils m_JSONUtils;

    /**
     * Set to null on every start and handed unchanged to each sample the receiver builds.
     */
    private Vector<BluetoothDeviceInfo> m_pairedDevices;

    public AndroidBluetoothScanSensor(Context context, long sampleInterval, IJSONUtils jsonUtils) {
        super(context, sampleInterval);
        this.m_JSONUtils = jsonUtils;
    }

    public AndroidBluetoothScanSensor(Context context, long sampleInterval) {
        // Resolves the JSON helper from the ClassFactory singleton, so that container must be set
        // up before this constructor runs.
        this(context, sampleInterval, ClassFactory.getInstance().resolve(IJSONUtils.class));
    }

    private BluetoothAdapter m_bluetoothAdapter;

    /**
     * Guards registration so a second start does not register twice and a stop does not unregister
     * a receiver that is not registered, which Android rejects with an IllegalArgumentException.
     */
    private boolean m_bIsRegistered = false;

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            BluetoothClass bluetoothClass;
            BluetoothDevice remoteDevice = null;

            // For any action other than the two ACL ones, remoteDevice stays null and no sample is
            // sent, so UNKNOWN never reaches a sample.
            DeviceConnectionState connectionState = DeviceConnectionState.UNKNOWN;
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                connectionState = DeviceConnectionState.CONNECTED;
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                connectionState = DeviceConnectionState.DISCONNECTED;
            }
            if (remoteDevice != null) {
                bluetoothClass =remoteDevice.getBluetoothClass();
                // Devices without a Bluetooth class are dropped, since the sample needs both the
                // full device class and the major class.
                if(bluetoothClass != null) {
                    TSOLogger.get().d(TAG,remoteDevice.getName() + "\n" + remoteDevice.getAddress());

                    BluetoothDeviceInfo btdevice = new BluetoothDeviceInfo(remoteDevice.getName(), connectionState ,
                            remoteDevice.getAddress(), bluetoothClass.getDeviceClass(),
							bluetoothClass.getMajorDeviceClass());

                    // The timestamp is the wall-clock time at which the broadcast was handled, not
                    // the time of the connection itself.
                    BluetoothDeviceSensorData btVec = new BluetoothDeviceSensorData(System.currentTimeMillis(), btdevice, m_pairedDevices);
                    sendData(btVec);
                }
            }
        }
    };

    @Override
    public boolean startSensor() {
        m_pairedDevices = null;
        // A start while already registered skips all checks and still returns true.
        if (!m_bIsRegistered) {
            if (!isBluetoothSupported()) {
                TSOLogger.get().e(TAG, "Bluetooth not supported!");
                m_sensorState = new SensorState(getSensorType(),SensorStateType.ERROR,
                        SensorState.ERROR_PLATFORM_DISABLED);
                return false;
            }
            // Cannot be null here, because isBluetoothSupported has just checked the same default
            // adapter.
            m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // A disabled adapter leaves the receiver unregistered, so a later start runs every
            // check again.
            if (!m_bluetoothAdapter.isEnabled()) {
                TSOLogger.get().w(TAG, "Bluetooth not enabled");
                m_sensorState = new SensorState(getSensorType(),SensorStateType.ERROR,
                        SensorState.ERROR_CANT_START);
                return false;
            }
            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED) ;

            m_context.registerReceiver(m_receiver, filter);
            TSOLogger.get().d(TAG,"START BLUETOOTH SENSOR ....");
            m_sensorState = new SensorState(SensorType.BLUETOOTH ,SensorStateType.Started);
            m_bIsRegistered=true;
        }

        return true;
    }

    @Override
    public boolean stopSensor() {
        if (m_bIsRegistered) {
            m_context.unregisterReceiver(m_receiver);
            m_sensorState = new SensorState(SensorType.BLUETOOTH ,SensorStateType.Stopped);
            TSOLogger.get().d(TAG,"STOP BLUETOOTH SENSOR ....");
            m_bIsRegistered = false;
        }
        // Always returns true, whether or not the receiver was registered.
        return true;
    }

    @Override
    public boolean pauseSensor() {
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        return startSensor();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.BLUETOOTH;
    }

    boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    @Override
    public void changeSampleRate(long sampleRate) {

        // Values of -1 and below are ignored; zero and every positive value are applied, for
        // example 0 sets a zero interval.
        if (sampleRate > -1) {
            setSampleIntervalInMillis(sampleRate);
        }

    }
}
