/*
 * Reads positions straight from the platform GPS provider through LocationManager as a GPS sensor.
 * startSensor requires the GPS provider to be enabled; it then registers this listener once, with
 * the sample interval as minimum time and one metre as minimum distance, and dispatches the last
 * known GPS fix at once. Each fix becomes a GPSSensorData passed to sendData. stopSensor removes
 * the listener, pause and resume simply stop and start, and the accuracy flag is only stored and
 * reported.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.util.DebugUtils;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.GPSSensorData;

public class AndroidGPSLocationSensor extends AbstractLocationBasedAndroidSensor implements LocationListener {

    private static final String TAG = AndroidGPSLocationSensor.class.getSimpleName();

    /**
     * System LocationManager obtained in the constructor; it is used for provider checks,
     * registration and the last known location.
     */
    private LocationManager mLocationManager;
    /**
     * Used only for the location-services availability check in requestGPSUpdates.
     */
    private IDeviceStateManager mDeviceStateManager;
    private boolean m_isHighAccuracySampling = true;

    public AndroidGPSLocationSensor(Context context, long sampleIntervalInMillis) {
        super(context, sampleIntervalInMillis);

        // Acquire a reference to the system Location Manager
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        mDeviceStateManager = ClassFactory.getInstance().resolve(IDeviceStateManager.class);
    }

    @Override
    public boolean startSensor() {
        boolean toReturn = true;
        try {

            // check if providers are enabled
            if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // When location services are unavailable this call does nothing, yet the sensor is
                // still marked Started and true is returned.
                requestGPSUpdates();

                TSOLogger.get().d(TAG, "START GPS SENSOR ....");
                m_sensorState = new SensorState(SensorType.GPS, SensorStateType.Started);

            } else {
                TSOLogger.get().e(TAG, "GPS service is disabled in settings");
                m_sensorState = new SensorState(SensorType.GPS, SensorStateType.ERROR, SensorState.ERROR_PLATFORM_DISABLED);
                toReturn = false;
            }

        } catch (Exception e) {
            handleError("Failed to start GPS location sensor", e, SensorState.ERROR_CANT_START);
            toReturn = false;
        }
        return toReturn;
    }

    private void requestGPSUpdates() {
        if(mDeviceStateManager.isLocationServicesAvailable()) {
            if(!m_isHWListenerRegistered) {
                // Minimum time is the sample interval and minimum distance is 1 metre, so the
                // platform may skip fixes while the device stays within a metre.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getSampleIntervalInMillis(), 1, this);
                m_isHWListenerRegistered = true;
            }

            // The last known fix is dispatched on every successful start, even when the listener
            // was already registered, so consumers get a position without waiting for a new fix.
            Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(lastKnownLocation != null) {
                // call event directly to the handler
                dispatchLocation(lastKnownLocation, "Connected to GPS service");
            }
        }
    }

    private void dispatchLocation(Location location, String debugMessage) {
        String locationSummary = DebugUtils.getLocationSummary(location);
        TSOLogger.get().d(debugMessage, locationSummary);

        long toStamp = System.currentTimeMillis();
        LocationData locationData = getLocationDataFromPlatformLocation(toStamp, location);
        // Only the receive time goes into GPSSensorData; the fix's own time is not passed on.
        GPSSensorData gpsSensorData = new GPSSensorData(toStamp, locationData);
        sendData(gpsSensorData);
    }

    @Override
    public boolean stopSensor() {
        boolean toReturn = true;
        try {

            // The listener is removed whenever it is registered, even if location services have
            // become unavailable since; a later start registers it again while they are available.
            if(m_isHWListenerRegistered) {
                mLocationManager.removeUpdates(this);
                m_isHWListenerRegistered = false;
            }

            TSOLogger.get().d(TAG, "STOP GPS SENSOR ....");
            m_sensorState = new SensorState(SensorType.GPS, SensorStateType.Stopped);
        } catch (Exception e) {
            handleError("Failed to stop GPS location sensor", e, SensorState.ERROR_CANT_STOP);
            toReturn = false;
        }
        return toReturn;
    }

    @Override
    public boolean pauseSensor() {
        // Pausing is the same as stopping, so the listener is removed and the state becomes
        // Stopped rather than Paused.
        return stopSensor();
    }

    @Override
    public boolean resumeSensor() {
        // Resuming runs the full start path again, including the provider check and the last-known
        // dispatch, and sets the state to Started.
        return startSensor();
    }

    /****************** LocationListener **********************************/

    @Override
    public void onLocationChanged(Location location) {
        dispatchLocation(location, "Location Updates from GPS");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider enable and disable events are ignored here; a disabled GPS provider is noticed only
     * on the next startSensor.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.GPS;
    }

    @Override
    public void changeSampleRate(long intervalInMillis) {
        // Negative intervals are ignored; a running sensor is stopped and started so the listener
        // is registered again with the new minimum time.
        if (intervalInMillis > -1L) {
            setSampleIntervalInMillis(intervalInMillis);
            if (m_sensorState.getSensorStateType().equals(SensorStateType.Started) || m_sensorState.getSensorStateType().equals(SensorStateType.Resumed)) {
                stopSensor();
                startSensor();
            }
        }
    }

    @Override
    public void onChangeLocationAccuracySample(boolean isHighAccuracySampling) {
        // Only stored for isHighAccuracySampling; it does not change how GPS updates are
        // requested.
        m_isHighAccuracySampling = isHighAccuracySampling;
    }

    @Override
    public boolean isHighAccuracySampling() {
        return m_isHighAccuracySampling;
    }
}
