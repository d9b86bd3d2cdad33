/*
 * Carries one attendee's meeting details as mutable fields and converts them to and from a map
 * with string keys. objectToMap writes all nine fields under keys that match the field names, with
 * the event id stored under the EVENTID constant. initObjectFromMap reads those same keys back, so
 * the key strings in the two methods must change together. equals and hashCode compare eight
 * fields and leave out eventId, so two objects that differ only in event id are equal and hash
 * alike.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds attendee meeting details.
 */
public class AttendeeMeetingData implements IMappable {

    /**
     * This key is shared by objectToMap and initObjectFromMap, so the event id is always written
     * and read under the same name.
     */
    public static final String EVENTID = "eventId";

    private String attendeeName;
    private String attendeeEmail;
    private String attendeeStatus;
    private String attendeeType;
    /**
     * These flags use Boolean wrappers rather than primitives, so a key that is absent from the
     * map leaves them null; equals and hashCode treat null as a value of its own.
     */
    private Boolean orginaizer;
    private Boolean meetingPrivate;
    private Boolean needTypeMeeting;
    private String meetingNavMode;
    private String eventId;

    public String getAttendeeName() {
        return attendeeName;
    }

    public void setAttendeeName(String attendeeName) {
        this.attendeeName = attendeeName;
    }

    public String getAttendeeEmail() {
        return attendeeEmail;
    }

    public void setAttendeeEmail(String attendeeEmail) {
        this.attendeeEmail = attendeeEmail;
    }

    public String getAttendeeStatus() {
        return attendeeStatus;
    }

    public void setAttendeeStatus(String attendeeStatus) {
        this.attendeeStatus = attendeeStatus;
    }

    public String getAttendeeType() {
        return attendeeType;
    }

    public void setAttendeeType(String attendeeType) {
        this.attendeeType = attendeeType;
    }

    public Boolean getOrginaizer() {
        return orginaizer;
    }

    public void setOrginaizer(Boolean b) {
        this.orginaizer = b;
    }

    public Boolean getMeetingPrivate() {
        return meetingPrivate;
    }

    public void setMeetingPrivate(Boolean meetPrivate) {
        this.meetingPrivate = meetPrivate;
    }

    public Boolean getNeedTypeMeeting() {
        return needTypeMeeting;
    }

    public void setNeedTypeMeeting(Boolean needTypeMeete) {
        this.needTypeMeeting = needTypeMeete;
    }

    public String getMeetingNavMode() {
        return meetingNavMode;
    }

