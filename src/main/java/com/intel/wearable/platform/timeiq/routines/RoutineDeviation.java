/*
 * Pairs a time deviation with the event that caused it, and converts both to and from a
 * string-keyed map. The deviation is stored by enum name and the event as its own nested map. On
 * reading, the nested map's eventType entry decides whether a BeEvent or a CalendarEvent is built
 * to receive the event's data.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineDeviation;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RoutineDeviation implements IRoutineDeviation {

    private static final String TIME_DEVIATION_FIELD = "timeDeviation";
    private static final String CAUSE_EVENT_FIELD = "causeEvent";

    TimeDeviation timeDeviation;
    IEvent causeEvent;

    public RoutineDeviation(){}

    public RoutineDeviation(TimeDeviation timeDeviation, IEvent causeEvent){
        this.timeDeviation = timeDeviation;
        this.causeEvent = causeEvent;
    }

    @Override
    public TimeDeviation getTimeDeviation() {
        return this.timeDeviation;
    }

    @Override
    public IEvent getCauseEvent() {
        return this.causeEvent;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CalendarEvent{");
        sb.append(super.toString());
        sb.append(", timeDeviation=").append(timeDeviation);
        sb.append('\'');
        sb.append(", causeEvent='").append(causeEvent);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map = new HashMap<>();
        if(this.timeDeviation != null){
            // Written as the enum name and read back with MapConversionUtils.getEnum under the
            // same key.
            map.put(TIME_DEVIATION_FIELD, this.timeDeviation.name());
        }
        if(this.causeEvent != null) {
            map.put(CAUSE_EVENT_FIELD, this.causeEvent.objectToMap());
        }
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            this.timeDeviation = MapConversionUtils.getEnum(map, TIME_DEVIATION_FIELD, TimeDeviation.class);
            if (map.containsKey(CAUSE_EVENT_FIELD)) {
                Map<String, Object> eventMap = (Map<String, Object>) map.get(CAUSE_EVENT_FIELD);
                if (eventMap != null) {
                    TSOEventType eventTypeToCreate = MapConversionUtils.getEnum(eventMap, "eventType", TSOEventType.class);
                    if (eventTypeToCreate != null) {
                        // Only BE and CALENDAR are built. Any other eventType, or a missing one,
                        // leaves causeEvent as it was, so a new event type read from a map needs
                        // its own branch here.
                        if (eventTypeToCreate == TSOEventType.BE) {
                            this.causeEvent = new BeEvent();
                            this.causeEvent.initObjectFromMap(eventMap);
                        } else if (eventTypeToCreate == TSOEventType.CALENDAR) {
                            this.causeEvent = new CalendarEvent();
                            this.causeEvent.initObjectFromMap(eventMap);
                        }
                    }
                }
            }
        }
    }
}
