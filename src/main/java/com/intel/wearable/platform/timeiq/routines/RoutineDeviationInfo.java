/*
 * Groups a routine with its arrive and leave deviations and converts them to and from a
 * string-keyed map, with each part nested under its own key. When reading, each nested map is
 * handed to a fresh RoutineDeviation or RoutineObject. The fields read back are therefore always
 * those concrete types, whatever implementations were written.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviationInfo;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;

import java.util.HashMap;
import java.util.Map;

public class RoutineDeviationInfo implements IRoutineDeviationInfo {

    private static final String ARRIVE_DEVIATION_FIELD = "arriveDeviation";
    private static final String LEAVE_DEVIATION_FIELD = "leaveDeviation";
    private static final String ROUTINE_FIELD = "routine";


    /**
     * Any of the three may be null; objectToMap omits null parts and initObjectFromMap skips
     * missing keys.
     */
    IRoutineObject routine;
    IRoutineDeviation arriveDeviation;
    IRoutineDeviation leaveDeviation;

    public RoutineDeviationInfo(){

    }

    public RoutineDeviationInfo(IRoutineObject routine, IRoutineDeviation arriveDeviation, IRoutineDeviation leaveDeviation) {
        this.routine = routine;
        this.arriveDeviation = arriveDeviation;
        this.leaveDeviation = leaveDeviation;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {

            Map<String,Object> arriveDeviationMap = (Map<String, Object>) map.get(ARRIVE_DEVIATION_FIELD);
            if(arriveDeviationMap != null){
                this.arriveDeviation = new RoutineDeviation();
                this.arriveDeviation.initObjectFromMap(arriveDeviationMap);
            }

            Map<String,Object> leaveDeviationMap = (Map<String, Object>) map.get(LEAVE_DEVIATION_FIELD);
            if(leaveDeviationMap != null){
                this.leaveDeviation = new RoutineDeviation();
                this.leaveDeviation.initObjectFromMap(leaveDeviationMap);
            }

            Map<String,Object> routineMap = (Map<String, Object>) map.get(ROUTINE_FIELD);
            if(routineMap != null){
                this.routine = new RoutineObject();
                this.routine.initObjectFromMap(routineMap);
            }
        }
    }


    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if(this.arriveDeviation != null){
            map.put(ARRIVE_DEVIATION_FIELD, this.arriveDeviation.objectToMap());
        }
        if(this.leaveDeviation != null){
            map.put(LEAVE_DEVIATION_FIELD, this.leaveDeviation.objectToMap());
        }
        if(this.routine != null){
            map.put(ROUTINE_FIELD, this.routine.objectToMap());
        }
        return map;
    }

    @Override
    public IRoutineDeviation getArriveDeviation() {
        return this.arriveDeviation;
    }

    @Override
    public IRoutineDeviation getLeaveDeviation() {
        return this.leaveDeviation;
    }

    @Override
    public IRoutineObject getRoutine() {
        return this.routine;
    }
}
