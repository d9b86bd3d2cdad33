/*
 * Holds an event read from a calendar source. It adds to the BaseEvent fields the raw location
 * text, attendees, organizer data, availability, resolved-location data, a platform event id, and
 * flags for Be origin, recurrence and online meetings. Events are made through
 * CalendarEventBuilder, either fresh from the location text and start time, with a null base place
 * and type CALENDAR, or as a copy of an existing CalendarEvent so it can be changed and rebuilt.
 * Recurrence here is a flag set on the builder, not derived from other data. equals and hashCode
 * extend the base versions with every field declared here.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;

import java.util.List;

/**
 * CalendarEvent model class, an event source from the adaptor.<br>
 * this event is supported by timeIQ engine<br>
 * this model represents an event used for processing, not as platform event.<br>
 *
 */
public class CalendarEvent extends BaseEvent {
    /**
     * Raw location text as given by the source, kept alongside the null place the fresh builder
     * passes to the base builder.
     */
    private String locationField;
    private List<AttendeeMeetingData> attendees;
    private boolean isFromBe;
    private Availability availability;
    /**
     * This and the provider name stay null from the fresh builder until their setters are called.
     */
    private ResolvedLocationsResponse resolvedLocationsResponse;
    private String resolvedLocationProviderName;
    private String organizerEmail;
    private boolean isOrganizer;
    private String platformEventId;
    /**
     * Returned by isRecurrent; false unless set on the builder, because the fresh constructor
     * leaves it at its default.
     */
    private boolean isRecurrent;
    private boolean isResolvedToOnlineMeeting;

    //json c'tor
    public CalendarEvent() {
    }

    /**
     * Copies each builder field by reference, so the attendees list is shared between the builder
     * and every event it builds.
     */
    private CalendarEvent(CalendarEventBuilder builder) {
        super(builder);
        this.locationField = builder.locationField;
        this.attendees = builder.attendees;
        this.isFromBe = builder.isFromBe;
        this.availability = builder.availability;
        this.resolvedLocationsResponse = builder.resolvedLocationsResponse;
        this.resolvedLocationProviderName = builder.resolvedLocationProviderName;
        this.organizerEmail = builder.organizerEmail;
        this.isOrganizer = builder.isOrganizer;
        this.platformEventId = builder.platformEventId;
        this.isRecurrent = builder.isRecurrent;
        this.isResolvedToOnlineMeeting = builder.isResolvedToOnlineMeeting;
    }

    public String getLocationField() {
        return locationField;
    }

    public ResolvedLocationsResponse getResolvedLocationsResponse() {
        return resolvedLocationsResponse;
    }

    public String getResolvedLocationProviderName() {
        return resolvedLocationProviderName;
    }

    public List<AttendeeMeetingData> getAttendees() {
        return attendees;
    }

    public boolean isFromBe() {
        return isFromBe;
    }

