/*
 * Wraps the fused location provider, reached through a GoogleApiClient, as a FUSED sensor.
 * startSensor connects the client when location permission is granted, and onConnected applies the
 * request settings and registers for updates once; the m_isHWListenerRegistered flag guards that
 * registration. Each fix goes through dispatchLocation into a FuseSensorData passed to sendData.
 * Stop and pause disconnect the client, which also removes the update request. A change of sample
 * interval, or a switch between high-accuracy and balanced priority from
 * onChangeLocationAccuracySample, restarts the connection while m_sensorState is Started or
 * Resumed.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.permissions.PermissionType;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.util.DebugUtils;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationServicesStatus;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;

public class AndroidFuseAPILocationSensor extends AbstractLocationBasedAndroidSensor implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    private static final String TAG = AndroidFuseAPILocationSensor.class.getSimpleName();

    private LocationRequest m_locationRequest;
    /**
     * Starts at high accuracy and changes only in onChangeLocationAccuracySample, which moves it
     * between PRIORITY_HIGH_ACCURACY and PRIORITY_BALANCED_POWER_ACCURACY.
     */
    private int m_currentRequestPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Resolved when the field is initialised, before the constructor body runs; start, stop,
     * resume and onConnected all check location permission through it.
     */
    private IDeviceStateManager m_deviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);

    /**************************** Constructor **************************/
    public AndroidFuseAPILocationSensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);
        // The client reports back to this object through onConnected, onConnectionSuspended and
        // onConnectionFailed; it is only built here and is not connected until startSensor or
        // resumeSensor.
        m_googleApiLocationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // The request keeps its default priority and interval until setLocationRequestParams runs,
        // either from onConnected or from restartSensor.
        m_locationRequest = LocationRequest.create();
        m_buildPrefs = ClassFactory.getInstance().resolve(IBuildPrefs.class);
    }

    private final IBuildPrefs m_buildPrefs;
    /**
     * Mirrors the last value passed to onChangeLocationAccuracySample and is returned by
     * isHighAccuracySampling; the request priority is tracked separately in
     * m_currentRequestPriority.
     */
    private boolean m_isHighAccuracySampling = true;

    private GoogleApiClient m_googleApiLocationClient;

    /**************************** Private methods **************************/

    private void setLocationRequestParams() {
        m_locationRequest.setPriority(m_currentRequestPriority);
        // Interval and fastest interval get the same value, so updates are asked for at the
        // sensor's sample interval and no faster.
        m_locationRequest.setInterval(getSampleIntervalInMillis());
        m_locationRequest.setFastestInterval(getSampleIntervalInMillis());
        TSOLogger.get().d(TAG, "setLocationRequestParams regular");
    }

    /**************************** Public methods **************************/
    @Override
    public boolean startSensor() {
        // The connection completes asynchronously, so the Started state is set before onConnected
        // has registered for updates; without permission the state becomes NotInitiated and true
        // is still returned.
        boolean toReturn = true;
        try {
            if (m_deviceStateManager.isPermissionGranted(PermissionType.LOCATION)) {
                // Skipping connect while already connected or connecting keeps repeated starts
                // from issuing a second connect.
                if (!(m_googleApiLocationClient.isConnected() || m_googleApiLocationClient.isConnecting())) {
                    TSOLogger.get().d(TAG, "START FUSE SENSOR ....");
                    m_googleApiLocationClient.connect();
                }
                m_sensorState = new SensorState(SensorType.FUSED, SensorStateType.Started);
            }
            else {
                m_sensorState = new SensorState(SensorType.FUSED, SensorStateType.NotInitiated);
            }
        }
        catch (Exception e) {
            handleError("Failed to connect to fuse location", e, SensorState.ERROR_CANT_START);
            toReturn = false;
        }
        return toReturn;
    }

    @Override
    public boolean stopSensor() {
        // Without location permission nothing is disconnected, the state is left as it was and
        // false is returned.
        boolean result = false;
        try {
            if (m_deviceStateManager.isPermissionGranted(PermissionType.LOCATION)) {
                TSOLogger.get().d(TAG, "STOP FUSE SENSOR ....");
                disconnect();
                m_sensorState = new SensorState(SensorType.FUSED, SensorStateType.Stopped);
                result = true;
            }
        }
        catch (Exception e) {
            handleError("Failed to stop fuse location sensor", e, SensorState.ERROR_CANT_STOP);
        }
        return result;
    }

    @Override
    public boolean pauseSensor() {
        boolean result = true;
        try {
            // Unlike stopSensor, pausing disconnects without checking location permission first.
            disconnect();
            m_sensorState = new SensorState(SensorType.FUSED, SensorStateType.Paused);
        }
        catch (Exception e) {
            handleError("Failed to pause fuse location sensor", e, SensorState.ERROR_CANT_PAUSE);
            result = false;
        }

        return result;
    }

    @Override
    public boolean resumeSensor() {

        boolean result = true;
        try {
            if (m_deviceStateManager.isPermissionGranted(PermissionType.LOCATION)) {
                // A connected client that has no update request yet is registered directly; in the
                // other cases connect() is called and registration is left to onConnected.
                if (m_googleApiLocationClient.isConnected() && !m_isHWListenerRegistered) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiLocationClient, m_locationRequest, this);
                    m_isHWListenerRegistered = true;
                }
                else {
                    m_googleApiLocationClient.connect();
                }
                m_sensorState = new SensorState(SensorType.FUSED, SensorStateType.Resumed);
            }
            else {
                // Missing permission returns false and leaves m_sensorState unchanged.
                result = false;
            }
        }
        catch (Exception e) {
            handleError("Failed to resume fuse location sensor", e, SensorState.ERROR_CANT_RESUME);
            result = false;
        }
        return result;
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.FUSED;
    }

    @Override
    public void changeSampleRate(long intervalInMillis) {
        TSOLogger.get().d(TAG, "CHANGE FUSE SENSOR SAMPLE INTERVAL to " + intervalInMillis);
        // Negative intervals are ignored and zero is accepted; the new interval is stored even
        // when no restart follows.
        if (intervalInMillis > -1L && m_locationRequest != null) {
            setSampleIntervalInMillis(intervalInMillis);
            // In any other state only the stored interval changes, and setLocationRequestParams
            // reads it on the next onConnected.
            if (m_sensorState.getSensorStateType().equals(SensorStateType.Started) || m_sensorState.getSensorStateType().equals(SensorStateType.Resumed)) {
                restartSensor();
            }
        }
    }

    /**
     * Settings are applied first, then stopSensor disconnects and startSensor reconnects, so
     * onConnected registers again with the new interval and priority. The method is synchronized
     * so a sample-rate change and an accuracy change cannot interleave their stop and start.
     */
    private synchronized void restartSensor() {
        TSOLogger.get().d(TAG, "FUSE RESTART SERVER , intervalInMillis " + m_sampleIntervalInMillis + ", priority " + m_currentRequestPriority);
        setLocationRequestParams();
        stopSensor();
        startSensor();
    }

    private void disconnect() {
        // Updates are removed only when there is a live connection with a registered request; the
        // flag is cleared either way so the next onConnected registers again.
        if (m_googleApiLocationClient.isConnected() && m_isHWListenerRegistered) {
            TSOLogger.get().d(TAG, "REMOVE FROM UPDATES");
            LocationServices.FusedLocationApi.removeLocationUpdates(m_googleApiLocationClient, this);
        }
        m_googleApiLocationClient.disconnect();
        m_isHWListenerRegistered = false;
    }

    /****************** ConnectionCallbacks **********************************/

    @Override
    public void onConnected(Bundle connectionHint) {
        // Without permission onConnected neither registers nor changes the state.
        if (m_deviceStateManager.isPermissionGranted(PermissionType.LOCATION)) {
            if (!m_isHWListenerRegistered) {
                setLocationRequestParams();
                LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiLocationClient, m_locationRequest, this);
                m_isHWListenerRegistered = true;
            }
            m_sensorState = new SensorState(SensorType.FUSED, SensorStateType.Started);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        if (cause == CAUSE_NETWORK_LOST)
            TSOLogger.get().e(TAG, getSensorType() + " SENSOR SUSPENDED - NETWORK LOST");
        else if (cause == CAUSE_SERVICE_DISCONNECTED)
            TSOLogger.get().w(TAG, getSensorType() + " SENSOR SUSPENDED - SERVICE DISCONNECTED");
        else
            TSOLogger.get().e(TAG, getSensorType() + " SENSOR SUSPENDED - UNKNOWN");
        // Every cause ends in Suspended, which is neither Started nor Resumed, so sample-rate and
        // accuracy changes made after this do not restart the sensor.
        m_sensorState = new SensorState(getSensorType(), SensorStateType.Suspended);
    }

    /****************** LocationListener **********************************/

    @Override
    public void onLocationChanged(Location location) {
        // This single method serves both the platform and the Play services LocationListener
        // interfaces, which declare the same signature.
        dispatchLocation(location, "Location Updates from Fuse");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        TSOLogger.get().d(TAG, "Got providerEnabled message for: " + provider);
        onProviderActivationChange(provider, true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        TSOLogger.get().d(TAG, "Got providerDisabled message for: " + provider);
        onProviderActivationChange(provider, false);
    }

    /**
     * Only GPS_PROVIDER produces a status: for example, disabling GPS sends a FUSED
     * LocationServicesStatus with false, while a change to any other provider is ignored.
     */
    private void onProviderActivationChange(String provider, boolean newValue) {
        LocationServicesStatus locationServicesStatus = null;
        switch (provider) {
            case LocationManager.GPS_PROVIDER:
                locationServicesStatus = new LocationServicesStatus(SensorType.FUSED,
                        System.currentTimeMillis(), newValue);
                break;
            default:
                break;
        }

        if (locationServicesStatus != null) {
            sendStatusData(locationServicesStatus);
        }
    }

    private void dispatchLocation(Location location, String debugMessage) {
        String locationSummary = DebugUtils.getLocationSummary(location);
        // The log line is prefixed with the current request priority so fixes can be matched to
        // the accuracy mode they were taken in.
        String logMessage = m_currentRequestPriority + " "+ locationSummary;
        TSOLogger.get().d(debugMessage, logMessage);

        long toStamp = System.currentTimeMillis();
        LocationData locationData = getLocationDataFromPlatformLocation(toStamp, location);
        // Two times are kept: toStamp is when the fix reached this sensor, and location.getTime()
        // is the time of the fix itself.
        FuseSensorData fuseSensorData = new FuseSensorData(toStamp, locationData, location.getTime());
        sendData(fuseSensorData);
    }

    /****************** ConnectionListener **********************************/
    /*
    * Called when there is a problem in connecting to location APIs, maybe no network or no Google Play.
    * */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        TSOLogger.get().e(TAG, "FUSE SENSOR CONNECTION FAILED, err: " + result.getErrorCode() + ", resolution: "
                + result.getResolution());
        // The state becomes ERROR, and since no exception was thrown a new one is built to pass to
        // handleError.
        m_sensorState = new SensorState(getSensorType(), SensorStateType.ERROR);
        Exception e = new Exception();
        handleError("Failed to connect to fuse location", e, SensorState.ERROR_CANT_START);
    }

    @Override
    public void onChangeLocationAccuracySample(boolean isHighAccuracySampling) {
        TSOLogger.get().d(TAG, "Got update on GPS availability: " + (isHighAccuracySampling ? " AVAILABLE" : " LOST"));
        // Trace: priority HIGH and false moves to BALANCED; BALANCED and true moves back to HIGH;
        // HIGH and true, or BALANCED and false, leaves the priority unchanged, so no restart
        // happens.
        int previousPriority = m_currentRequestPriority;

        // go back to HIGH ACCURACY sensing
        if(isHighAccuracySampling && m_currentRequestPriority != LocationRequest.PRIORITY_HIGH_ACCURACY) {
            m_currentRequestPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        }

        // if we lost high accuracy sampling and we are in high accuracy mode - go to low accuracy
        if(!isHighAccuracySampling && m_currentRequestPriority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            m_currentRequestPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }

        m_isHighAccuracySampling = isHighAccuracySampling;
        // Only a running sensor whose priority changed is restarted. Otherwise the new priority is
        // applied by setLocationRequestParams on the next onConnected.
        if (m_currentRequestPriority != previousPriority && (m_sensorState.getSensorStateType().equals(SensorStateType.Started) || m_sensorState.getSensorStateType().equals(SensorStateType.Resumed))) {
            restartSensor();
        }
    }

    @Override
    public boolean isHighAccuracySampling() {
        return m_isHighAccuracySampling;
    }
}
