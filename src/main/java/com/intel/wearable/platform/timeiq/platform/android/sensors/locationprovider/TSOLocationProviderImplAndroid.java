/*
 * Supplies the location framework with the device's last known position on Android. Each call
 * first checks through the device state manager that location services are available. It then
 * reads the passive provider's cached fix and wraps its coordinate, accuracy and fix time into a
 * result with a code. Sensor status data passed to this provider is not used.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.locationprovider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.locationprovider.TSOLocationProviderImplBase;

public class TSOLocationProviderImplAndroid extends TSOLocationProviderImplBase {

    private final static String TAG = TSOLocationProviderImplAndroid.class.getSimpleName();

    private final IPlatformServices m_platformServices;
    private final IDeviceStateManager m_deviceStateManager;

    public TSOLocationProviderImplAndroid() {
        this(ClassFactory.getInstance());
    }

    public TSOLocationProviderImplAndroid(ClassFactory classFactory) {
        this(ClassFactory.getInstance().resolve(IPlatformServices.class),
                ClassFactory.getInstance().resolve(IDeviceStateManager.class));
    }

    /**
     * The other constructors end here, with both collaborators resolved from the class factory.
     * The platform services object must return an Android Context from getContext, because it is
     * cast to one below.
     */
    public TSOLocationProviderImplAndroid(IPlatformServices platformServices,
                                          IDeviceStateManager deviceStateManager)
    {
        this.m_platformServices = platformServices;
        this.m_deviceStateManager = deviceStateManager;
    }

    @Override
    public ResultData<TSOPosition> getPlatformLastKnownLocation() {
        TSOLogger.get().d(TAG, "Get Last known Location");
        TSOPosition result = null;
        // This default outcome stays when services are available but the passive provider is
        // disabled or has no fix: LOCATION_IS_NULL with a null position.
        ResultCode resultCode = ResultCode.LOCATION_IS_NULL;

        // get Location manager
        if(m_deviceStateManager.isLocationServicesAvailable()) {

            LocationManager locationManager =
                    (LocationManager) ((Context) m_platformServices.getContext()).getSystemService(Context.LOCATION_SERVICE);

            // use the passive provider so that the GPS module is not woken up
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                TSOLogger.get().d(TAG, "GLKL - PASSIVE_PROVIDER enabled");
                // getLastKnownLocation returns a cached fix without requesting a new one, and
                // returns null when none exists.
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null)
                {
                    resultCode = ResultCode.SUCCESS;
                    // Accuracy is the fix's reported radius in meters and the timestamp is its UTC
                    // time in milliseconds, both passed through unchanged.
                    result = new TSOPosition(new TSOCoordinate(location.getLatitude(), location.getLongitude()),
                                             location.getAccuracy(), location.getTime());
                    TSOLogger.get().d(TAG, "GLKL - " + result.getCoordinate() + " acc: " + result.getAccuracy() +
                                           ", time: " + PlacesTimeFormatUtil.convertTimeStampToDateString(result.getTimeStamp()));
                }
            }
        }
        else {
            // Disabled location services get their own code, so callers can tell them apart from a
            // missing fix.
            resultCode = ResultCode.LOCATION_SERVICE_UNAVAILABLE;
        }
        return new ResultData<>(resultCode, result);
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData baseSensorStatusData) {
        // status sensor data is ignored
    }
}
