/*
 * Stores an active task as a task id plus an optional expiration, and converts it to and from a
 * string-keyed map on top of the fields the base object already maps. Identity rests on taskId
 * alone, so equals and hashCode ignore expiration.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * This class is model representation of an active task
 */
public class ActiveTaskDBObject extends ATSOBaseDBObject {

    /**
     * Map keys shared by initObjectFromMap and objectToMap; renaming either one stops stored maps
     * from reading back into the same field.
     */
    private static final String TASK_ID = "taskId";
    private static final String EXPIRATION = "expiration";

    String taskId;
    Long expiration;

    public ActiveTaskDBObject() {
    }

    public ActiveTaskDBObject(String taskId, Long expiration) {
        this.taskId = taskId;
        this.expiration = expiration;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                equals = false;
            } else {
                ActiveTaskDBObject that = (ActiveTaskDBObject) o;
                // Expiration is not compared, so two objects with the same id and different
                // expirations are equal. taskId must be non-null here and in hashCode.
                if (!taskId.equals(that.taskId)) {
                    equals = false;
                }

            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return taskId.hashCode();
    }

    @Override
    public String toString() {
        return "ActiveTaskDBObject{" +
                "taskId='" + taskId + '\'' +
                ", expiration=" + expiration +
                "} " + super.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unchanged, including the base object's fields.
        if (map != null) {
            super.initObjectFromMap(map);
            this.taskId = (String) map.get(TASK_ID);
            this.expiration = MapConversionUtils.getLong(map, EXPIRATION);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // The base map is filled first and the two keys are added to it, so a base entry under
        // either key name would be replaced.
        Map<String, Object> map = super.objectToMap();
        map.put(TASK_ID, taskId);
        map.put(EXPIRATION, expiration);
        return map;
    }
}
