/*
 * Reports network connectivity and time zone changes as DeviceStateSensorData samples, and reports
 * location-services status once per start. startSensor registers a receiver for connectivity and
 * time-zone broadcasts and sends an initial network sample and an initial time zone sample. It
 * then starts a thread with its own Looper that sends a GPS-provider status and keeps looping
 * until stopSensor or a later start quits it. m_recentDeviceStateSensorData holds the latest
 * network and time zone states from both the initial reads and the receiver, and getRecentSample
 * returns it. Pause calls stop; resume calls start and then marks the state Resumed.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.platform.android.common.system.AndroidLocationProviderChangeReceiver;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.NetworkState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.TimeZoneState;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationServicesStatus;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.ILocationAwareSensor;

public class AndroidDeviceStateSensor extends AbstractAndroidSensor implements ILocationAwareSensor {
    public static final boolean DEBUG = true;
    public static final String TAG = AndroidDeviceStateSensor.class.getSimpleName();
    /**
     * Starts as true and changes only through onChangeLocationAccuracySample.
     */
    private boolean m_isHighAccuracySampling = true;
    private IntentFilter m_stateIntentFilter;
    private stateListener m_stateListener;
    private ConnectivityManager m_connectivityManager;
    private LocationManager m_locationManager;
    /**
     * Looper of the helper thread that startSensor creates; that thread assigns it, and stopSensor
     * or a repeated startSensor quits it and clears it.
     */
    private Looper m_looper;
    private IDeviceStateManager m_deviceStateManager;
    /**
     * Combined latest state; each update replaces only its network part or only its time zone part
     * and keeps the other.
     */
    private DeviceStateSensorData m_recentDeviceStateSensorData;
    private ITSOTimeUtil m_timeUtil;
    private Object allNetworksFromAndroid;

    public AndroidDeviceStateSensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);

        m_stateListener = new stateListener();
        m_stateIntentFilter = new IntentFilter();
        // The filter is built once here and reused for every registration; the second action is
        // the platform's time-zone-changed broadcast.
        m_stateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_stateIntentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        m_connectivityManager = (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        m_timeUtil =  ClassFactory.getInstance().resolve(ITSOTimeUtil.class);
        m_deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
        // Starts as an empty sample, so getRecentSample returns an object even before the first
        // start.
        m_recentDeviceStateSensorData = new DeviceStateSensorData();
    }

    private void registerStateListener() {
        // The m_isHWListenerRegistered flag stops a second registration when start runs twice, for
        // example through resumeSensor.
        if (!m_isHWListenerRegistered) {
            m_context.registerReceiver(m_stateListener, m_stateIntentFilter);
            m_isHWListenerRegistered = true;
            TSOLogger.get().d(TAG, " Registered stateListener");
        }
    }

    private void getInitialNetworkUpdate() {
        // Builds a full network sample, copies only its network state into the recent sample, then
        // sends the whole sample.
        DeviceStateSensorData mockDeviceStateSensorData = processNetworkInfo(System.currentTimeMillis());
        m_recentDeviceStateSensorData.setNetworkState(mockDeviceStateSensorData.getNetworkState());
        TSOLogger.get().d(TAG,"getInitialNetworkUpdate()");
        sendData(mockDeviceStateSensorData);
    }

    private void unRegisterStateListener() {
        if (m_isHWListenerRegistered) {
            TSOLogger.get().d(TAG, "UN-Registered stateListener");
            m_context.unregisterReceiver(m_stateListener);
            m_isHWListenerRegistered = false;
        }
    }

    @Override
    public boolean startSensor() {

        try {
            // Registration happens before the initial reads, so a change that arrives just after
            // them is still delivered by the receiver.
            registerStateListener();

            TSOLogger.get().d(TAG,"START DEVICE STATE SENSOR ....");
            m_sensorState = new SensorState(SensorType.DEVICE_STATE ,SensorStateType.Started);
            getInitialNetworkUpdate();
            getInitialTimeZone();
            AndroidLocationProviderChangeReceiver.verifyLocationServicesStatus(m_context,
                    ClassFactory.getInstance().resolve(IInternalMessageEngine.class));

            // A looper left over from an earlier start is quit before a new helper thread is
            // created, so its thread stops looping.
            if (m_looper != null) {
                TSOLogger.get().e(TAG, "startSensor called to a running sensor...looper still running!");
                //Stop the looper if it's still running
                m_looper.quit();
                m_looper = null;
            }
            // The thread prepares a Looper, stores it in m_looper, sends one
            // LocationServicesStatus and then blocks in Looper.loop until quit; m_looper is
            // assigned on that thread, not before start() returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        m_looper = Looper.myLooper();
                        // Only the GPS provider is checked, and the status is tagged with
                        // SensorType.FUSED.
                        boolean locationServicesStatus = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        LocationServicesStatus locServiceBaseSensorData = new LocationServicesStatus(SensorType.FUSED
                                , System.currentTimeMillis(), locationServicesStatus);
                        sendStatusData(locServiceBaseSensorData);
                        Looper.loop();
                    } catch (Exception e) {
                        // Failures on the helper thread are only logged here; startSensor has
                        // already returned true by then.
                        TSOLogger.get().e(TAG, "Failed to append object to storage", e);
                    }
                }
            }).start();
            // Returns true once the thread is launched, whatever the thread later does.
            return true;
        } catch (Exception e) {
            // Any exception from registration or the initial reads is passed to handleError with
            // ERROR_CANT_START, and the method returns false.
            handleError("Failed to start Network Sensor", e, SensorState.ERROR_CANT_START);
        }
        return false;
    }

    @Override
    public boolean stopSensor() {
        try {
            TSOLogger.get().d(TAG,"STOP DEVICE STATE SENSOR ....");
            // Unregisters first so no more broadcasts arrive, then quits the helper looper, then
            // records Stopped.
            unRegisterStateListener();

            if (m_looper != null) {
                m_looper.quit();
                m_looper = null;
            }

            m_sensorState = new SensorState(SensorType.DEVICE_STATE ,SensorStateType.Stopped);
            return true;
        } catch (Exception e) {
            handleError("Failed to unregister Network HW listener", e, SensorState.ERROR_CANT_STOP);
        }
        return false;
    }

    @Override
    public SensorType getSensorType() {

        return SensorType.DEVICE_STATE;
    }

    /**
     * Left empty because every sample here comes from broadcasts or start, not from a sampling
     * interval.
     */
    @Override
    public void changeSampleRate(long sampleRate) {
    }

    @Override
    public boolean pauseSensor() {
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        // The result of startSensor is not checked, so the state becomes Resumed even when
        // startSensor returned false after handling its own error.
        try {
            startSensor();
            m_sensorState = new SensorState(SensorType.DEVICE_STATE ,SensorStateType.Resumed);
            return true;
        } catch (Exception e) {
            handleError("Failed to unregister Network HW listener", e, SensorState.ERROR_CANT_RESUME);
        }
        return false;
    }

    private DeviceStateSensorData processNetworkInfo(long timeStamp) {

        // Formats the timestamp with the TRIMMED format and replaces spaces with commas, to serve
        // as the log line prefix.
        String timeStampString = PlacesTimeFormatUtil.convertTimeStampToDateString(timeStamp,
                        DateFormatType.TRIMMED).replace(" ", ",");

        // A null result means there is no active network and gives DISCONNECTED; otherwise the
        // network type and roaming flag choose one of four states.
        NetworkInfo activeInfo = m_connectivityManager.getActiveNetworkInfo();
        StringBuilder sb = new StringBuilder(timeStampString+" Network info: ");

        NetworkState connectionStatus;
        if (activeInfo != null) {
            sb.append(extractNetworkSummary(activeInfo));
            boolean isRoaming = activeInfo.isRoaming();
            // The split is Wi-Fi versus any other type, each divided by roaming; for example, an
            // active mobile network while roaming gives CONNECTED_ROAMING_NON_WIFI.
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (isRoaming)
                    connectionStatus = NetworkState.CONNECTED_ROAMING_WIFI;
                else
                    connectionStatus = NetworkState.CONNECTED_WIFI;
            } else {
                if (isRoaming)
                    connectionStatus = NetworkState.CONNECTED_ROAMING_NON_WIFI;
                else
                    connectionStatus = NetworkState.CONNECTED_NON_WIFI;
            }
        } else {
            sb.append(" NULL NETWORK");
            connectionStatus = NetworkState.DISCONNECTED;
        }
        DeviceStateSensorData deviceStateSensorData = new DeviceStateSensorData(timeStamp, connectionStatus);
        // The metered flag is only logged; the sample carries just the timestamp and connection
        // status.
        sb.append(m_connectivityManager.isActiveNetworkMetered()? "Metered Network" : "Non-Metered Network");
        TSOLogger.get().d(TAG, sb.toString());
        return deviceStateSensorData;
    }

    /**
     * Joins the NetworkInfo fields as "name: value, " pairs for the debug log; nothing here
     * affects the sample.
     */
    private String extractNetworkSummary(NetworkInfo activeInfo) {
        String extraInfo = "extraInfo: " + activeInfo.getExtraInfo() + ", ";
        String type = "type: " + activeInfo.getType() + ", ";
        String typeName = "typeName: " + activeInfo.getTypeName() + ", ";
        String subtypeName = "subtypeName: " + activeInfo.getSubtypeName() + ", ";
        String subtype = "subtype: " + activeInfo.getSubtype() + ", ";

        String state = "NetworkInfo.State: " + activeInfo.getState() + ", ";
        String detailedState = "NetworkInfo.DetailedState: " + activeInfo.getDetailedState() + ", ";
        String roaming = "roaming: " + activeInfo.isRoaming() + ", ";
        String connected = "connected: " + activeInfo.isConnected() + ", ";
        String available = "available: " + activeInfo.isAvailable() + ", ";
        String connectedOrConnecting = "connectedOrConnecting: " + activeInfo.isConnectedOrConnecting() + ", ";
        String failover = "failover: " + activeInfo.isFailover() + ", ";
        String reason = "reason: " + activeInfo.getReason() + ", ";
        return extraInfo + type + typeName + subtypeName + subtype + state + detailedState + roaming + connected + available + connectedOrConnecting + failover + reason;
    }

    /**
     * An inner class, so it reads the outer sensor's connectivity manager and recent-sample field
     * directly.
     */
    class stateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One timestamp, taken when the broadcast is handled, is used for whichever sample
            // this broadcast produces.
            long timeTick = System.currentTimeMillis();

            String actionString = intent.getAction();

            DeviceStateSensorData deviceStateSensorData = null;

            if(actionString.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                deviceStateSensorData = processNetworkInfo(timeTick);
                m_recentDeviceStateSensorData.setNetworkState(deviceStateSensorData.getNetworkState());
            }
            else if(actionString.equals("android.intent.action.TIMEZONE_CHANGED")) {
                // If the broadcast has no "time-zone" extra, no sample is sent and the recent time
                // zone stays as it was.
                String tzID = intent.getStringExtra(AndroidDeviceStateSensor.EXTRA_TIME_ZONE);
                if(tzID!=null) {
                    TimeZoneState timeZoneState = new TimeZoneState(tzID);
                    deviceStateSensorData = new DeviceStateSensorData(timeTick, timeZoneState);
                    m_recentDeviceStateSensorData.setTimeZoneState(timeZoneState);
                }
            }

            // Other actions and a missing time zone ID leave this null, so nothing is sent.
            if(deviceStateSensorData!=null) {
                TSOLogger.get().d(TAG, "onReceive() - Action:" + actionString);
                sendData(deviceStateSensorData);
            }
        }
    }

    @Override
    public void onChangeLocationAccuracySample(boolean m_isHighAccuracySampling) {
        if (DEBUG) {
            TSOLogger.get().d(TAG,"Got update on GPS availability: " + (m_isHighAccuracySampling ? " AVAILABLE" : " LOST" ));
        }
        this.m_isHighAccuracySampling = m_isHighAccuracySampling;
    }

    @Override
    public boolean isHighAccuracySampling() {
        return m_isHighAccuracySampling;
    }

    @Override
    public BaseSensorData getRecentSample() {

        // Returns the same instance every time; later broadcasts and starts keep changing it in
        // place.
        return m_recentDeviceStateSensorData;
    }

    public void getInitialTimeZone(){
        String timeZoneId = m_timeUtil.getTimeZoneId();
        // The time comes from m_timeUtil, while network samples use System.currentTimeMillis.
        long timeTick = m_timeUtil.getCurrentTimeMillis();
        // A null time zone ID sends no sample and leaves the recent time zone state unchanged.
        if(timeZoneId!=null) {
            DeviceStateSensorData deviceStateSensorData = new DeviceStateSensorData(timeTick, new TimeZoneState(timeZoneId));
            m_recentDeviceStateSensorData.setTimeZoneState(deviceStateSensorData.getTimeZoneState());
            TSOLogger.get().d(TAG, "getInitialTimeZone()");
            sendData(deviceStateSensorData);
        }
    }

    /**
     * Intent extra key from which the receiver reads the new time zone ID.
     */
    public static final String EXTRA_TIME_ZONE = "time-zone";

}
