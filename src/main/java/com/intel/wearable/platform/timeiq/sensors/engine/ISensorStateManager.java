package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;

import java.util.Set;

/**
 * SensorStateManager is purposed to listen to sensor engine events and to distribute data to the receivers listening to sensors
 */
public interface ISensorStateManager {

    /**
     * register Data Receiver for data receive through HW Sensor
     * @param receiver : the sensor data receiver
     * @param receiverSensorsRequest : The list of sensor requested by receiver 
     */
    void registerReceiverOnSpecificSensors(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverSensorsRequest);


    /**
     * unregister specific receiver from receiving data from specific sensor
     * @param receiver : the sensor data receiver
     * @param sensorType : the sensor for which need to remove the request
     */
    void unRegisterReceiverFromSpecificSensor(ISensorDataReceiver receiver, SensorType sensorType);
    
    /**
     * Removes SensorStateManagerReceiver related to ISensorDataReceiver
     * @param receiver : the sensor data receiver
     */
    void unregisterReceiverFromAllSensors(ISensorDataReceiver receiver);

    /**
     * register for receiving data through HW Sensor
     * @param sensor : the sensor to listen to
     */
    void registerSensorListener(AbstractHWSensor sensor);


    /**
     * unregister from receiving data through HW Sensor
     * @param sensor : the sensor to unregister from
     */
    void unRegisterSensorListener(AbstractHWSensor sensor);

    /**
     * return the list of receivers
     * @return list of receivers
     */
    Set<SensorStateManagerReceiver> getReceivers();

    /**
     * The method calls reset method in each receiver to reset all saved data
     */
    void resetReceivers();

    /**
     * The method checks whether receiver is listening to this sensor and calls the receiver with the update
     * @param sensorType : the relevant sensor
     * @param newMaxSampleRateMsec : the new sample rate
     */
    void updateOnNewPolicy(SensorType sensorType, long newMaxSampleRateMsec);
}
