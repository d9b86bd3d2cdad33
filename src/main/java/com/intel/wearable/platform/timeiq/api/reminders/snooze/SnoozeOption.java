/*
 * A basic snooze choice: a SnoozeType plus an optional description, converted to and from a
 * string-keyed map in which the type is stored by its enum name.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class SnoozeOption implements IMappable {

    private SnoozeType m_type;
    private String description;

    /**
     * deSerialization CTOR
     */
    public SnoozeOption() {
    }

    public SnoozeOption(SnoozeType type) {
        m_type = type;
    }

    public SnoozeType getType() {
        return m_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // m_type is required: a missing key or an unknown name makes valueOf throw, which is why
        // SnoozeOptionCollection skips maps without it.
        m_type = SnoozeType.valueOf((String) map.get("m_type"));
        // An absent description leaves the current value in place.
        if (map.containsKey("description")) {
            this.description = (String) map.get("description");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();

        // Null fields write no key.
        if (m_type != null) {
            map.put("m_type", m_type.name());
        }

        if(description != null) {
            map.put("description", description);
        }

        return map;
    }

}
