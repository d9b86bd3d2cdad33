/*
 * Holds the serializable description of a trigger sent in a remote operation. Its fields fall into
 * groups for time, place, motion and charge triggers, and the factory's createTrigger reads only
 * the ones its trigger type case needs. It converts to and from a string-keyed map through
 * IMappable: enums are stored by name, nested mappable values as their own maps and times as Long
 * values. objectToMap writes the same keys initObjectFromMap reads, so the two must be changed
 * together.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.time.TimeRangeType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RemoteTriggerData implements IMappable {


    private TriggerType triggerType;
    /**
     * Epoch-style time used for EXACT_TIME triggers.
     */
    private Long triggerTime;
    /**
     * Optional; applied to EXACT_TIME triggers only when non-null.
     */
    private Long dueDate;
    /**
     * Defaults to false and reads back as false whenever the map lacks a true value.
     */
    private boolean isExact = false;
    private TimeRange timeRange;
    private TimeRangeType timeRangeType;
    /**
     * Reference time for WHEN_FREE, LATER_TODAY and the range-based trigger types.
     */
    private Long baseLineTime;



    /**
     * Serialized with the rest, though createTrigger builds place triggers from placeID and
     * placeTriggerType.
     */
    private TSOPlace place;
    private PlaceTriggerType placeTriggerType;
    private PlaceID placeID;

    /**
     * Together with motTransition, defines a MOT trigger.
     */
    private MotType motType;
    private MotTransition motTransition;
    private ChargeTriggerType chargeTriggerType;

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public Long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public boolean isExact() {
        return isExact;
    }

    public void setExact(boolean exact) {
        isExact = exact;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public TimeRangeType getTimeRangeType() {
        return timeRangeType;
    }

    public void setTimeRangeType(TimeRangeType timeRangeType) {
        this.timeRangeType = timeRangeType;
    }

    public Long getBaseLineTime() {
        return baseLineTime;
    }

    public void setBaseLineTime(Long baseLineTime) {
        this.baseLineTime = baseLineTime;
    }

    public TSOPlace getPlace() {
        return place;
    }

    public void setPlace(TSOPlace place) {
        this.place = place;
    }

    public PlaceTriggerType getPlaceTriggerType() {
        return placeTriggerType;
    }

    public void setPlaceTriggerType(PlaceTriggerType placeTriggerType) {
        this.placeTriggerType = placeTriggerType;
    }

    public MotType getMotType() {
        return motType;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    public MotTransition getMotTransition() {
        return motTransition;
    }

    public void setMotTransition(MotTransition motTransition) {
        this.motTransition = motTransition;
    }

    public ChargeTriggerType getChargeTriggerType() {
        return chargeTriggerType;
    }

    public void setChargeTriggerType(ChargeTriggerType chargeTriggerType) {
        this.chargeTriggerType = chargeTriggerType;
    }

    public PlaceID getPlaceID() {
        return placeID;
    }

    public void setPlaceID(PlaceID placeID) {
        this.placeID = placeID;
    }

    public Long getDueDate() {
        return dueDate;
    }

    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // Enum values are looked up by the names objectToMap writes.
        triggerType  = MapConversionUtils.getEnum(map, "triggerType", TriggerType.class);
        triggerTime = MapConversionUtils.getLong(map, "triggerTime");
        // Comparing with Boolean.TRUE turns a missing or null entry into false instead of failing
        // on unboxing.
        isExact = Boolean.TRUE.equals(MapConversionUtils.getBoolean(map, "isExact"));
        // Nested mappable values are rebuilt as instances of the given class from their own maps.
        timeRange = MapConversionUtils.getIMappable(map, "timeRange", TimeRange.class);
        timeRangeType = MapConversionUtils.getEnum(map, "timeRangeType", TimeRangeType.class);
        baseLineTime = MapConversionUtils.getLong(map,"baseLineTime");

        dueDate = MapConversionUtils.getLong(map,"dueDate");


        place = MapConversionUtils.getIMappable(map, "place", TSOPlace.class);
        placeTriggerType  = MapConversionUtils.getEnum(map, "placeTriggerType", PlaceTriggerType.class);
        placeID = MapConversionUtils.getIMappable(map, "placeID", PlaceID.class);
        motType  = MapConversionUtils.getEnum(map, "motType", MotType.class);
        motTransition  = MapConversionUtils.getEnum(map, "motTransition", MotTransition.class);
        chargeTriggerType  = MapConversionUtils.getEnum(map, "chargeTriggerType", ChargeTriggerType.class);

    }

    @Override
    public Map<String, Object> objectToMap() {
        // triggerType must be set before calling, since its name is taken without a null check.
        Map<String, Object> data = new HashMap<>();
        data.put("triggerType", triggerType.name());
        // Long fields are put even when null, so their keys are present with null values, while
        // null enums and nested objects are left out of the map.
        data.put("triggerTime", triggerTime);

        data.put("dueDate", dueDate);

        data.put("isExact", isExact);
        // Nested values are stored as their own maps so initObjectFromMap can rebuild them with
        // getIMappable.
        if (timeRange != null) {
            data.put("timeRange", timeRange.objectToMap());
        }
        if (timeRangeType != null) {
            data.put("timeRangeType",timeRangeType.name());
        }
        data.put("baseLineTime", baseLineTime);
        if (place != null) {
            data.put("place", place.objectToMap());
        }
        if (placeID != null) {
            data.put("placeID", placeID.objectToMap());
        }
        if (placeTriggerType != null) {
            data.put("placeTriggerType", placeTriggerType.name());
        }
        if (motType != null) {
            data.put("motType", motType.name());
        }
        if (motTransition != null) {
            data.put("motTransition", motTransition.name());
        }
        if (chargeTriggerType != null) {
            data.put("chargeTriggerType", chargeTriggerType.name());
        }

        return data;
    }
}
