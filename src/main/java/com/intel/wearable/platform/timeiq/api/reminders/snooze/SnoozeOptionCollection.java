/*
 * Serializes a list of snooze options as a list of maps under "snoozeOptions". On reading, it
 * rebuilds each entry as the subclass its m_type names, so place, time-range and delay data
 * survive a round trip. Writing relies on each option's own objectToMap to add its subclass
 * fields.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wrapper for list of SnoozeOptions.
 */
public class SnoozeOptionCollection implements IMappable {

    private List<SnoozeOption> snoozeOptions;

    /**
     * deSerialization CTOR
     */
    public SnoozeOptionCollection() {
    }

    /**
     * Stores the given list itself, so later changes to that list show in this collection.
     */
    public SnoozeOptionCollection(List<SnoozeOption> options) {
        snoozeOptions = options;
    }

    public List<SnoozeOption> getSnoozeOptions() {
        return snoozeOptions;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // The list is replaced before anything is read, so after deserialization getSnoozeOptions
        // is never null, and an absent key gives an empty list.
        snoozeOptions = new ArrayList<>();
        if (map.containsKey("snoozeOptions")) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("snoozeOptions");
            for (Map<String, Object> snoozeMap : list) {

                if (!snoozeMap.containsKey("m_type")) {
                    continue; //broken SnoozeOption, ignore....
                }

                //the concrete option class is chosen by m_type
                SnoozeType type = SnoozeType.valueOf((String) snoozeMap.get("m_type"));

                // For example {"m_type":"IN_X_MIN","m_delayMinutes":15} becomes a
                // TimeDelaySnoozeOption with 15 minutes.
                switch (type) {
                    //Place Related Strategies:
                    case FROM_PLACE:
                    case LEAVE_CURRENT_PLACE:
                    case NEXT_TIME_AT_CURRENT_PLACE:
                        PlaceSnoozeOption pso = new PlaceSnoozeOption();
                        pso.initObjectFromMap(snoozeMap);
                        snoozeOptions.add(pso);
                        break;
                    //Time Related Strategies:
                    case TIME_RANGE:
                        TimeRangeSnoozeOption tro = new TimeRangeSnoozeOption();
                        tro.initObjectFromMap(snoozeMap);
                        snoozeOptions.add(tro);
                        break;
                    case IN_X_MIN:
                        TimeDelaySnoozeOption tdso = new TimeDelaySnoozeOption();
                        tdso.initObjectFromMap(snoozeMap);
                        snoozeOptions.add(tdso);
                        break;
                    // Every other type, such as WHEN_CHARGING or AFTER_MEETING, has no extra
                    // fields and becomes a plain SnoozeOption.
                    default:
                        SnoozeOption snoozeOption = new SnoozeOption();
                        snoozeOption.initObjectFromMap(snoozeMap);
                        snoozeOptions.add(snoozeOption);
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        // A null list writes no key, which reads back as an empty list rather than null.
        if (snoozeOptions != null) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (SnoozeOption option : snoozeOptions) {
                list.add(option.objectToMap());
            }

            map.put("snoozeOptions", list);
        }

        return map;
    }

}
