/*
 * Holds one network-usage sample (bytes sent, bytes received and transmission time) as a NETWORK
 * sensor reading and converts it to and from a string-keyed map. objectToMap adds the three long
 * values to the map the base class builds. initObjectFromMap reads them back on top of the base
 * fields. equals and hashCode extend the base class versions with the same three fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.network;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.util.Map;

public class NetworkConsumptionData extends BaseSensorData{
    /**
     * Map keys match the field names, so a stored map shows the field each value came from.
     */
    public static final String TRANSMITTED_DATA_SIZE = "m_transmittedDataSize";
    public static final String RECEIVED_DATA_SIZE = "m_receivedDataSize";
    public static final String TRANSMISSION_TIME = "m_transmissionTime";

    private long m_transmittedDataSize;
    private long m_receivedDataSize;
    private long m_transmissionTime;
    /**
     * Leaves the three values at 0 until initObjectFromMap fills them from a map.
     */
    public NetworkConsumptionData(){

    }
    public NetworkConsumptionData(long timestamp, long transmittedDataSize, long receivedDataSize, long transmissionTime){
        super(SensorType.NETWORK, timestamp);
        m_transmittedDataSize = transmittedDataSize;
        m_receivedDataSize = receivedDataSize;
        m_transmissionTime = transmissionTime;
    }

    public long getTransmittedDataSize(){
        return m_transmittedDataSize;
    }

    public long getReceivedDataSize(){
        return m_receivedDataSize;
    }

    public long getTransmissionTime(){
        return m_transmissionTime;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectParams) {
        super.initObjectFromMap(objectParams);
        // The cast means each value in the map must be a Double or absent; any other numeric type
        // fails with ClassCastException. An absent key leaves the field at its current value.
        Double dTransmittedDataSize = (Double) objectParams.get(TRANSMITTED_DATA_SIZE);
        if (dTransmittedDataSize != null) {
            // longValue truncates toward zero, so a stored 1024.9 becomes 1024.
            m_transmittedDataSize = dTransmittedDataSize.longValue();
        }

        Double dReceivedDataSize = (Double) objectParams.get(RECEIVED_DATA_SIZE);
        if(dReceivedDataSize != null) {
            m_receivedDataSize = dReceivedDataSize.longValue();
        }

        Double dTransmissionTime = (Double) objectParams.get(TRANSMISSION_TIME);
        if(dTransmissionTime != null) {
            m_transmissionTime = dTransmissionTime.longValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap(){
        Map<String, Object> objectParams =  super.objectToMap();
        objectParams.put(TRANSMITTED_DATA_SIZE, m_transmittedDataSize);
        objectParams.put(RECEIVED_DATA_SIZE, m_receivedDataSize);
        objectParams.put(TRANSMISSION_TIME, m_transmissionTime);
        return objectParams;
    }

    @Override
    public boolean equals(Object o){
        if (this == o) return true;
        if (!(o instanceof NetworkConsumptionData)) return false;
        if (!super.equals(o)) return false;

        NetworkConsumptionData that = (NetworkConsumptionData) o;

        if (m_receivedDataSize != that.m_receivedDataSize) return false;
        if (m_transmissionTime != that.m_transmissionTime) return false;

        return m_transmittedDataSize == that.m_transmittedDataSize;

    }

    @Override
    public int hashCode(){
        int result = super.hashCode();
        // Folds the 64-bit value into an int by XORing its high and low halves; for 1L << 32 the
        // halves are 1 and 0, giving 1.
        result = 31 * result + (int) (m_transmittedDataSize ^ (m_transmittedDataSize >>> 32));
        result = 31 * result + (int) (m_receivedDataSize ^ (m_receivedDataSize >>> 32));
        result = 31 * result + (int) (m_transmissionTime ^ (m_transmissionTime >>> 32));
        return result;
    }

}
