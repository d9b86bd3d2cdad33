package com.intel.wearable.platform.timeiq.dbobjects.abstracts;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;
import com.intel.wearable.platform.timeiq.utils.TimeUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base class to extend by DB objects that are synced and owned by a user
 */
public class ATSOSyncDbObject extends ATSOBaseDBObject implements ITSOSyncDbObject {
    /**
     * Map keys used by initObjectFromMap and objectToMap; renaming one stops maps written before
     * the change from being read back.
     */
    public static final String                USER_ID_FIELD                   = "userId";
    public static final String                MODIFICATION_TIME_IN_MILLIS     = "modificationTimeInMillis";
    public static final String                MODIFICATION_TIME_IN_NANO       = "modificationTimeInNano";
    protected String                          userId;                    // user ID for the owner of the object
    protected long                            modificationTimeInMillis;

    /**
     * ctor for derived classes to use specifying all fields
     * @param userId
     * @param modificationTimeInMillis
     * @param objectId
     * @param creationTime
     * @param lastUserInteractionTime
     */
    protected ATSOSyncDbObject(String userId, long modificationTimeInMillis, String objectId, long creationTime,
            long lastUserInteractionTime) {
        // Every field is taken as given here; nothing defaults to the current time.
        super(objectId, creationTime, lastUserInteractionTime);
        this.userId = userId;
        this.modificationTimeInMillis = modificationTimeInMillis;
    }

    /**
     * default ctor
     */
    public ATSOSyncDbObject() {
        super();
        modificationTimeInMillis = System.currentTimeMillis(); // default to now
    }

    /**
     * ctor to create with userId defined
     * @param userId user ID which is the owner of the record
     */
    public ATSOSyncDbObject(String userId) {
        // Chains to the default ctor, so the modification time is also set to now before userId is
        // assigned.
        this();
        this.userId = userId;
    }

    /**
     * ctor to create with objectId and userId defined
     * @param objectId object ID of the DB object
     * @param userId user ID which is the owner of the record
     */
    public ATSOSyncDbObject(String objectId, String userId) {
        super(objectId);
        this.userId = userId;
        modificationTimeInMillis = System.currentTimeMillis(); // default to now
    }

    /**
     * ctor to create with objectId, userId and modification time
     * @param objectId object ID of the DB object
     * @param userId user ID which is the owner of the record
     * @param modificationTimeInMillis modification time of this record
     */
    public ATSOSyncDbObject(String objectId, String userId, long modificationTimeInMillis) {
        super(objectId);
        this.userId = userId;
        this.modificationTimeInMillis = modificationTimeInMillis;
    }

    /**
     * copy ctor; the modification time is reset to now
     */
    public ATSOSyncDbObject(ATSOSyncDbObject other) {
        super(other);
        this.userId = other.userId;
        this.modificationTimeInMillis = System.currentTimeMillis(); // default to now
    }

    /*
     * (non-Javadoc)
     *
     * @see com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject#getUserId()
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject#setUserId(java
     * .lang.String)
     */
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject#
     * getModificationTimeStamp()
     */
    @Override
    public long getModificationTimeStamp() {
        return modificationTimeInMillis;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject#
     * setModificationTimeStamp(long)
     */
    @Override
    public void setModificationTimeStamp(long modificationTimeInMillis) {
        this.modificationTimeInMillis = modificationTimeInMillis;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field as it was.
        if (map != null) {
            super.initObjectFromMap(map);
            userId = (String) map.get(USER_ID_FIELD);
            // The nanosecond field wins when it is positive, e.g. 1500000000000000000 ns becomes
            // 1500000000000 ms; otherwise the millisecond field is used, falling back to the
            // current time.
            long modTimeInNano = MapConversionUtils.getLong(map, MODIFICATION_TIME_IN_NANO, -1);
            modificationTimeInMillis = modTimeInNano > 0 ? TimeUnit.NANOSECONDS.toMillis(modTimeInNano) :
                    MapConversionUtils.getLong(map, MODIFICATION_TIME_IN_MILLIS, System.currentTimeMillis());
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(USER_ID_FIELD, userId);
        // Only the millisecond field is written; the nanosecond key is read by initObjectFromMap
        // but never produced here.
        map.put(MODIFICATION_TIME_IN_MILLIS, modificationTimeInMillis);
        return map;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a base instance with
        // the same field values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ATSOSyncDbObject other = (ATSOSyncDbObject) obj;
        if (userId == null) {
            if (other.userId != null) {
                return false;
            }
        } else if (!userId.equals(other.userId)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ATSOSyncDbObject{");
        builder.append(super.toString());
        builder.append(", userId='").append(userId).append('\'');
        // The time is printed as ISO text through TimeUtils rather than as raw milliseconds.
        builder.append(", modificationTimeInMillis=").append(TimeUtils.convertLongToISOTime(modificationTimeInMillis));
        builder.append('}');
        return builder.toString();
    }
}