    public Availability getAvailability() {
        return availability;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    /**
     * Overrides the base check with the stored flag instead of deriving it.
     */
    @Override
    public boolean isRecurrent() {
        return isRecurrent;
    }

    public boolean isResolvedToOnlineMeeting() {
        return isResolvedToOnlineMeeting;
    }

    public String getPlatformEventId() {
        return platformEventId;
    }

    public boolean isOrganizer() {
        return isOrganizer;
    }

    @Override
    public TSOEventType getEventType() {
        return eventType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only objects of exactly the same class match, so a
        // subclass instance never equals a plain CalendarEvent; null is rejected first.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CalendarEvent that = (CalendarEvent) o;

        // Object fields use null-safe equals where two nulls match; availability is compared by
        // identity with ==.
        return isFromBe == that.isFromBe &&
                isOrganizer == that.isOrganizer &&
                (locationField != null ? locationField.equals(that.locationField)
                        : that.locationField == null) &&
                (resolvedLocationProviderName != null ? resolvedLocationProviderName
                        .equals(that.resolvedLocationProviderName)
                        : that.resolvedLocationProviderName == null) &&
                (resolvedLocationsResponse != null ? resolvedLocationsResponse
                        .equals(that.resolvedLocationsResponse)
                        : that.resolvedLocationsResponse == null) &&
                availability == that.availability &&
                (attendees != null ? attendees.equals(that.attendees) : that.attendees == null) &&
                (organizerEmail != null ? organizerEmail.equals(that.organizerEmail)
                        : that.organizerEmail == null) &&
                (platformEventId != null ? platformEventId.equals(that.platformEventId) : that
                        .platformEventId == null) &&
                isRecurrent == that.isRecurrent &&
                isResolvedToOnlineMeeting == that.isResolvedToOnlineMeeting;

    }

    @Override
    public int hashCode() {
        // Runs a 31-multiplier chain over the same fields equals compares, with null contributing
        // 0 and booleans 1 or 0; with a base hash of 1 and a null locationField, the first step
        // gives 31*1+0 = 31.
        int result = super.hashCode();
        result = 31 * result + (locationField != null ? locationField.hashCode() : 0);
        result = 31 * result + (resolvedLocationProviderName != null ? resolvedLocationProviderName
                .hashCode()
                : 0);
        result = 31 * result + (resolvedLocationsResponse != null ? resolvedLocationsResponse
                .hashCode() : 0);
        result = 31 * result + (isFromBe ? 1 : 0);
        result = 31 * result + (availability != null ? availability.hashCode() : 0);
        result = 31 * result + (attendees != null ? attendees.hashCode() : 0);
        result = 31 * result + (organizerEmail != null ? organizerEmail.hashCode() : 0);
        result = 31 * result + (isOrganizer ? 1 : 0);
        result = 31 * result + (platformEventId != null ? platformEventId.hashCode() : 0);
        // isRecurrent() returns the same stored field that equals compares.
        result = 31 * result + (isRecurrent() ? 1 : 0);
        result = 31 * result + (isResolvedToOnlineMeeting ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CalendarEvent{");
        // The base class text comes first, then this class's fields.
        sb.append(super.toString());
        sb.append(", attendees=").append(attendees);
        sb.append(", locationField='").append(locationField).append('\'');
        sb.append(", resolvedLocationProviderName='").append(resolvedLocationProviderName)
          .append('\'');
        sb.append(", resolvedLocationsResponse=").append(resolvedLocationsResponse);
        sb.append(", isFromBe=").append(isFromBe);
        sb.append(", availability=").append(availability);
        sb.append(", organizerEmail='").append(organizerEmail).append('\'');
        sb.append(", isOrganizer=").append(isOrganizer);
        sb.append(", platformEventId=").append(platformEventId);
        sb.append(", isRecurrent=").append(isRecurrent);
        sb.append(", isResolvedToOnlineMeeting=").append(isResolvedToOnlineMeeting);
        sb.append('}');
        return sb.toString();
    }

    /**
     * locationField is final because only the constructors set it; there is no setter for it.
     */
    public static class CalendarEventBuilder extends BaseEventBuilder<CalendarEventBuilder> {
        private final String locationField;
        private List<AttendeeMeetingData> attendees;
        private boolean isFromBe;
        private Availability availability;
        private ResolvedLocationsResponse resolvedLocationsResponse;
        private String resolvedLocationProviderName;
        private String organizerEmail;
        private boolean isOrganizer;
        private String platformEventId;
        private boolean isRecurrent;
        private boolean isResolvedToOnlineMeeting;

        /**
         * create a builder starting from given calendar-event.
         */
        public CalendarEventBuilder(CalendarEvent calendarEvent) {
            // Copies every field of this class from the source, including the stored recurrence
            // flag; attendees keeps the same list instance.
            super(calendarEvent);
            this.locationField = calendarEvent.getLocationField();
            this.isFromBe = calendarEvent.isFromBe();
            this.availability = calendarEvent.getAvailability();
            this.resolvedLocationProviderName = calendarEvent.getResolvedLocationProviderName();
            this.resolvedLocationsResponse = calendarEvent.getResolvedLocationsResponse();
            this.attendees = calendarEvent.getAttendees();
            this.organizerEmail = calendarEvent.getOrganizerEmail();
            this.isOrganizer = calendarEvent.isOrganizer();
            this.platformEventId = calendarEvent.getPlatformEventId();
            this.isRecurrent = calendarEvent.isRecurrent();
            this.isResolvedToOnlineMeeting = calendarEvent.isResolvedToOnlineMeeting();
        }

        // location will be null for CalendarEvent
        public CalendarEventBuilder(String locationField, long startTime) {
            // Passes a null place to the base builder, so here the location exists only as text in
            // locationField.
            super(null, startTime);
            this.locationField = locationField;
            this.isFromBe = false;
            // Fixes the type to CALENDAR; isRecurrent and both resolved-location fields keep their
            // defaults of false and null.
            this.eventType = TSOEventType.CALENDAR;
            this.availability = null; //if not set by value, will be null.
            this.attendees = null;
            this.organizerEmail = null;
            this.isOrganizer = false;
            this.platformEventId = null;
            this.isResolvedToOnlineMeeting = false;
        }

        public CalendarEventBuilder attendees(List<AttendeeMeetingData> attendees) {
            this.attendees = attendees;
            return this;
        }

        public CalendarEventBuilder isFromBe(boolean isFromBe) {
            this.isFromBe = isFromBe;
            return this;
        }

        public CalendarEventBuilder availability(Availability availability) {
            this.availability = availability;
            return this;
        }

        public CalendarEventBuilder resolvedLocationProviderName(String resolvedLocationProviderName) {
            this.resolvedLocationProviderName = resolvedLocationProviderName;
            return this;
        }

        public CalendarEventBuilder resolvedLocationsResponse(ResolvedLocationsResponse resolvedLocationsResponse) {
            this.resolvedLocationsResponse = resolvedLocationsResponse;
            return this;
        }

        public CalendarEventBuilder isOrganizer(boolean organizer) {
            this.isOrganizer = organizer;
            return this;
        }

        public CalendarEventBuilder isResolvedToOnlineMeeting(boolean resolvedToOnlineMeeting) {
            this.isResolvedToOnlineMeeting = resolvedToOnlineMeeting;
            return this;
        }

        public CalendarEventBuilder organizerEmail(String organizerEmail) {
            this.organizerEmail = organizerEmail;
            return this;
        }

        public CalendarEventBuilder platformEventId(String platformEventId) {
            this.platformEventId = platformEventId;
            return this;
        }

        /**
         * Sets the flag isRecurrent() later returns; no recurrence data is checked against it.
         */
        public CalendarEventBuilder isRecurrent(boolean recurrent) {
            this.isRecurrent = recurrent;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events that share the same attendees list.
         */
        public CalendarEvent build() {
            return new CalendarEvent(this);
        }
    }
}
