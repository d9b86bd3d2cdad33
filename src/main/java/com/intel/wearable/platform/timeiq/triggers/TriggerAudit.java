/*
 * Builds an audit record from a snapshot of a trigger's stored map and adds context to it: the
 * user's location, the place's semantic tag, time range type and name, and the removal status and
 * time. The map comes from BaseTriggerInner.objectToMap, so any other ITriggerInner passed in
 * causes a ClassCastException. Nothing maps these extra keys back into fields; the object is only
 * a map holder. A record built with the time-utility-only constructor has no map until
 * initObjectFromMap, so every setter needs that call first or it throws NullPointerException.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.Map;

public class TriggerAudit implements IMappable {

    private static final String PLACE_SEMANTIC_TAG_FIELD = "placeSemanticTag";
    private static final String CURRENT_USER_LOCATION_FIELD = "currentUserLocation";
    private static final String TRIGGER_REMOVED_TIME_FIELD = "m_removeTime";
    /**
     * This value is written over the trigger status key by setRemoved.
     */
    private static final String TRIGGER_REMOVED_STATUS = "Removed";
    private static final String PLACE_NAME_FIELD = "placeName";
    private static final String PLACE_TIME_RANGE_TYPE_FIELD = "placeTimeRangeType";
    private final ITSOTimeUtil m_timeUtil;
    private Map<String, Object> m_map;

    public TriggerAudit(ITSOTimeUtil tsoTimeUtil) {
        this.m_timeUtil = tsoTimeUtil;
    }

    public TriggerAudit(ITriggerInner baseTriggerInner) {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
        m_map = ((BaseTriggerInner) baseTriggerInner).objectToMap();
    }

    public TriggerAudit(ITriggerInner baseTriggerInner, TSOCoordinate userLocation) {
        this(baseTriggerInner);
        setCurrentUserLocation(userLocation);
    }

    public TriggerAudit(ITriggerInner baseTriggerInner, TSOCoordinate currentUserLocation, SemanticTag placeSemanticTag, TimeRangeType placeTimeRangeType, String placeName) {
        this(baseTriggerInner, currentUserLocation);
        setSemanticTag(placeSemanticTag);
        setTimeRangeTime(placeTimeRangeType);
        setPlaceName(placeName);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Keeps the given map itself, so later setters change the caller's map as well.
        this.m_map = map;
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Returns the live map, not a copy; changes made by the caller show up in this record.
        return m_map;
    }

    /**
     * Overwrites the status copied from the trigger and adds a removal time taken from the time
     * utility.
     */
    public void setRemoved() {
        m_map.put(BaseTriggerInner.TRIGGER_STATUS_FIELD, TRIGGER_REMOVED_STATUS);
        m_map.put(TRIGGER_REMOVED_TIME_FIELD, m_timeUtil.getCurrentTimeMillis());
    }

    /**
     * The coordinate object is stored as it is, not converted to a string.
     */
    public void setCurrentUserLocation(TSOCoordinate userLocation) {
        m_map.put(CURRENT_USER_LOCATION_FIELD, userLocation);
    }

    /**
     * The enum is stored by its name, and a null tag still puts the key in with a null value.
     */
    public void setSemanticTag(SemanticTag placeSemanticTag) {
        m_map.put(PLACE_SEMANTIC_TAG_FIELD, placeSemanticTag == null ? null : placeSemanticTag.name());
    }

    /**
     * Same as setSemanticTag: the name is stored, or a null value under the key.
     */
    private void setTimeRangeTime(TimeRangeType placeTimeRangeType) {
        m_map.put(PLACE_TIME_RANGE_TYPE_FIELD, placeTimeRangeType == null ? null : placeTimeRangeType.name());
    }

    private void setPlaceName(String placeName) {
        m_map.put(PLACE_NAME_FIELD, placeName);
    }

}
