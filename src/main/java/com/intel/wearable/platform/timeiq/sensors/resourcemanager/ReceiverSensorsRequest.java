/*
 * Holds the mode a receiver asks for, one entry per sensor type. Requests are added or removed by
 * type, and a new one replaces the old. The same map answers the queries and drives equality and
 * hashing, so two requests holding the same types and equal modes compare equal.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReceiverSensorsRequest {

    /**
     * Values are never null, because both add methods store only non-null requests.
     */
    Map<SensorType, SensorModeRequest> m_sensorSingleRequests;

    public ReceiverSensorsRequest() {
        m_sensorSingleRequests = new HashMap<>();
    }

    public void addSensorSingleRequest(SensorType type) {
        // Replaces any request already held for this type with a default one.
        m_sensorSingleRequests.put(type, new SensorModeRequest());
    }

    public void addSensorSingleRequest(SensorType type, SensorModeRequest sensorModeRequest) {
        // A null request is ignored, which leaves any earlier entry for the type in place.
        if (sensorModeRequest != null) {
            m_sensorSingleRequests.put(type, sensorModeRequest);
        }
    }

    public void removeSensorSingleRequest(SensorType type) {
        if (m_sensorSingleRequests.containsKey(type)) {
            m_sensorSingleRequests.remove(type);
        }
    }

    public Set<SensorType> getRegisteredSensorTypes() {
        // Returns the map's live key view rather than a copy, so removing a type from it also
        // drops that type's request.
        return m_sensorSingleRequests.keySet();
    }


    public SensorModeRequest getSensorModeRequest(SensorType type) {
        // Null when the type is not registered.
        return m_sensorSingleRequests.get(type) != null ? m_sensorSingleRequests.get(type) : null;
    }

    public boolean shouldListenToChangeUpdates(SensorType type) {
        // False for an unregistered type.
        return m_sensorSingleRequests.get(type) != null ? m_sensorSingleRequests.get(type).shouldListenToChangeUpdates() : false;
    }

    /**
     * True if any registered type wants change updates; an empty request gives false.
     */
    public boolean shouldListenToAnyUpdate() {
        for (SensorType sensorType : getRegisteredSensorTypes()) {
            if (m_sensorSingleRequests.get(sensorType) != null && m_sensorSingleRequests.get(sensorType).shouldListenToChangeUpdates()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder("ReceiverSensorsRequest: ");
        for (SensorType type : m_sensorSingleRequests.keySet()) {
            SensorModeRequest request = m_sensorSingleRequests.get(type);
            ret.append("Request: " + type + ", " + request.getSampleIntervalInMillis() + ", " + request.shouldListenToChangeUpdates() + "; ");

        }
        return ret.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReceiverSensorsRequest that = (ReceiverSensorsRequest) o;

        if (that.getRegisteredSensorTypes().size() == this.getRegisteredSensorTypes().size()) {
            Set<SensorType> secondSensorTypes = that.getRegisteredSensorTypes();
            for (SensorType sensorType : getRegisteredSensorTypes()) {
                if (!secondSensorTypes.contains(sensorType)) {
                    return false;
                } else {
                    SensorModeRequest secondSensorModeRequest = that.getSensorModeRequest(sensorType);
                    if (!getSensorModeRequest(sensorType).equals(secondSensorModeRequest)) {
                        return false;
                    }

                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, because maps holding equal entries give equal hashes.
        return m_sensorSingleRequests.hashCode();
    }
}
