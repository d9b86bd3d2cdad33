/*
 * Base record for stored objects: a string id plus creation and last-interaction timestamps in
 * epoch milliseconds, with conversion to and from a string-keyed map. Constructors either generate
 * a random UUID and stamp the current time, take values from the caller, or copy another instance.
 * Identity rests on objectId alone, since equals and hashCode ignore both timestamps. Subclasses
 * extend objectToMap, initObjectFromMap and equals by calling these first.
 */
package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATSOBaseDBObject implements ITSOBaseDBObject  {

    public static final String OBJECT_ID_FIELD = "objectId";
    public static final String CREATION_TIME = "creationTime";
    public static final String LAST_USER_INTERACTION_TIME = "lastUserInteractionTime";

    protected String objectId;
    protected long creationTime;
    protected long lastUserInteractionTime;



    public ATSOBaseDBObject() {
        // A fresh random UUID string; the last interaction time starts equal to the creation time.
        this.objectId = UUID.randomUUID().toString();
        this.creationTime = System.currentTimeMillis();
        this.lastUserInteractionTime = this.creationTime;
    }

    protected ATSOBaseDBObject(String objectId, long creationTime, long lastUserInteractionTime) {
        this.objectId = objectId;
        this.creationTime = creationTime;
        this.lastUserInteractionTime = lastUserInteractionTime;
    }

    public ATSOBaseDBObject(String objectId) {
        // A null id is replaced by a random UUID, so this constructor never leaves objectId null.
        this.objectId = (objectId==null)? UUID.randomUUID().toString():objectId;
        this.creationTime = System.currentTimeMillis();
        this.lastUserInteractionTime = this.creationTime;
    }

    public ATSOBaseDBObject (ATSOBaseDBObject toCopy)
    {
        objectId = toCopy.objectId;
        creationTime = toCopy.creationTime;
        lastUserInteractionTime = toCopy.lastUserInteractionTime;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map){
        // A null map leaves every field unchanged.
        if (map!=null) {
            // A map without objectId sets the id to null; the two times pass 0 as their default.
            this.objectId = (String) map.get(OBJECT_ID_FIELD);
            this.creationTime = MapConversionUtils.getLong(map, CREATION_TIME, 0L);
            this.lastUserInteractionTime = MapConversionUtils.getLong(map, LAST_USER_INTERACTION_TIME, 0L);
        }

    }

    @Override
    public Map<String, Object> objectToMap(){
        Map<String,Object> result = new HashMap<>();
        // A null id is left out of the map rather than stored as null.
        if(this.objectId != null) {
            result.put(OBJECT_ID_FIELD, this.objectId);
        }

        result.put(CREATION_TIME, this.creationTime);
        result.put(LAST_USER_INTERACTION_TIME,this.lastUserInteractionTime);
        return result;
    }

    @Override
    public String getObjectId() {
        return this.objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public long getCreationTime() {
        return this.creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public long getLastUserInteractionTime() {
        return this.lastUserInteractionTime;
    }

    @Override
    public void setLastUserInteractionTime(long lastUserInteractionTime) {
        this.lastUserInteractionTime = lastUserInteractionTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ATSOBaseDBObject that = (ATSOBaseDBObject) o;
        // True when both ids are null or both are equal; the timestamps play no part.
        return !(objectId != null ? !objectId.equals(that.objectId) : that.objectId != null);
    }

    @Override
    public int hashCode() {
        int result = (objectId != null ? objectId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ATSOBaseDBObject{");
        sb.append("objectId='").append(objectId).append('\'');
        sb.append(", creationTime=").append(creationTime);
        sb.append(", lastUserInteractionTime=").append(lastUserInteractionTime);
        sb.append('}');
        return sb.toString();
    }
}
