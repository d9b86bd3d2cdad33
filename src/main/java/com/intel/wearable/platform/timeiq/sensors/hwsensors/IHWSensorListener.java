package com.intel.wearable.platform.timeiq.sensors.hwsensors;

import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;

import java.util.concurrent.Future;

/**
 * Receiver for an AbstractHWSensor. The Future each callback returns goes back unchanged to the
 * caller of the sensor's sendData or sendStatusData.
 */
public interface IHWSensorListener {
    /**
     * receive a callback when the hardware sensor received a data. all handling logic of current state of data should be
     * done by the receiving module and not by the sensor.
     * @param i_data raw data received from the sensor
     */
    <T extends BaseSensorData> Future<?>  onSensorDataReceived(T i_data);
    /**
     * receive a callback when the hardware sensor received a status data change. all handling logic of current state of data should be
     * done by the receiving module and not by the sensor.
     * @param i_data raw data received from the sensor
     */
    <T extends BaseSensorStatusData> Future<?>  onSensorStatusDataReceived(T i_data);
}
