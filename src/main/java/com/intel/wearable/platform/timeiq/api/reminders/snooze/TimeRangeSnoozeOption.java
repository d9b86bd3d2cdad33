/*
 * A TIME_RANGE snooze option that names one SnoozeTimeRange, stored by its enum name under
 * "m_timeRange".
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import java.util.Map;

/**
 * Used for type = TIME_RANGE
 */
public class TimeRangeSnoozeOption extends SnoozeOption {

    private SnoozeTimeRange m_timeRange;

    /**
     * deSerialization CTOR
     */
    public TimeRangeSnoozeOption() {

    }

    /**
     * For example, TOMORROW_MORNING maps to {m_type: TIME_RANGE, m_timeRange: TOMORROW_MORNING}.
     */
    public TimeRangeSnoozeOption(SnoozeTimeRange timeRange) {
        super(SnoozeType.TIME_RANGE);
        m_timeRange = timeRange;
    }

    public SnoozeTimeRange getTimeRange() {
        return m_timeRange;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        super.initObjectFromMap(map);

        // An unknown name makes valueOf throw; an absent key keeps the current value.
        if (map.containsKey("m_timeRange")) {
            m_timeRange = SnoozeTimeRange.valueOf((String) map.get("m_timeRange"));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        // A null range writes no key.
        if (m_timeRange != null) {
            map.put("m_timeRange", m_timeRange.name());
        }

        return map;
    }

}
