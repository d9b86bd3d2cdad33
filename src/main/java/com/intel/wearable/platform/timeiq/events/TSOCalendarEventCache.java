/*
 * Wraps a TSOCalendarEvent with a tag and an attendance type as a storable object whose inherited
 * object id holds the meeting id. Reading and writing go through maps: objectToMap nests the
 * event's own map under calendarEvent, and initObjectFromMap rebuilds it with the no-argument
 * TSOCalendarEvent constructor. getMeetingId and setMeetingId read and write that inherited object
 * id, so the meeting id and the stored id are always the same value.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

public class TSOCalendarEventCache extends ATSOBaseDBObject {
    private TSOCalendarEvent calendarEvent;
    private String tag;
    private TSOEventAttendanceType attendanceType;

    /**
     * Empty instance for initObjectFromMap to fill.
     */
    public TSOCalendarEventCache(){
    }

    public TSOCalendarEventCache(String meetingId, TSOCalendarEvent calendarEvent, String tag, TSOEventAttendanceType attendanceType) {
        // the meeting id is stored as the object id
        this.objectId = meetingId;
        this.calendarEvent = calendarEvent;
        this.tag = tag;
        this.attendanceType = attendanceType;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        super.initObjectFromMap(objectMap);
        // A missing event map leaves the current event in place; a present one replaces it with a
        // newly parsed event.
        Map<String, Object> calendarEventMap = (Map<String, Object>)objectMap.get("calendarEvent");
        if(calendarEventMap != null){
            TSOCalendarEvent calendarEvent = new TSOCalendarEvent();
            calendarEvent.initObjectFromMap(calendarEventMap);
            this.calendarEvent = calendarEvent;
        }
        this.tag = (String)objectMap.get("tag");
        String attendanceTypeStr = (String)objectMap.get("attendanceType");
        // Only null is skipped here; an empty or unknown name makes valueOf throw
        // IllegalArgumentException, unlike the empty-string check in TSOCalendarEvent.
        if(attendanceTypeStr != null){
            this.attendanceType = TSOEventAttendanceType.valueOf(attendanceTypeStr);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // The event and attendance type are left out when null, while the tag is always written,
        // so a null tag reads back as null.
        if(this.calendarEvent != null){
            objectMap.put("calendarEvent",this.calendarEvent.objectToMap());
        }
        objectMap.put("tag",this.tag);
        if(this.attendanceType != null){
            objectMap.put("attendanceType",this.attendanceType.name());
        }
        return objectMap;
    }


    public TSOEventAttendanceType getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(TSOEventAttendanceType attendanceType) {
        this.attendanceType = attendanceType;
    }

    /**
     * The same value as the inherited object id that the four-argument constructor sets.
     */
    public String getMeetingId() {
        return objectId;

    }

    public void setMeetingId(String meetingId) {
        this.objectId = meetingId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public TSOCalendarEvent getCalendarEvent() {
        return calendarEvent;
    }

    public void setCalendarEvent(TSOCalendarEvent calendarEvent) {
        this.calendarEvent = calendarEvent;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOCalendarEventCache{");
        sb.append(super.toString());
        sb.append(", calendarEvent=").append(calendarEvent);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", attendanceType=").append(attendanceType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TSOCalendarEventCache)) return false;
        // The superclass state must also match before the event, tag and attendance type are
        // compared.
        if (!super.equals(o)) return false;

        TSOCalendarEventCache that = (TSOCalendarEventCache) o;

        if (calendarEvent != null ? !calendarEvent.equals(that.calendarEvent) : that.calendarEvent != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        return attendanceType == that.attendanceType;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals on top of the superclass hash, so equal caches hash
        // equally.
        int result = super.hashCode();
        result = 31 * result + (calendarEvent != null ? calendarEvent.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (attendanceType != null ? attendanceType.hashCode() : 0);
        return result;
    }
}
