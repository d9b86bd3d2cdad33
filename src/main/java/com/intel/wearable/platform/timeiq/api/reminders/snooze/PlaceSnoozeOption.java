/*
 * A snooze option that also carries a PlaceID, serialized as a nested map under "m_placeId" next
 * to the base type and description.
 */
package com.intel.wearable.platform.timeiq.api.reminders.snooze;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;

import java.util.Map;

/**
 * used when the type is place related
 */
public class PlaceSnoozeOption extends SnoozeOption {

    PlaceID m_placeId;

    /**
     * deSerialization CTOR
     */
    public PlaceSnoozeOption() {

    }

    /**
     * The type is not checked here; SnoozeOptionCollection rebuilds this class only for
     * FROM_PLACE, LEAVE_CURRENT_PLACE and NEXT_TIME_AT_CURRENT_PLACE.
     */
    public PlaceSnoozeOption(SnoozeType type, PlaceID placeId) {
        super(type);
        m_placeId = placeId;
    }

    public PlaceID getPlaceId() {
        return m_placeId;
    }

    ///IMappable:

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        super.initObjectFromMap(map);

        //placeId:
        Map<String, Object> placeIdMap = (Map<String, Object>) map.get("m_placeId");
        // With no nested map the current place id is kept, so a fresh object stays at null.
        if (placeIdMap != null) {
            m_placeId = new PlaceID();
            m_placeId.initObjectFromMap(placeIdMap);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();

        if (m_placeId != null) {
            map.put("m_placeId", m_placeId.objectToMap());
        }

        return map;
    }

}
