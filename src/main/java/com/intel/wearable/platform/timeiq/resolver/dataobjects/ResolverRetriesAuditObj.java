/*
 * Holds an event id, an event start time, a location string and a ResultCode, and converts them to
 * and from a string-keyed map through IMappable. objectToMap leaves out every null field and
 * writes the result code by its constant name; initObjectFromMap accepts the start time as any
 * Number and turns the code name back into a constant with valueOf. equals, hashCode and toString
 * cover all four fields.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class ResolverRetriesAuditObj implements IMappable {
    private String eventId;
    /**
     * Boxed so an unset start time stays null and is then left out of the map.
     */
    private Long eventStartTime;
    private String locationField;
    private ResultCode resultCode;

    public ResolverRetriesAuditObj() {

    }

    public ResolverRetriesAuditObj(String eventId, Long eventStartTime, String locationField, ResultCode resultCode) {
        this.eventId = eventId;
        this.eventStartTime = eventStartTime;
        this.locationField = locationField;
        this.resultCode = resultCode;
    }

    public String getEventId() {
        return eventId;
    }

    public Long getEventStartTime() {
        return eventStartTime;
    }

    public String getLocationField() {
        return locationField;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventStartTime(Long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setLocationField(String locationField) {
        this.locationField = locationField;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    private static final String EVENT_ID_FIELD_NAME = "eventId";
    private static final String EVENT_START_TIME_FIELD_NAME = "eventStartTime";
    private static final String LOCATION_FIELD_NAME = "locationField";
    private static final String RESULT_CODE_FIELD_NAME = "resultCode";

    @Override
    public void initObjectFromMap(Map<String, Object> mapping) {
        // Unlike the other IMappable classes here there is no null check on the map, so a null map
        // throws NullPointerException at this first get. Missing keys set eventId and
        // locationField to null but leave eventStartTime and resultCode at their current values.
        this.eventId = (String) mapping.get(EVENT_ID_FIELD_NAME);

        // Read as Number rather than Long so a value stored as another numeric type still
        // converts; e.g. an Integer 1500 becomes 1500L, and a Double 1.9 is truncated to 1L by
        // longValue.
        Number number = (Number) mapping.get(EVENT_START_TIME_FIELD_NAME);
        if(number!=null){
            this.eventStartTime = number.longValue();
        }

        this.locationField = (String) mapping.get(LOCATION_FIELD_NAME);

        String s = (String) mapping.get(RESULT_CODE_FIELD_NAME);
        if(s!=null){
            // valueOf throws IllegalArgumentException for a name that is not exactly a ResultCode
            // constant.
            this.resultCode = ResultCode.valueOf(s);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> mapping = new HashMap<>();

        // Each field is written only when non-null, so a freshly constructed object maps to an
        // empty map and a reader sees missing keys instead of null values.
        if (this.eventId!=null) {
            mapping.put(EVENT_ID_FIELD_NAME, this.eventId);
        }

        if (this.eventStartTime!=null) {
            mapping.put(EVENT_START_TIME_FIELD_NAME, this.eventStartTime);
        }

        if (this.locationField!=null) {
            mapping.put(LOCATION_FIELD_NAME, this.locationField);
        }

        if (this.resultCode!=null) {
            mapping.put(RESULT_CODE_FIELD_NAME, this.resultCode.name());
        }

        return mapping;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResolverRetriesAuditObj that = (ResolverRetriesAuditObj) o;

        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
        if (eventStartTime != null ? !eventStartTime.equals(that.eventStartTime) : that.eventStartTime != null)
            return false;
        if (locationField != null ? !locationField.equals(that.locationField) : that.locationField != null)
            return false;
        // ResultCode is an enum, as its use with valueOf and name() shows, so == compares it
        // correctly and handles null on either side.
        return resultCode == that.resultCode;

    }

    @Override
    public int hashCode() {
        int result = eventId != null ? eventId.hashCode() : 0;
        // Same 31-multiplier folding over the four fields equals compares, with 0 for each null,
        // keeping equal objects at equal hashes.
        result = 31 * result + (eventStartTime != null ? eventStartTime.hashCode() : 0);
        result = 31 * result + (locationField != null ? locationField.hashCode() : 0);
        result = 31 * result + (resultCode != null ? resultCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ResolverRetriesAuditObj{");
        sb.append("eventId='").append(eventId).append('\'');
        sb.append(", eventStartTime=").append(eventStartTime);
        sb.append(", locationField='").append(locationField).append('\'');
        sb.append(", resultCode=").append(resultCode);
        sb.append('}');
        return sb.toString();
    }
}
