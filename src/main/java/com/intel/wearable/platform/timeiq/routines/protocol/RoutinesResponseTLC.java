/*
 * Carries the answer to a routines request: an array of RoutineDescriptionTLC results, the request
 * id that pairs it with its request, and a process timestamp stored under the key "pt". The fluent
 * setters return this so calls can be chained. initObjectFromMap and objectToMap convert the three
 * fields to and from a map. Equality and hashing compare the array element by element through
 * Arrays, so two responses whose arrays are different instances but hold equal descriptions in the
 * same order are equal.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The response received after sending a RoutinesRequest.
 */
public class RoutinesResponseTLC implements IMappable {

    private static final String REQUEST_ID_STR = "requestId";
    private static final String ROUTINE_DESCRIPTION_STR = "routineDescriptions";
    private static final String PROCESS_TIMESTAMP = "pt";

    private RoutineDescriptionTLC[] routineDescriptions;
    private String requestId;
    private Long pt;

    public RoutinesResponseTLC() {
        // default constructor for serialization and deserialization
    }

    /**
     * Constructor for the RoutinesResponse. Set request id to return response
     * to the corresponding request.
     */
    public RoutinesResponseTLC(RoutineDescriptionTLC[] routineDescriptions, String requestId,Long pt) {
        this.routineDescriptions = routineDescriptions;
        this.requestId = requestId;
        this.pt = pt;
    }

    /**
     * Takes a primitive long, so it cannot clear the timestamp; only the constructor or
     * initObjectFromMap can leave pt null.
     */
    public RoutinesResponseTLC setProcessTimestamp(long pt){
        this.pt = pt;
        return this;
    }

    public Long getProcessTimestamp(){
        return pt;
    }

    /**
     * Get the request id. To associate request with corresponding response
     * message.
     */
    public String getRequestId() {
        return requestId;
    }

    public RoutinesResponseTLC setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * Get the routines results.
     */
    public RoutineDescriptionTLC[] getRoutineDescriptions() {
        return routineDescriptions;
    }

    /**
     * Set routines result.
     */
    public RoutinesResponseTLC setRoutineDescriptions(RoutineDescriptionTLC[] routineDescriptions) {
        this.routineDescriptions = routineDescriptions;
        return this;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // All three fields are replaced on every call. requestId becomes null when its key is
            // missing, and the other two fields take whatever MapConversionUtils returns for an
            // absent key.
            this.routineDescriptions = MapConversionUtils.getArray(map, ROUTINE_DESCRIPTION_STR, RoutineDescriptionTLC.class);
            this.requestId = (String) map.get(REQUEST_ID_STR);
            this.pt = MapConversionUtils.getLong(map,PROCESS_TIMESTAMP);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        // Capacity 4 fits the three keys below. Each key is added only when its field is non-null,
        // so a response with no fields set maps to an empty map.
        Map<String, Object> outputMap = new HashMap<>(4);

        if(routineDescriptions != null) {
            // The array itself goes into the map; its elements are not turned into maps here.
            outputMap.put(ROUTINE_DESCRIPTION_STR, routineDescriptions);
        }

        if (requestId != null) {
            outputMap.put(REQUEST_ID_STR, requestId);
        }
        if(pt != null){
            outputMap.put(PROCESS_TIMESTAMP,pt);
        }

        return outputMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoutinesResponseTLC that = (RoutinesResponseTLC) o;

        if (!Arrays.equals(routineDescriptions, that.routineDescriptions)) return false;
        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) return false;
        return pt != null ? pt.equals(that.pt) : that.pt == null;
    }

    @Override
    public int hashCode() {
        // Starts from Arrays.hashCode so that the hash agrees with the element-wise equals.
        int result = Arrays.hashCode(routineDescriptions);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + (pt != null ? pt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RoutinesResponseTLC{" +
                "routineDescriptions=" + Arrays.toString(routineDescriptions) +
                ", requestId='" + requestId + '\'' +
                ", pt=" + pt +
                '}';
    }
}
