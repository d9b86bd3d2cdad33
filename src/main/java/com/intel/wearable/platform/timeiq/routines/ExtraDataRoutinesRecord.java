/*
 * Keeps, per routine travel instance id, a RoutineExtraData built from a transport type, and
 * converts the whole map to and from the DB map form under one key. After the no-arg constructor
 * the map is null until initObjectFromMap runs, which always leaves a non-null, possibly empty
 * map. While the map is null, setTransportTypeForRoutine does nothing and
 * getTransportTypeForRoutine returns null, so loading must come before setting.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExtraDataRoutinesRecord extends ATSOBaseDBObject {

    private static final String EXTRA_DATA_ROUTINES = "EXTRA_DATA_ROUTINES";
    private Map<String,RoutineExtraData> routineTravelInstanceIdToExtraData;

    public ExtraDataRoutinesRecord() {
    }

    public ExtraDataRoutinesRecord(Map<String,RoutineExtraData> routineTravelInstanceIdToExtraData) {
        this.routineTravelInstanceIdToExtraData = routineTravelInstanceIdToExtraData;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> rep) {
        // rep must be non-null; the value under the key is expected to be a map from id to each
        // entry's own map form.
        Map<String,Object> tmp = (Map<String,Object>)rep.get(EXTRA_DATA_ROUTINES);
        if (tmp == null || tmp.isEmpty()) {
            // An empty map is created instead of leaving null, so setTransportTypeForRoutine works
            // after loading a record with no entries.
            routineTravelInstanceIdToExtraData = new HashMap<>();
        } else {
            routineTravelInstanceIdToExtraData = new HashMap<>(tmp.size());
            Set<Map.Entry<String, Object>> set = tmp.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                RoutineExtraData tmp2 = new RoutineExtraData();
                tmp2.initObjectFromMap((Map<String, Object>) entry.getValue());
                routineTravelInstanceIdToExtraData.put(entry.getKey(), tmp2);
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> ret = super.objectToMap();
        // An empty map writes no key at all; initObjectFromMap turns that absence back into an
        // empty map.
        if (routineTravelInstanceIdToExtraData != null && !routineTravelInstanceIdToExtraData.isEmpty()) {
            Map<String,Object> map = new HashMap<>(routineTravelInstanceIdToExtraData.size());
            Iterator<Map.Entry<String,RoutineExtraData>> it = routineTravelInstanceIdToExtraData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,RoutineExtraData> entry = it.next();
                Map<String,Object> val = entry.getValue() == null ? null : entry.getValue().objectToMap();
                map.put(entry.getKey(),val);
            }
            ret.put(EXTRA_DATA_ROUTINES,map);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "ExtraDataRoutinesRecord{" +
                "routineTravelInstanceIdToExtraData=" + routineTravelInstanceIdToExtraData +
                "} " + super.toString();
    }

    /**
     * Returns null both for an unknown id and when the map was never initialised.
     */
    public TransportType getTransportTypeForRoutine(String routineTravelInstanceId) {
        TransportType ret = null;
        if (routineTravelInstanceIdToExtraData != null) {
            RoutineExtraData tmp = routineTravelInstanceIdToExtraData.get(routineTravelInstanceId);
            if (tmp != null) {
                ret = tmp.getTransportType();
            }
        }
        return ret;
    }

    public void setTransportTypeForRoutine(String routineTravelInstanceId,TransportType transportType) {
        if (routineTravelInstanceIdToExtraData != null ) {
            // Replaces any earlier entry for the same id with a new RoutineExtraData holding only
            // this transport type.
            RoutineExtraData tmp = new RoutineExtraData(transportType);
            routineTravelInstanceIdToExtraData.put(routineTravelInstanceId,tmp);
        }
    }

    /**
     * Empties the existing map rather than nulling it, so later setTransportTypeForRoutine calls
     * still store entries.
     */
    public void clean(){
        if (routineTravelInstanceIdToExtraData != null){
            routineTravelInstanceIdToExtraData.clear();
        }
    }
}
