/*
 * Represents one calendar meeting (subject, start and end times as Long values, organizer,
 * location, attendees and flags) and converts it to and from a string-keyed map for transport.
 * equals treats two events as the same meeting when their times, location, organizer e-mail, the
 * three flags and the set of attendee e-mails match; subject, organizer flag, timezone and primary
 * key are ignored there and in hashCode. Several methods walk the attendee list directly, so it
 * must be non-null before they, objectToMap or the attendee lookups are called.
 */
package com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniqueCalendarEvent implements IMappable {

    /**
     * Starts as false, but initObjectFromMap overwrites it with whatever the map holds, including
     * null when the key is absent.
     */
    private Boolean debug = false;
    private String subject;
    private Long startDate;
    private Long endDate;
    private String organizerEmail;
    private String locationField;
    private List<AttendeeMeetingData> attendees;
    private Boolean organizer;
    private Boolean allDayEvent;
    private Boolean recurrent;
    private String primaryKey;
    private String timezone;

    public UniqueCalendarEvent() {
    }

    /**
     * The attendee list is kept as given, not copied, so later changes the caller makes to it are
     * seen by this event.
     */
    public UniqueCalendarEvent(String subject, Long startDate, Long endDate, String organizerEmail, String locationField,
                               List<AttendeeMeetingData> attendees, Boolean isOrganizer, Boolean allDayEvent, Boolean recurrent, String timezone, Boolean isDebug) {
        this.subject = subject;
        this.startDate = startDate;
        this.endDate = endDate;
        this.organizerEmail = organizerEmail;
        this.locationField = locationField;
        this.attendees = attendees;
        this.organizer = isOrganizer;
        this.allDayEvent = allDayEvent;
        this.recurrent = recurrent;
        this.timezone=timezone;
        this.debug = isDebug;

    }

    /**
     * Same as the full constructor with debug fixed to false.
     */
    public UniqueCalendarEvent(String subject, Long startDate, Long endDate, String organizerEmail, String locationField,
            List<AttendeeMeetingData> attendees, Boolean isOrganizer, Boolean allDayEvent, Boolean recurrent, String timezone) {
       this(subject, startDate, endDate, organizerEmail, locationField,attendees, isOrganizer, allDayEvent, recurrent, timezone,false);

    }

    public Boolean getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Boolean organizer) {
        this.organizer = organizer;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        return "[subject=" + subject + "; organizerEmail=" + organizerEmail + "; startDate=" + startDate + "; endDate="
                + endDate + "; locationField=" + locationField + "; attendees=" + attendees + "; isOrganizer=" + organizer
                + "; allDayEvent=" + allDayEvent + "; recurrent=" + recurrent+ "; timezone=" + timezone+ "; isdebug=" + debug+ "]";
    }



    /**
     * Uses only fields that equals also compares, so equal events always share a hash; attendees
     * are left out, and that only makes unequal events collide more often.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
        result = prime * result + ((locationField == null) ? 0 : locationField.hashCode());
        result = prime * result + ((allDayEvent == null) ? 0 : allDayEvent.hashCode());
        result = prime * result + ((recurrent == null) ? 0 : recurrent.hashCode());
        result = prime * result + ((organizerEmail == null) ? 0 : organizerEmail.hashCode());
        result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
        result = prime * result + ((debug == null) ? 0 : debug.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UniqueCalendarEvent other = (UniqueCalendarEvent) obj;
        if (endDate == null) {
            if (other.endDate != null)
                return false;
        } else if (!endDate.equals(other.endDate))
            return false;
        if (locationField == null) {
            if (other.locationField != null)
                return false;
        } else if (!locationField.equals(other.locationField))
            return false;
        if (organizerEmail == null) {
            if (other.organizerEmail != null)
                return false;
        } else if (!organizerEmail.equals(other.organizerEmail))
            return false;
        if (startDate == null) {
            if (other.startDate != null)
                return false;
        } else if (!startDate.equals(other.startDate))
            return false;
        // The three Boolean flags are compared by reference with != rather than equals.
        if (allDayEvent != other.allDayEvent)
            return false;
        else if (recurrent != other.recurrent)
            return false;
        else if (debug != other.debug)
            return false;
        // A null list equals only a null list; an empty list equals another empty list or one
        // whose entries all lack an e-mail.
        if (attendees == null) {
            if (other.attendees != null)
                return false;
        } else if (other.attendees == null) {
            return false;
        } else {
            // attendees are compared by their e-mail addresses, regardless of order
            List<String> otherAttendees = getEmailsList(attendees);
            List<String> thisAttendees = getEmailsList(other.attendees);

            // Sorting makes the check order-independent: [b@x, a@x] matches [a@x, b@x]. Duplicates
            // still count, so [a@x, a@x] does not match [a@x].
            Collections.sort(otherAttendees);
            Collections.sort(thisAttendees);
            if (!otherAttendees.equals(thisAttendees)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new list, so the sorts in equals never reorder the event's own attendees. Null
     * attendees and attendees without an e-mail are skipped.
     */
    private List<String> getEmailsList(List<AttendeeMeetingData> attendeesList) {
        List<String> attendees = new ArrayList<String>();
        for (AttendeeMeetingData attendee : attendeesList) {
            if (attendee != null && attendee.getAttendeeEmail() != null) {
                attendees.add(attendee.getAttendeeEmail());
            }
        }
        return attendees;

    }

    /**
     * Returns the same value as getStartDate.
     */
    public Long getStartTime() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    public List<AttendeeMeetingData> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<AttendeeMeetingData> attendees) {
        this.attendees = attendees;
    }

    /**
     * Matches e-mails ignoring case and returns the first hit, or null when none matches. Every
     * attendee and its e-mail must be non-null, as they are dereferenced directly.
     */
    public AttendeeMeetingData getAttendeeByEmail(String attendeeEmail) {
        for (AttendeeMeetingData attendee : attendees) {
            if (attendee.getAttendeeEmail().equalsIgnoreCase(attendeeEmail)) {
                return attendee;
            }
        }
        return null;
    }

    /**
     * Returns the first attendee in list order whose event id is set, or null if none has one.
     */
    public AttendeeMeetingData getFirstAttendeeWithEventID() {
        for (AttendeeMeetingData attendee : attendees) {
            if (attendee.getEventId() != null) {
                return attendee;
            }
        }
        return null;
    }

    /**
     * Assigns the id only to the first attendee whose e-mail matches exactly (case-sensitive,
     * unlike getAttendeeByEmail) and whose id is still unset, returning true; if every match
     * already has an id, or none matches, nothing changes and it returns false.
     */
    public Boolean setAtendeeEventId(String attendeeEmail, String attendeeEventId) {
        for (AttendeeMeetingData attendee : attendees) {
            if (attendee.getAttendeeEmail().equals(attendeeEmail) && attendee.getEventId() == null) {
                attendee.setEventId(attendeeEventId);
                return true;
            }
        }
        return false;
    }

    public String getLocationField() {
        return locationField;
    }

    public void setLocationField(String locationField) {
        this.locationField = locationField;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Boolean isOrganizer() {
        return organizer;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Boolean getAllDayEvent() {
        return allDayEvent;
    }

     public void setAllDayEvent(Boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

     public Boolean getRecurrent() {
        return recurrent;
    }

     public void setRecurrent(Boolean recurrent) {
        this.recurrent = recurrent;
    }

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    /**
     * Requires a non-empty organizer e-mail and positive start and end times with start not after
     * end; for example start 1000 and end 1000 is valid, while start 0 or start 2000 with end 1000
     * is not.
     */
    public boolean isValidEvent() {
        return  (organizerEmail != null && !organizerEmail.isEmpty() && startDate != null && endDate != null && startDate > 0 && endDate > 0 && startDate <= endDate);
    }

      /**
       * Reads every field back from the keys objectToMap writes. The startDate, endDate and
       * attendees keys must be present, since they are unboxed or iterated without a null check.
       */
      @Override
    public void initObjectFromMap(Map<String, Object> instanceTypeAsMap)
    {
        subject = (String) instanceTypeAsMap.get("subject");
        organizerEmail = (String) instanceTypeAsMap.get("organizerEmail");
        organizer = (Boolean) instanceTypeAsMap.get("organizer");
        // Going through Number accepts any numeric type the map holds, such as an Integer or
        // Double, and stores it as a long; a Double like 1.5E3 becomes 1500.
        startDate = ((Number) instanceTypeAsMap.get("startDate")).longValue();
        endDate = ((Number) instanceTypeAsMap.get("endDate")).longValue();
        locationField = (String) instanceTypeAsMap.get("locationField");
        List<Map<String, Object>> attendeesAsMap = (List<Map<String, Object>>) instanceTypeAsMap.get("attendees");
        // Builds a fresh list, replacing any earlier one, with each attendee rebuilt from its own
        // nested map.
        attendees = new ArrayList<AttendeeMeetingData>();
        for (Map<String, Object> attendeeAsMap : attendeesAsMap) {
            AttendeeMeetingData attendee = new AttendeeMeetingData();
            attendee.initObjectFromMap(attendeeAsMap);
            this.attendees.add(attendee);
        }
        allDayEvent = (Boolean) instanceTypeAsMap.get("allDayEvent");
        recurrent = (Boolean) instanceTypeAsMap.get("recurrent");
        debug = (Boolean) instanceTypeAsMap.get("debug");
        primaryKey = (String) instanceTypeAsMap.get("primaryKey");
        timezone =  (String) instanceTypeAsMap.get("timezone");

    }
    /**
     * Attendees become a list of their own maps so the result nests only maps, lists and simple
     * values. Null fields are stored as null values rather than left out.
     */
    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> output = new HashMap<String, Object>();
        output.put("subject",subject);
        output.put("organizerEmail",organizerEmail);
        output.put("organizer",organizer);
        output.put("startDate",startDate);
        output.put("endDate",endDate);
        output.put("locationField",locationField);
        output.put("timezone",timezone);
        List<Map<String, Object>> attendeesAsMap = new ArrayList<Map<String, Object>>();
        for (AttendeeMeetingData attendee : attendees) {
            attendeesAsMap.add(attendee.objectToMap());
        }
        output.put("attendees",attendeesAsMap);
        output.put("allDayEvent",allDayEvent);
        output.put("recurrent",recurrent);
        output.put("debug",debug);
        output.put("primaryKey",primaryKey);
        return output;
    }

        public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

}
