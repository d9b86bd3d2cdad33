/*
 * Holds the calendar data of an event on top of TSOEvent: attendees, organizer, recurrence,
 * show-as state, meeting location text, and the result of resolving a location. Instances come
 * either from TSOCalendarEventBuilder, whose build() passes itself to the protected constructor,
 * or from the no-argument constructor followed by initObjectFromMap. objectToMap and
 * initObjectFromMap use the same string keys, so a map written by one can be read back by the
 * other. Both first delegate to TSOEvent for the inherited fields. equals and hashCode cover the
 * same eleven calendar fields plus the superclass state, and the resolved-location setters let
 * later code update an event that is already built.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.calendar.dataobj.ShowAsType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TSOCalendarEvent extends TSOEvent {

    private boolean isFromBe;
    /**
     * Location text kept apart from the inherited location field; setResolvedLocation changes only
     * the inherited one and leaves this text as it is.
     */
    private String meetingLocationField;
    private List<AttendeeMeetingData> attendees;
    private String organizerEmail;
    /**
     * Boxed so null can mean "not set"; the builder defaults it to null, and it is serialized
     * under the key isOrganizer rather than the field name.
     */
    private Boolean organizer;
    private Boolean recurrent;
    private ShowAsType showAsType;
    /**
     * Serialized as a nested map through its own objectToMap and initObjectFromMap, and compared
     * with its own equals.
     */
    private ResolvedLocationsResponse resolvedLocationsResponse;
    private String resolvedLocationProviderName;
    private String platformEventId;
    private boolean isResolvedToOnlineMeeting;

    /**
     * Leaves every field at its default so initObjectFromMap can fill it; TSOCalendarEventCache
     * builds events this way when reading a stored map.
     */
    public TSOCalendarEvent() {
    }

    @SuppressWarnings("WeakerAccess")
    protected TSOCalendarEvent(TSOCalendarEventBuilder builder) {
        super(builder);
        this.isFromBe = builder.isFromBe;
        this.meetingLocationField = builder.meetingLocationField;
        this.attendees = builder.attendees;
        this.organizerEmail = builder.organizerEmail;
        this.organizer = builder.isOrganizer;
        this.recurrent = builder.recurrent;
        this.showAsType = builder.showAsType;
        this.resolvedLocationsResponse = builder.resolvedLocationsResponse;
        this.resolvedLocationProviderName = builder.resolvedLocationProviderName;
        this.platformEventId = builder.platformEventId;
        this.isResolvedToOnlineMeeting = builder.isResolvedToOnlineMeeting;
    }

    public boolean isFromBe() {
        return isFromBe;
    }

    public String getMeetingLocationField() {
        return meetingLocationField;
    }

    public ResolvedLocationsResponse getResolvedLocationsResponse() {
        return resolvedLocationsResponse;
    }

    /**
     * Replaces the location inherited from TSOEvent with the resolved place; meetingLocationField
     * keeps its text.
     */
    public void setResolvedLocation(TSOPlace location) {
        this.location = location;
    }

    public void setResolvedLocationsResponse(ResolvedLocationsResponse resolvedLocationsResponse) {
        this.resolvedLocationsResponse = resolvedLocationsResponse;
    }

    public void setResolvedLocationProviderName(String resolvedLocationProviderName) {
        this.resolvedLocationProviderName = resolvedLocationProviderName;
    }

    public String getResolvedLocationProviderName() {
        return resolvedLocationProviderName;
    }

    public List<AttendeeMeetingData> getAttendees() {
        return attendees;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    /**
     * May return null when the organizer state was never set; unboxing that result to boolean
     * would throw NullPointerException.
     */
    public Boolean isOrganizer() {
        return organizer;
    }

    public boolean isResolvedToOnlineMeeting() {
        return isResolvedToOnlineMeeting;
    }

    public Boolean isRecurrent() {
        return recurrent;
    }

    public ShowAsType getShowAsType() {
        return showAsType;
    }

    public String getPlatformEventId() {
        return platformEventId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        // Superclass fields are read first, then each calendar key; the keys must match those
        // written by objectToMap for a round trip to restore the same values.
        super.initObjectFromMap(objectMap);
        // The key is required: a missing entry yields null, and unboxing null to boolean throws
        // NullPointerException, unlike the null-checked isResolvedToOnlineMeeting below.
        isFromBe = (boolean) objectMap.get("isFromBe");
        meetingLocationField = (String) objectMap.get("meetingLocationField");
        organizerEmail = (String) objectMap.get("organizerEmail");
        organizer = (Boolean) objectMap.get("isOrganizer");
        recurrent = (Boolean) objectMap.get("recurrent");
        String showAsTypeStr = (String) objectMap.get("showAsType");
        // A null or empty string leaves showAsType as it was (null on a new object); otherwise the
        // text must be an exact constant name, since valueOf throws IllegalArgumentException for
        // anything else.
        if (showAsTypeStr != null && !showAsTypeStr.isEmpty()) {
            showAsType = ShowAsType.valueOf(showAsTypeStr);
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> attendeesMap = (List<Map<String, Object>>) objectMap.get("attendees");
        // A missing key keeps the current list; a present one replaces it with a new list, each
        // entry rebuilt from its own map in order, e.g. two attendee maps give a two-element list.
        if (attendeesMap != null) {
            attendees = new ArrayList<>();
            AttendeeMeetingData attendee;
            for (Map<String, Object> oneAttendee : attendeesMap) {
                attendee = new AttendeeMeetingData();
                attendee.initObjectFromMap(oneAttendee);
                attendees.add(attendee);
            }
        }
        // Assigned without a check, so a missing key sets the provider name to null.
        resolvedLocationProviderName = (String) objectMap.get("resolvedLocationProviderName");
        Map<String, Object> resolvedLocationsResponseMap = (Map<String, Object>) objectMap.get("resolvedLocationsResponse");
        // Rebuilt only when the nested map is present; otherwise the previous response stays in
        // place.
        if (resolvedLocationsResponseMap != null) {
            ResolvedLocationsResponse resolvedLocationsResponse1 = new ResolvedLocationsResponse();
            resolvedLocationsResponse1.initObjectFromMap(resolvedLocationsResponseMap);
            resolvedLocationsResponse = resolvedLocationsResponse1;
        }
        // Like the provider name, a missing key sets this to null.
        platformEventId = (String) objectMap.get("platformEventId");
        // optional field; keep the current value when it is absent
        Object isResolvedToOnlineMeetingObj = objectMap.get("isResolvedToOnlineMeeting");
        if (isResolvedToOnlineMeetingObj != null) {
            isResolvedToOnlineMeeting = (boolean) isResolvedToOnlineMeetingObj;
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the superclass map and adds the calendar keys to it; TSOCalendarEventCache
        // nests the result under its own key.
        Map<String, Object> objectMap = super.objectToMap();

        objectMap.put("isFromBe", isFromBe);
        objectMap.put("meetingLocationField", meetingLocationField);
        // The list is built even when attendees is null, but stored only when attendees is
        // non-null. A null list is therefore written as an absent key and an empty list as an
        // empty list, and initObjectFromMap restores each case.
        List<Map<String, Object>> attendeesMap = new ArrayList<>();
        if (attendees != null) {
            for (AttendeeMeetingData attendee : attendees) {
                attendeesMap.add(attendee.objectToMap());
            }
            objectMap.put("attendees", attendeesMap);
        }
        objectMap.put("organizerEmail", organizerEmail);
        // Written under isOrganizer, the key that initObjectFromMap reads back into the organizer
        // field.
        objectMap.put("isOrganizer", organizer);
        objectMap.put("recurrent", recurrent);
        // Stored by constant name, which initObjectFromMap turns back into the enum with valueOf.
        if (showAsType != null) {
            objectMap.put("showAsType", showAsType.name());
        }

        objectMap.put("resolvedLocationProviderName", resolvedLocationProviderName);
        if (resolvedLocationsResponse != null) {
            objectMap.put("resolvedLocationsResponse", resolvedLocationsResponse.objectToMap());
        }
        // Omitted when null; reading the map back yields null again for the missing key, so both
        // sides agree.
        if (platformEventId != null) {
            objectMap.put("platformEventId", platformEventId);
        }

        // Always written by this method, although initObjectFromMap treats the key as optional.
        objectMap.put("isResolvedToOnlineMeeting", isResolvedToOnlineMeeting);

        return objectMap;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof TSOCalendarEvent)) {
                result = false;
            } else if (!super.equals(o)) {
                result = false;
            } else {
                TSOCalendarEvent event = (TSOCalendarEvent) o;

                if (isFromBe != event.isFromBe) {
                    result = false;
                } else {
                    if (attendees != null ? !attendees.equals(event.attendees) : event.attendees != null) {
                        result = false;
                    } else {
                        if (meetingLocationField != null ? !meetingLocationField.equals(event.meetingLocationField) : event.meetingLocationField != null) {
                            result = false;
                        } else {
                            if (organizer != null ? !organizer.equals(event.organizer) : event.organizer != null) {
                                result = false;
                            } else {
                                if (organizerEmail != null ? !organizerEmail.equals(event.organizerEmail) : event.organizerEmail != null) {
                                    result = false;
                                } else {
                                    if (resolvedLocationProviderName != null ? !resolvedLocationProviderName.equals(event.resolvedLocationProviderName) : event.resolvedLocationProviderName != null) {
                                        result = false;
                                    } else {
                                        if (recurrent != null ? !recurrent.equals(event.recurrent) : event.recurrent != null) {
                                            result = false;
                                        } else {
                                            if (resolvedLocationsResponse != null ? !resolvedLocationsResponse.equals(event.resolvedLocationsResponse) : event.resolvedLocationsResponse != null) {
                                                result = false;
                                            } else {
                                                if (showAsType != event.showAsType) {
                                                    result = false;
                                                } else if (platformEventId != null ? !platformEventId.equals(event.platformEventId) : event.platformEventId != null) {
                                                    result = false;
                                                } else if (isResolvedToOnlineMeeting != event.isResolvedToOnlineMeeting) {
                                                    result = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same eleven fields as equals into the superclass hash, so equal events hash
        // equally. For example, two events differing only in isFromBe differ by 31^10 in the
        // result, modulo int overflow, because ten more multiplications follow that step.
        int result = super.hashCode();
        result = 31 * result + (isFromBe ? 1 : 0);
        result = 31 * result + (meetingLocationField != null ? meetingLocationField.hashCode() : 0);
        result = 31 * result + (attendees != null ? attendees.hashCode() : 0);
        result = 31 * result + (organizerEmail != null ? organizerEmail.hashCode() : 0);
        result = 31 * result + (organizer != null ? organizer.hashCode() : 0);
        result = 31 * result + (recurrent != null ? recurrent.hashCode() : 0);
        result = 31 * result + (showAsType != null ? showAsType.hashCode() : 0);
        result = 31 * result + (resolvedLocationProviderName != null ? resolvedLocationProviderName.hashCode() : 0);
        result = 31 * result + (resolvedLocationsResponse != null ? resolvedLocationsResponse.hashCode() : 0);
        result = 31 * result + (platformEventId != null ? platformEventId.hashCode() : 0);
        result = 31 * result + (isResolvedToOnlineMeeting ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TSOCalendarEvent{");
        // The superclass text is appended directly after the opening brace, before the first
        // calendar field.
        sb.append(super.toString());
        sb.append("isFromBe=").append(isFromBe);
        sb.append(", meetingLocationField='").append(meetingLocationField).append('\'');
        sb.append(", attendees=").append(attendees);
        sb.append(", organizerEmail='").append(organizerEmail).append('\'');
        sb.append(", organizer=").append(organizer);
        sb.append(", recurrent=").append(recurrent);
        sb.append(", showAsType=").append(showAsType);
        sb.append(", resolvedLocationProviderName='").append(resolvedLocationProviderName).append('\'');
        sb.append(", resolvedLocationsResponse=").append(resolvedLocationsResponse);
        sb.append(", platformEventId=").append(platformEventId);
        sb.append(", isResolvedToOnlineMeeting=").append(isResolvedToOnlineMeeting);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Counterpart of the builder's isResolvedFromOnlineMeeting for an event that is already built;
     * the flag is serialized and takes part in equals and hashCode.
     */
    public void setResolvedToOnlineMeeting(boolean resolvedToOnlineMeeting) {
        isResolvedToOnlineMeeting = resolvedToOnlineMeeting;
    }


    /**
     * Collects the values for a TSOCalendarEvent; each setter returns this for chaining, and
     * build() passes the builder to the protected constructor, which reads these private fields
     * directly.
     */
    public static class TSOCalendarEventBuilder extends TSOEventBuilder<TSOCalendarEventBuilder> {

        private boolean isFromBe;
        private String meetingLocationField;
        private List<AttendeeMeetingData> attendees;
        private String organizerEmail;
        private Boolean isOrganizer;
        private Boolean recurrent;
        private ShowAsType showAsType;
        private String resolvedLocationProviderName;
        private ResolvedLocationsResponse resolvedLocationsResponse;
        private String platformEventId;
        private boolean isResolvedToOnlineMeeting;

        /**
         * Starts a new calendar event at the given place and arrival time. The type is forced to
         * CALENDAR, the reminder time before TTL to 0, both booleans to false and every other
         * calendar field to null.
         */
        public TSOCalendarEventBuilder(TSOPlace location, long arrival) {
            super(location, arrival);
            eventType(TSOEventType.CALENDAR);
            this.isFromBe = false;
            this.meetingLocationField = null;
            this.attendees = null;
            this.organizerEmail = null;
            this.isOrganizer = null;
            this.recurrent = null;
            this.showAsType = null;
            this.resolvedLocationProviderName = null;
            this.resolvedLocationsResponse = null;
            this.platformEventId = null;
            reminderTimeBeforeTTL(0L);
            this.isResolvedToOnlineMeeting = false;
        }

        /**
         * Seeds the builder from an existing event so a modified copy can be built. Besides
         * super(copyEvent), it sets the id, type, reminder time and tag explicitly. The attendees
         * list and resolvedLocationsResponse are taken by reference, so the copy shares them with
         * copyEvent.
         */
        public TSOCalendarEventBuilder(TSOCalendarEvent copyEvent) {
            super(copyEvent);
            eventId(copyEvent.getEventId());
            eventType(TSOEventType.CALENDAR);
            this.isFromBe = copyEvent.isFromBe();
            this.meetingLocationField = copyEvent.getMeetingLocationField();
            this.attendees = copyEvent.getAttendees();
            this.organizerEmail = copyEvent.getOrganizerEmail();
            this.isOrganizer = copyEvent.isOrganizer();
            this.recurrent = copyEvent.isRecurrent();
            this.showAsType = copyEvent.getShowAsType();
            this.resolvedLocationProviderName = copyEvent.getResolvedLocationProviderName();
            this.resolvedLocationsResponse = copyEvent.getResolvedLocationsResponse();
            this.platformEventId = copyEvent.getPlatformEventId();
            reminderTimeBeforeTTL(copyEvent.getReminderTimeBeforeTTL());
            tag(copyEvent.getTag());
            this.isResolvedToOnlineMeeting = copyEvent.isResolvedToOnlineMeeting();
        }

        public TSOCalendarEventBuilder isFromBe(boolean isFromBe) {
            this.isFromBe = isFromBe;
            return this;
        }

        public TSOCalendarEventBuilder meetingLocationField(String meetingLocationField) {
            this.meetingLocationField = meetingLocationField;
            return this;
        }

        public TSOCalendarEventBuilder attendees(List<AttendeeMeetingData> attendees) {
            this.attendees = attendees;
            return this;
        }

        public TSOCalendarEventBuilder organizerEmail(String organizerEmail) {
            this.organizerEmail = organizerEmail;
            return this;
        }


        public TSOCalendarEventBuilder isOrganizer(Boolean isOrganizer) {
            this.isOrganizer = isOrganizer;
            return this;
        }

        /**
         * Sets the flag that the built event reports through isResolvedToOnlineMeeting.
         */
        public TSOCalendarEventBuilder isResolvedFromOnlineMeeting(boolean isOnlineMeeting) {
            this.isResolvedToOnlineMeeting = isOnlineMeeting;
            return this;
        }


        public TSOCalendarEventBuilder recurrent(Boolean recurrent) {
            this.recurrent = recurrent;
            return this;
        }

        public TSOCalendarEventBuilder showAsType(ShowAsType showAsType) {
            this.showAsType = showAsType;
            return this;
        }

        public TSOCalendarEventBuilder resolvedLocationProviderName(String resolvedLocationProviderName) {
            this.resolvedLocationProviderName = resolvedLocationProviderName;
            return this;
        }

        public TSOCalendarEventBuilder resolvedLocationsResponse(ResolvedLocationsResponse resolvedLocationsResponse) {
            this.resolvedLocationsResponse = resolvedLocationsResponse;
            return this;
        }

        public TSOCalendarEventBuilder platformEventId(String platformEventId) {
            this.platformEventId = platformEventId;
            return this;
        }

        @Override
        public TSOCalendarEvent build() {
            // Each call creates a new event from the current values, so two calls give two events
            // that share the same attendees list and response object.
            return new TSOCalendarEvent(this);
        }
    }
}
