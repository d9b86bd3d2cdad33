package com.intel.wearable.platform.timeiq.platform.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.IDeviceStateManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidGPSLocationSensor;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.GPSSensorData;
import com.intel.wearable.platform.timeiq.sensors.devicestatemanager.DeviceStateManagerMock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidGPSLocationSensorTest {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A sensor started with GPS on, its fixes collected into received. */
    private static AndroidGPSLocationSensor startedSensor(Application app, List<BaseSensorData> received) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AndroidGPSLocationSensor sensor = new AndroidGPSLocationSensor(app, 60000);
        sensor.registerListener(PlatformTestSetup.collectInto(received));
        assertTrue(sensor.startSensor());
        return sensor;
    }

    @Test
    public void gpsFixesReachTheSensorsListenerWhileStarted() {
        Application app = PlatformTestSetup.init(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ClassFactory.getInstance().register(IDeviceStateManager.class, DeviceStateManagerMock.class);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final List<BaseSensorData> received = new ArrayList<>();
        AndroidGPSLocationSensor sensor = startedSensor(app, received);
        shadowOf(locationManager).simulateLocation(fix(32.1, 34.8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(32.1, ((GPSSensorData) received.get(0)).getLocationData().getLatitude(), 1e-9);

        assertTrue(sensor.stopSensor());
        shadowOf(locationManager).simulateLocation(fix(32.2, 34.9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void pauseStopsGpsFixesAlsoWhenLocationServicesWentAway() {
        Application app = PlatformTestSetup.init(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceStateManagerMock device = new DeviceStateManagerMock();
        ClassFactory.getInstance().register(IDeviceStateManager.class, device);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final List<BaseSensorData> received = new ArrayList<>();
        AndroidGPSLocationSensor sensor = startedSensor(app, received);
        device.m_locationServicesStateInfo.setLocationServicesAvailable(false);
        assertTrue(sensor.pauseSensor());
        shadowOf(locationManager).simulateLocation(fix(32.1, 34.8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());

        // Once location services are back, resuming brings the fixes back.
        device.m_locationServicesStateInfo.setLocationServicesAvailable(true);
        assertTrue(sensor.resumeSensor());
        shadowOf(locationManager).simulateLocation(fix(32.2, 34.9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32.2, ((GPSSensorData) received.get(received.size() - 1)).getLocationData().getLatitude(), 1e-9);
    }
}
