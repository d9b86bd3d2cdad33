/*
 * Sets up the engine's sensors for testing without hardware by creating one test sensor per sensor
 * type. Most intervals are read from the current policy at the moment of the call. USER_INPUT and
 * DEVICE_STATE get a fixed 0. The sensors are appended to the inherited available-sensor list, so
 * m_resourceManager must be set before this runs.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

public class SensorsEnginePlatformImplTest extends ASensorsEnginePlatformAPI{

    @Override
    public void initPlatformSensors(){
        // The policy is read once. Each sensor keeps the interval it had at this call until
        // changeSampleRate or setSampleIntervalInMillis is called on it.
        SDKPolicy currentPolicy = m_resourceManager.getCurrentPolicy();

        AbstractHWSensor wifiSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.WIFI), SensorType.WIFI);
        // FUSED and GPS use the location-aware variant so they can answer isHighAccuracySampling.
        AbstractHWSensor fusedSensor = new AbstractHWTestLocationSensor(currentPolicy.getSampleInterval(SensorType.FUSED), SensorType.FUSED);
        AbstractHWSensor gpsSensor = new AbstractHWTestLocationSensor(currentPolicy.getSampleInterval(SensorType.GPS), SensorType.GPS);
        AbstractHWSensor activitySensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.ACTIVITY), SensorType.ACTIVITY);
        AbstractHWSensor bluetoothSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.BLUETOOTH), SensorType.BLUETOOTH);
        AbstractHWSensor batterySensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.BATTERY), SensorType.BATTERY);
        // 0 is not -1, so this sensor does not count as having no sample interval.
        AbstractHWSensor userInputSensor = new AbstractHWTestSensor(0, SensorType.USER_INPUT);
        // DEVICE_STATE also uses the location-aware variant, with a fixed interval of 0.
        AbstractHWSensor deviceStateSensor = new AbstractHWTestLocationSensor(0, SensorType.DEVICE_STATE);
        AbstractHWSensor networkSensor = new AbstractHWTestSensor(currentPolicy.getSampleInterval(SensorType.NETWORK), SensorType.NETWORK);

        // Sensors are added in this order, so the list ends up in this order as well.
        m_availablePlatformSensors.add(wifiSensor);
        m_availablePlatformSensors.add(fusedSensor);
        m_availablePlatformSensors.add(gpsSensor);
        m_availablePlatformSensors.add(activitySensor);
        m_availablePlatformSensors.add(bluetoothSensor);
        m_availablePlatformSensors.add(batterySensor);
        m_availablePlatformSensors.add(userInputSensor);
        m_availablePlatformSensors.add(deviceStateSensor);
        m_availablePlatformSensors.add(networkSensor);
    }
}
