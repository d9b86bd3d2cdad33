/*
 * Builds the Android set of platform sensors for the sensors engine. init must run first, because
 * it stores the context that every sensor is built with. initPlatformSensors then reads the
 * current policy from the inherited resource manager. It creates nine hardware sensor wrappers,
 * each with that context and its type's sample interval from the policy, and appends them to the
 * inherited list of available sensors.
 */
package com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.engine;

import android.content.Context;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidActivityAPISensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidBatteryLevelAndChargingStateSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidBluetoothScanSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidDeviceStateSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidFuseAPILocationSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidNetworkConsumptionSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidStepDetectorSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidUserInputSensor;
import com.intel.wearable.platform.timeiq.platform.android.sensors.sensors.hwsensors.AndroidWifiScanSensor;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorsEnginePlatformAPI;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

public class AndroidSensorsEnginePlatformImpl extends ASensorsEnginePlatformAPI {

    /**
     * This field is static, so an init call on any instance replaces the context seen by every
     * instance. Until init runs, it is null.
     */
    private static Context m_context;

    @Override
    public void init(Object context){
        m_context = (Context)context;
    }

    @Override
    public void initPlatformSensors() {
        // The policy is read once here, so the intervals used are those in force at this call.
        // Later policy changes are not applied by this method.
        SDKPolicy policy = m_resourceManager.getCurrentPolicy();

        AndroidWifiScanSensor wifi = new AndroidWifiScanSensor(m_context, policy.getSampleInterval(SensorType.WIFI));
        AndroidFuseAPILocationSensor fused = new AndroidFuseAPILocationSensor(m_context, policy.getSampleInterval(SensorType.FUSED));
        AndroidActivityAPISensor activity = new AndroidActivityAPISensor(m_context, policy.getSampleInterval(SensorType.ACTIVITY));
        AndroidBluetoothScanSensor bluetooth = new AndroidBluetoothScanSensor(m_context, policy.getSampleInterval(SensorType.BLUETOOTH));
        AndroidBatteryLevelAndChargingStateSensor battery = new AndroidBatteryLevelAndChargingStateSensor(m_context, policy.getSampleInterval(SensorType.BATTERY));
        // The user input and step detector sensors get a fixed interval of 0 instead of a value
        // from the policy.
        AndroidUserInputSensor userInput = new AndroidUserInputSensor(m_context, 0L);
        AndroidStepDetectorSensor stepDetector = new AndroidStepDetectorSensor(m_context, 0L);
        AndroidDeviceStateSensor deviceState = new AndroidDeviceStateSensor(m_context, policy.getSampleInterval(SensorType.DEVICE_STATE));
        AndroidNetworkConsumptionSensor networkConsumption = new AndroidNetworkConsumptionSensor(m_context, policy.getSampleInterval(SensorType.NETWORK));

        // Each call appends these nine new objects, and the list is not cleared here first.
        m_availablePlatformSensors.add(wifi);
        m_availablePlatformSensors.add(fused);
        m_availablePlatformSensors.add(activity);
        m_availablePlatformSensors.add(bluetooth);
        m_availablePlatformSensors.add(battery);
        m_availablePlatformSensors.add(userInput);
        m_availablePlatformSensors.add(stepDetector);
        m_availablePlatformSensors.add(deviceState);
        m_availablePlatformSensors.add(networkConsumption);
    }
}
