package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

/**
 *
 * this interface will be implemented by any Sensor Consumer
 *
 */
public interface ISensorDataReceiver {

    /**
     * received data sample from one of the listening sensors
     * @param data : the received data sample
     */
    <T extends BaseSensorData> void onDataReceived(T data);


    /**
     * Should implemented this method and return new updated ReceiverSensorsRequest instance
     * The impl should always create one: never return NULL!!
     * @return ReceiverSensorsRequest
     */
    ReceiverSensorsRequest generateReceiverSensorsRequest();

    /**
     * callback received when max sample rate has been changed for some sensor
     * @param sensorType : the relevant sensor
     * @param newMaxSampleRateMsec : the new sample rate
     */
    void onSampleIntervalChanged(SensorType sensorType, long newMaxSampleRateMsec);

    /**
     * received status data from one of the listening sensors
     * @param statusData : the received status data
     */
    void onStatusDataReceived(BaseSensorStatusData statusData);

    /**
     * called on request to reset all data received so far
     */
    void onResetReceiver();
}
