/*
 * Database record holding the time audit data was last sent. It has a fixed object id, so there is
 * only one such record. It converts to and from a map with a single lastSendTime entry.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the time audit data was last sent.
 */
public class AuditSendTime extends ATSOBaseDBObject {

    /**
     * Every instance passes this same id to the base class.
     */
    public final static String OBJECT_ID = "-1";

    private long lastSendTime;


    public AuditSendTime() {
        super(OBJECT_ID);
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(final long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final AuditSendTime that = (AuditSendTime) o;
        return (lastSendTime == that.lastSendTime);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit time into 32 bits; for 4294967301 (2^32 + 5) the high word 1 XOR the
        // low word 5 gives 4.
        result = 31 * result + (int) (lastSendTime ^ (lastSendTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AuditSendTime{");
        sb.append("objectId='").append(objectId).append('\'');
        sb.append("lastSendTime=").append(lastSendTime);
        sb.append('}');
        return sb.toString();
    }

 //--------IMappable implementation methods---------//

    @Override
    public void initObjectFromMap(final Map<String, Object> map){
        if (map!=null){
            // A null map leaves the current value unchanged; 0L is passed as the fallback value.
            this.lastSendTime = MapConversionUtils.getLong(map, "lastSendTime", 0L);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map= new HashMap<>();
        // Only lastSendTime is written; the object id is not put in this map.
        map.put("lastSendTime", this.lastSendTime);
        return map;
    }
}