    public void setMeetingNavMode(String meetingNavModeStr) {
        this.meetingNavMode = meetingNavModeStr;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public int hashCode() {
        // The hash starts from 1 and, for each of the eight fields in a fixed order, multiplies by
        // 31 and then adds that field's hash, with null adding 0. Int overflow wraps silently:
        // with every field null the result is 31 to the eighth power wrapped to an int, which is
        // -1807454463. eventId is left out here, as it is in equals, which keeps the two methods
        // consistent.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attendeeEmail == null) ? 0 : attendeeEmail.hashCode());
        result = prime * result + ((attendeeName == null) ? 0 : attendeeName.hashCode());
        result = prime * result + ((attendeeStatus == null) ? 0 : attendeeStatus.hashCode());
        result = prime * result + ((attendeeType == null) ? 0 : attendeeType.hashCode());
        result = prime * result + ((meetingNavMode == null) ? 0 : meetingNavMode.hashCode());
        result = prime * result + ((meetingPrivate == null) ? 0 : meetingPrivate.hashCode());
        result = prime * result + ((needTypeMeeting == null) ? 0 : needTypeMeeting.hashCode());
        result = prime * result + ((orginaizer == null) ? 0 : orginaizer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This requires an exact class match rather than instanceof, so an instance of a subclass
        // never equals an AttendeeMeetingData, and the check stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AttendeeMeetingData other = (AttendeeMeetingData) obj;
        // Each pair of fields is compared null-safely: two nulls count as equal, a single null
        // returns false, and otherwise String or Boolean equals decides. The first mismatch
        // returns at once.
        if (attendeeEmail == null) {
            if (other.attendeeEmail != null) {
                return false;
            }
        } else if (!attendeeEmail.equals(other.attendeeEmail)) {
            return false;
        }
        if (attendeeName == null) {
            if (other.attendeeName != null) {
                return false;
            }
        } else if (!attendeeName.equals(other.attendeeName)) {
            return false;
        }
        if (attendeeStatus == null) {
            if (other.attendeeStatus != null) {
                return false;
            }
        } else if (!attendeeStatus.equals(other.attendeeStatus)) {
            return false;
        }
        if (attendeeType == null) {
            if (other.attendeeType != null) {
                return false;
            }
        } else if (!attendeeType.equals(other.attendeeType)) {
            return false;
        }
        if (meetingNavMode == null) {
            if (other.meetingNavMode != null) {
                return false;
            }
        } else if (!meetingNavMode.equals(other.meetingNavMode)) {
            return false;
        }
        if (meetingPrivate == null) {
            if (other.meetingPrivate != null) {
                return false;
            }
        } else if (!meetingPrivate.equals(other.meetingPrivate)) {
            return false;
        }
        if (needTypeMeeting == null) {
            if (other.needTypeMeeting != null) {
                return false;
            }
        } else if (!needTypeMeeting.equals(other.needTypeMeeting)) {
            return false;
        }
        if (orginaizer == null) {
            if (other.orginaizer != null) {
                return false;
            }
        } else if (!orginaizer.equals(other.orginaizer)) {
            return false;
        }
        return true;
    }

    /**
     * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#initObjectFromMap(java.util.Map)
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // Each key is looked up separately. A key missing from a standard Map sets its field to
        // null and overwrites any earlier value, and a null map throws NullPointerException before
        // any field changes.
        this.attendeeName = (String) map.get("attendeeName");
        this.attendeeEmail = (String) map.get("attendeeEmail");
        this.attendeeStatus = (String) map.get("attendeeStatus");
        this.attendeeType = (String) map.get("attendeeType");
        // The Boolean keys must hold Boolean objects; a string such as "true" fails the cast with
        // ClassCastException, and any fields already assigned keep their new values.
        this.orginaizer = (Boolean) map.get("orginaizer");
        this.meetingPrivate = (Boolean) map.get("meetingPrivate");
        this.needTypeMeeting = (Boolean) map.get("needTypeMeeting");
        this.meetingNavMode = (String) map.get("meetingNavMode");
        this.eventId = (String) map.get(EVENTID);
    }


    /**
     * @see com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable#objectToMap()
     */
    @Override
    public Map<String, Object> objectToMap() {
        // A new HashMap is built on every call, so callers can change it without affecting this
        // object. Null fields are still stored as keys with null values, which HashMap allows, so
        // the map always holds all nine keys.
        Map<String, Object> map = new HashMap<>();
        map.put("attendeeName", this.attendeeName);
        map.put("attendeeEmail", this.attendeeEmail);
        map.put("attendeeStatus", this.attendeeStatus);
        map.put("attendeeType", this.attendeeType);
        map.put("orginaizer", this.orginaizer);
        map.put("meetingPrivate", this.meetingPrivate);
        map.put("needTypeMeeting", this.needTypeMeeting);
        map.put("meetingNavMode", this.meetingNavMode);
        map.put(EVENTID, this.eventId);
        return map;
    }

    @Override
    public String toString() {
        // Unlike equals, this includes eventId. String fields are wrapped in single quotes, while
        // Booleans are printed bare, and a null string prints as 'null'.
        final StringBuilder sb = new StringBuilder("AttendeeMeetingData{");
        sb.append("attendeeName='").append(attendeeName).append('\'');
        sb.append(", attendeeEmail='").append(attendeeEmail).append('\'');
        sb.append(", attendeeStatus='").append(attendeeStatus).append('\'');
        sb.append(", attendeeType='").append(attendeeType).append('\'');
        sb.append(", orginaizer=").append(orginaizer);
        sb.append(", meetingPrivate=").append(meetingPrivate);
        sb.append(", needTypeMeeting=").append(needTypeMeeting);
        sb.append(", meetingNavMode='").append(meetingNavMode).append('\'');
        sb.append(", eventId='").append(eventId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
