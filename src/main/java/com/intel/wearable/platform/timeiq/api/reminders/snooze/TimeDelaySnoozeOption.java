/*
 * An IN_X_MIN snooze option that carries a whole number of minutes, stored under "m_delayMinutes".
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import java.util.Map;

/**
 * Used for type = IN_X_MIN and represents delay until reminder will be raised again.
 */
public class TimeDelaySnoozeOption extends SnoozeOption {

    /**
     * Defaults to 0 after the no-arg constructor.
     */
    private int m_delayMinutes;

    /**
     * deSerialization CTOR
     */
    public TimeDelaySnoozeOption() {

    }

    public TimeDelaySnoozeOption(int delayMinutes) {
        super(SnoozeType.IN_X_MIN);
        m_delayMinutes = delayMinutes;
    }

    public int getDelayMinutes() {
        return m_delayMinutes;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        super.initObjectFromMap(map);

        // Read as a Number, so any numeric box is accepted; intValue truncates, so 7.9 becomes 7.
        // A missing key leaves the current value.
        Number delayMinutes = (Number) map.get("m_delayMinutes");
        if (delayMinutes != null) {
            m_delayMinutes = delayMinutes.intValue();
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        // Written even when 0, as a boxed Integer.
        map.put("m_delayMinutes", m_delayMinutes);

        return map;
    }

}
