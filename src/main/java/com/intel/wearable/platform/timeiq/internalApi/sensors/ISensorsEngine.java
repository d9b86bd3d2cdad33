/*
 * Declares the sensor engine's contract. Receivers register either on all sensors or on the subset
 * named in a ReceiverSensorsRequest, and are removed from all sensors in one call. For each
 * SensorType, callers can query the latest sample, the current state, the sample interval and the
 * hardware sensor object. Platform-wide lists of sensor types and states, and the SDKPolicy, can
 * also be queried.
 */
package com.intel.wearable.platform.timeiq.internalApi.sensors;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.List;

public interface ISensorsEngine {
    boolean isRunning();

    void registerReceiverOnAllSensors(ISensorDataReceiver receiver);

    void registerReceiverOnSpecificSensors(ISensorDataReceiver receiver,
                                           ReceiverSensorsRequest receiverSensorsRequest);

    void unRegisterReceiverFromAllSensors(ISensorDataReceiver receiver);

    BaseSensorData getRecentSampleData(SensorType sensorType);

    SensorState getSensorState(SensorType sensorType);

    List<SensorState> getAllPlatformSensorStates();

    long getSensorSampleIntervalInMillis(SensorType sensorType);

    List<SensorType> getAllPlatformSensorsTypes();

    AbstractHWSensor getPlatformSensorByType(SensorType sensorType);

    SDKPolicy getSDKPolicy();
}
