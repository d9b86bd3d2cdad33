/*
 * Extends a fused location reading with an object id, a user id and a creation time so it can be
 * stored as a database object. The full constructor stamps the current time and a new id. The copy
 * constructor keeps the user and creation time but takes a fresh id. The no-arg constructor leaves
 * the id null until getObjectId generates one or initObjectFromMap sets it. Ids come from
 * UUIDGeneratorHolder, and the map form carries the three extra fields next to the base location
 * fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.position;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.uuid.IUUIDGenerator;
import com.intel.wearable.platform.timeiq.common.utils.uuid.SecureUUIDGenerator;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

import java.io.Serializable;
import java.util.Map;

/**
 * Fuse sensor data, inherited from location sensor data. Has timestamp, sensor type and location data.
 */

public  class FuseSensorData extends LocationBaseSensorData implements IMappable, ITSOBaseDBObject, ITimedObject, Serializable
{
    private static final String OBJECT_ID_FIELD = "objectId";
    private static final String USER_ID_FIELD = "userId";
    private static final String CREATION_TIME = "creationTime";
    /**
     * Wall-clock time when this object was built, separate from the reading's own timestamp.
     */
    private long m_creationTime;
    private String m_objectId = null;
    private String m_userId;


    public FuseSensorData(){
        super();
    }
    public FuseSensorData(long timestamp, ILocationData locationData, long sensorTimestamp){
        super(SensorType.FUSED, timestamp, locationData, sensorTimestamp);
        // Set from the system clock at construction, not from timestamp or sensorTimestamp.
        m_creationTime = System.currentTimeMillis();
        m_objectId = UUIDGeneratorHolder.getNext();
    }
    public FuseSensorData(FuseSensorData fuseSensorData){
        super(SensorType.FUSED, fuseSensorData.getTimestamp(), fuseSensorData.getLocationData(), fuseSensorData.getSensorTimestamp());
        this.m_userId = fuseSensorData.m_userId;
        this.m_creationTime = fuseSensorData.m_creationTime;
        // A fresh id keeps the copy a separate record even though its other fields match the
        // source.
        this.m_objectId = UUIDGeneratorHolder.getNext();
    }
    @Override
    public String getObjectId() {
        // Assigns an id on first request, so an object built by the no-arg constructor still
        // returns a non-null id.
        if (m_objectId == null) {
            m_objectId = UUIDGeneratorHolder.getNext();
        }
        return m_objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        m_objectId = objectId;
    }

    @Override
    public long getCreationTime() {
        return m_creationTime;
    }

    @Override
    public long getLastUserInteractionTime() {
        // Interaction time is not tracked: the getter returns 0 and the setter below discards its
        // argument.
        return 0;
    }

    @Override
    public void setLastUserInteractionTime(long lastUserInteractionTime) {
    }

    /**
     * The static block runs the first time getNext is called, so the class factory is queried only
     * then. A SecureUUIDGenerator is used when no IUUIDGenerator is registered.
     */
    private static class UUIDGeneratorHolder {
        static IUUIDGenerator uuidGenerator;

        static {
            uuidGenerator = ClassFactory.getInstance().tryResolve(IUUIDGenerator.class);
            if (uuidGenerator == null) {
                uuidGenerator = new SecureUUIDGenerator();
            }
        }

        static String getNext() {
            return uuidGenerator.getNext();
        }
    }


    @Override
    public void initObjectFromMap(Map<String, Object> objectParams) {
        super.initObjectFromMap(objectParams);
        // A missing key sets the id to null, and a later getObjectId then generates a new one.
        m_objectId = (String) objectParams.get(OBJECT_ID_FIELD);
        m_userId = (String) objectParams.get(USER_ID_FIELD);
        // The current time is passed as the fallback for a map that carries no creation time.
        m_creationTime = MapConversionUtils.getLong(objectParams, CREATION_TIME, System.currentTimeMillis());
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectParams = super.objectToMap();
        // A null id or user is left out of the map, while the creation time is always written. A
        // null id is not generated here, because the field is read directly rather than through
        // getObjectId.
        if (m_objectId != null) {
            objectParams.put(OBJECT_ID_FIELD, m_objectId);
        }
        if (m_userId != null) {
            objectParams.put(USER_ID_FIELD, m_userId);
        }
        objectParams.put(CREATION_TIME, m_creationTime);
        return objectParams;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String m_userId) {
        this.m_userId = m_userId;
    }
}
