/*
 * Holds a location sensor reading: the base sensor fields come from BaseSensorData, and the
 * location is kept as its own DBLocationData, copied field by field from the ILocationData given
 * to a constructor. Map serialization first calls the superclass, then nests the location's own
 * map under one key. objectToMap and initObjectFromMap must therefore agree on that key and on the
 * nested layout.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.location;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;

import java.io.Serializable;
import java.util.Map;

public abstract class LocationBaseSensorData extends BaseSensorData implements IMappable, Serializable
{

    /**
     * Map key under which the nested location map is written and read; both directions use this
     * one constant, so they stay in step.
     */
    private static final String LOCATION_DATA_FIELD = "m_locationData";

    private DBLocationData m_locationData;

    /**
     * No-argument constructor leaves the location null until initObjectFromMap fills it.
     */
    protected LocationBaseSensorData()
    {
        super();
    }

    protected LocationBaseSensorData(SensorType sensorType, long systemTime, ILocationData locationData)
    {
        super(sensorType, systemTime);
        m_locationData =  convertToDBLocationData(locationData);
    }

    protected LocationBaseSensorData(SensorType sensorType,  long systemTime, ILocationData locationData, long receivedTime)
    {
        super(sensorType,  systemTime,  receivedTime);
        m_locationData =  convertToDBLocationData(locationData);
    }


    /**
     * Copies every ILocationData value, timezone included, into a new DBLocationData, so this
     * object does not hold the caller's instance; a null argument fails with NullPointerException
     * at the first getter.
     */
    private DBLocationData convertToDBLocationData(ILocationData locationData){
        DBLocationData dbLocationData = new DBLocationData();
        dbLocationData.setAccuracy(locationData.getAccuracy());
        dbLocationData.setLongitude(locationData.getLongitude());
        dbLocationData.setLatitude(locationData.getLatitude());
        dbLocationData.setAltitude(locationData.getAltitude());
        dbLocationData.setDistance(locationData.getDistance());
        dbLocationData.setElapsedRealtimeNanos(locationData.getElapsedRealtimeNanos());
        dbLocationData.setSpeed(locationData.getSpeed());
        dbLocationData.setTime(locationData.getTime());
        dbLocationData.setBearing(locationData.getBearing());
        dbLocationData.setInitialBearing(locationData.getInitialBearing());
        dbLocationData.setHasAccuracy(locationData.isHasAccuracy());
        dbLocationData.setHasBearing(locationData.isHasBearing());
        dbLocationData.setHasAltitude(locationData.isHasAltitude());
        dbLocationData.setHasSpeed(locationData.isHasSpeed());
        dbLocationData.setTimezone(locationData.getTimezone());
        return dbLocationData;
    }

    /**
     * Returns the held DBLocationData instance itself, not a copy.
     */
    public ILocationData getLocationData()
    {
        return m_locationData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initObjectFromMap(Map<String, Object> objAsMap)
    {
        // Superclass fields are restored first; the location is then rebuilt into a fresh
        // DBLocationData from the nested map under LOCATION_DATA_FIELD.
        super.initObjectFromMap(objAsMap);
        m_locationData = new DBLocationData();
        m_locationData.initObjectFromMap((Map<String, Object>) objAsMap.get(LOCATION_DATA_FIELD));

    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> fromSuper = super.objectToMap();
        // The key is written only when a location is present, so an object made by the no-argument
        // constructor and never loaded gives a map without it.
        if (m_locationData != null)
        {
            fromSuper.put(LOCATION_DATA_FIELD, m_locationData.objectToMap());
        }

        return fromSuper;
    }
}
