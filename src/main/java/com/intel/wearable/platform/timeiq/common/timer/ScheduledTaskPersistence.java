/*
 * Stores a scheduled task's id, handled by ATSOBaseDBObject, together with an optional timestamp
 * as a database map. The timestamp may be null, and the map conversion treats -1 as meaning there
 * is no timestamp.
 */
package com.intel.wearable.platform.timeiq.common.timer;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class ScheduledTaskPersistence extends ATSOBaseDBObject {

    private static final String TIMESTAMP = "timestamp";

    private Long timestamp;

    public ScheduledTaskPersistence(){
        super();
    }

    public ScheduledTaskPersistence(String id, long timestamp) {
        super(id);
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> pDBMap) {

        if( pDBMap != null ) {
            super.initObjectFromMap(pDBMap);
            // A missing key falls back to -1. This line and the next turn -1 into null, so a
            // stored value of -1 also reads back as null. A null map leaves the object unchanged.
            timestamp = MapConversionUtils.getLong(pDBMap, TIMESTAMP, -1l);
            timestamp = (timestamp == -1 ? null : timestamp );
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = super.objectToMap();
        // Writes the timestamp even when it is null, so the key is always present in the map.
        map.put(TIMESTAMP, this.timestamp);
        return map;
    }
}
