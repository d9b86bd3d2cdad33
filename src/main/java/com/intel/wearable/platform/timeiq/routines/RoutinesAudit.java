/*
 * Holds a list of routines and a brand string and converts them to and from a string-keyed map.
 * The routines are stored as a list of their own maps under one key.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutinesAudit implements IMappable {

    private static final String ROUTINES_FIELD = "routines";
    private static final String BRAND_FIELD = "brand";

    List<IRoutineObject> routines;
    String brand;

    public RoutinesAudit(){

    }

    public RoutinesAudit(List<IRoutineObject> routines, String brand) {
        this.routines = routines;
        this.brand = brand;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // Each element is rebuilt as a RoutineObject in an ArrayList, whatever IRoutineObject
            // implementation was written. brand becomes null when its key is absent.
            this.routines = MapConversionUtils.getCollection(map, ROUTINES_FIELD, ArrayList.class, RoutineObject.class);
            this.brand = (String) map.get(BRAND_FIELD);
        }
    }



    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        if(this.routines != null){
            // Sized to the list so it does not have to grow. A null element in routines throws
            // NullPointerException here.
            List<Map<String,Object>> routinesMapList = new ArrayList<>(routines.size());
            for (IRoutineObject routine : routines) {
                routinesMapList.add(routine.objectToMap());
            }
            map.put(ROUTINES_FIELD, routinesMapList);
        }
        if(this.brand != null) {
            map.put(BRAND_FIELD, this.brand);
        }
        return map;
    }

    public void setRoutines(List<IRoutineObject> routines) {
        this.routines = routines;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
