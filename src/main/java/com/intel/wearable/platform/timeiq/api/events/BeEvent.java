/*
 * Holds a user-created event: calendar, alarm, recurrence, creation-time, stakeholder and
 * duration-origin data on top of the BaseEvent fields. It is made either through BeEventBuilder or
 * through the no-argument constructor followed by initObjectFromMap. The builder either starts
 * fresh from a place and start time, stamping the creation time from an ITSOTimeUtil, or copies an
 * existing BeEvent so it can be changed and rebuilt. objectToMap and initObjectFromMap write and
 * read the same keys on top of the base map. equals and hashCode extend the base versions with the
 * six fields declared here.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BeEvent model class, represents an event added by a user using the Be application.
 * this event is supported by timeIQ engine<br>
 * this model represents an event used for further processing by the timeIQ engine. <br>
 *
 */
public class BeEvent extends BaseEvent {
    private boolean addToCalendar;
    private boolean notificationAsAlarm;
    /**
     * Null means not recurring, because isRecurrent is derived from this field alone.
     */
    private RecurrenceDetails recurrenceDetails;
    /**
     * Stays 0 on a JSON-constructed event until initObjectFromMap sets it from the map.
     */
    private long eventCreationTime = 0L;
    private List<ContactInfo> stakeHolders;
    /**
     * True once the builder's public duration(long) has been called; it is carried unchanged
     * through builder copies and the map.
     */
    private boolean userDefinedDuration = false;

    //json c'tor
    public BeEvent() {
    }

    /**
     * Copies builder fields by reference, so the stakeHolders list and recurrenceDetails object
     * are shared between the builder and every event it builds.
     */
    private BeEvent(BeEventBuilder builder) {
        super(builder);
        this.recurrenceDetails = builder.recurrenceDetails;
        this.addToCalendar = builder.addToCalendar;
        this.notificationAsAlarm = builder.notificationAsAlarm;
        this.eventCreationTime = builder.eventCreationTime;
        this.stakeHolders = builder.stakeHolders;
        this.userDefinedDuration = builder.userDefinedDuration;
    }


    public long getEventCreationTime() {
        return eventCreationTime;
    }

    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    public boolean isNotificationAsAlarm() {
        return notificationAsAlarm;
    }

    /**
     * Reads the inherited eventType, which the fresh builder sets to BE and the copy builder takes
     * from the source event.
     */
    @Override
    public TSOEventType getEventType() {
        return eventType;
    }

    public RecurrenceDetails getRecurrenceDetails() {
        return recurrenceDetails;
    }

    public List<ContactInfo> getStakeHolders() {
        return stakeHolders;
    }

    public boolean isUserDefinedDuration() {
        return userDefinedDuration;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BeEvent{");
        sb.append(super.toString());
        sb.append(", addToCalendar=").append(addToCalendar);
        sb.append(", notificationAsAlarm=").append(notificationAsAlarm);
        sb.append(", recurrenceDetails=").append(recurrenceDetails);
        sb.append(", eventCreationTime=").append(eventCreationTime);
        sb.append(", stakeHolders=").append(stakeHolders);
        sb.append(", userDefinedDuration=").append(userDefinedDuration);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The BaseEventBuilder<BeEventBuilder> type argument lets inherited setters return
     * BeEventBuilder, so base and Be-specific calls chain in any order, apart from the duration
     * and userDefinedDuration interplay.
     */
    public static class BeEventBuilder extends BaseEventBuilder<BeEventBuilder> {

        private boolean addToCalendar;
        private boolean notificationAsAlarm;
        private RecurrenceDetails recurrenceDetails;
        private long eventCreationTime = 0L;
        private List<ContactInfo> stakeHolders;
        private boolean userDefinedDuration = false;


        /**
         * create a builder starting from given be-event.
         **/
        public BeEventBuilder(BeEvent event) {
            // After super(event) the shared fields are set again through the builder setters;
            // userDefinedDuration is not copied directly but through the private duration(BeEvent)
            // overload.
            super(event);
            this.eventType = event.getEventType();
            this.timeZone(event.getTimeZone());
            this.calendarId(event.getCalendarId());
            // Must use the private overload: the public duration(long) would force
            // userDefinedDuration to true, so a copy of an event whose duration was never set
            // explicitly would come back marked user-defined.
            this.duration(event); // pass event without the builder, for internal use only!
            this.id(event.getId());
            this.subject(event.getSubject());
            this.description(event.getDescription());
            this.reminderTimeBeforeTTL(event.getReminderTimeBeforeTTL());
            this.alertOnEventStart(event.isAlertOnEventStart());
            this.alertOnEventEnd(event.isAlertOnEventEnd());
            // The same list instance is kept, so edits to it show up in both the source event and
            // any event built from this builder.
            this.stakeHolders = event.getStakeHolders();
            this.attendanceType(event.getAttendanceType());
            this.tag(event.getTag());
            this.eventSource(event.getEventSource());

            //BeEvent Only
            this.addToCalendar = event.isAddToCalendar();
            this.notificationAsAlarm = event.isNotificationAsAlarm();
            this.recurrenceDetails = event.getRecurrenceDetails();
            this.eventCreationTime = event.getEventCreationTime();
        }

        /**
         * everything has must have a: location and start time.
         *
         * @param injectedTimeUtil - source of the creation time; the two-argument constructor resolves it with ClassFactory.
         */
        public BeEventBuilder(TSOPlace location, long startTime,
                              ITSOTimeUtil injectedTimeUtil) {
            // The creation time is read here, when the builder is made, not in build(); a builder
            // made at 1000 ms and built at 5000 ms yields eventCreationTime 1000 unless
            // eventCreationTime(long) overrides it.
            super(location, startTime);
            this.addToCalendar = false;
            this.notificationAsAlarm = false;
            this.recurrenceDetails = null;
            this.eventType = TSOEventType.BE;
            this.stakeHolders = null;
            this.eventCreationTime = injectedTimeUtil.getCurrentTimeMillis();
            this.userDefinedDuration = false;
        }

        /**
         * everything has must have a: location and start time.
         */
        public BeEventBuilder(TSOPlace location, long startTime) {
            this(location, startTime, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
        }

        public BeEventBuilder recurrenceDetails(RecurrenceDetails recurrenceDetails) {
            this.recurrenceDetails = recurrenceDetails;
            return this;
        }

        public BeEventBuilder addToCalendar(boolean addToCalendar) {
            this.addToCalendar = addToCalendar;
            return this;
        }

        public BeEventBuilder notificationAsAlarm(boolean notificationAsAlarm) {
            this.notificationAsAlarm = notificationAsAlarm;
            return this;
        }

        public BeEventBuilder eventCreationTime(long eventCreationTime) {
            this.eventCreationTime = eventCreationTime;
            return this;
        }

        public BeEventBuilder stakeHolders(List<ContactInfo> stakeHolders) {
            this.stakeHolders = stakeHolders;
            return this;
        }

        public BeEventBuilder userDefinedDuration(boolean userDefinedDuration) {
            this.userDefinedDuration = userDefinedDuration;
            return this;
        }

        /**
         * Any explicit duration marks the event as user-defined; a later
         * userDefinedDuration(false) clears the flag again, while an earlier one is overwritten by
         * this call.
         */
        @Override
        public BeEventBuilder duration(long duration) {
            return super.duration(duration).userDefinedDuration(true);
        }

        /**
         * used internally for builder clone only.
         */
        private BeEventBuilder duration(BeEvent event) {
            // Keeps the source event's flag exactly, reading the private field directly, which the
            // nested builder is allowed to do.
            return super.duration(event.getDuration()).userDefinedDuration(event.userDefinedDuration);
        }

        public BeEvent build() {
            return new BeEvent(this);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal when the base fields and these six
        // match; null fails the instanceof check.
        if (!(o instanceof BeEvent) || !super.equals(o)) return false;

        BeEvent beEvent = (BeEvent) o;

        // recurrenceDetails and stakeHolders are compared null-safely: two nulls match, but a null
        // list and an empty list do not.
        return addToCalendar == beEvent.addToCalendar &&
                notificationAsAlarm == beEvent.notificationAsAlarm &&
                eventCreationTime == beEvent.eventCreationTime &&
                userDefinedDuration == beEvent.userDefinedDuration &&
                (recurrenceDetails != null ? recurrenceDetails.equals(beEvent.recurrenceDetails) :
                        beEvent.recurrenceDetails == null) &&
                (stakeHolders != null ? stakeHolders.equals(beEvent.stakeHolders) :
                        beEvent.stakeHolders == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (addToCalendar ? 1 : 0);
        result = 31 * result + (notificationAsAlarm ? 1 : 0);
        result = 31 * result + (recurrenceDetails != null ? recurrenceDetails.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves: 4294967297
        // (2^32+1) has halves 1 and 1, giving 0.
        result = 31 * result + (int) (eventCreationTime ^ (eventCreationTime >>> 32));
        result = 31 * result + (stakeHolders != null ? stakeHolders.hashCode() : 0);
        result = 31 * result + (userDefinedDuration ? 1 : 0);
        return result;
    }

    /**
     * Method to be called after the json object and map are envelopes and the event object is to be returned.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);
        // The cast unboxes, so a map without addToCalendar throws NullPointerException;
        // notificationAsAlarm on the next line instead becomes false when its key is absent.
        addToCalendar = (boolean) map.get("addToCalendar");
        notificationAsAlarm = map.containsKey("notificationAsAlarm") && ((boolean) map.get("notificationAsAlarm"));
        // recurrenceDetails is replaced only when the map holds it; otherwise the field keeps its
        // earlier value, which is null on a JSON-constructed event.
        Map<String, Object> recurrentDetailsMap = (Map<String, Object>) map.get("recurrenceDetails");
        if (recurrentDetailsMap != null) {
            recurrenceDetails = new RecurrenceDetails();
            recurrenceDetails.initObjectFromMap(recurrentDetailsMap);
        }
        // Going through Number accepts any numeric type, such as Integer or Long, that the map
        // holds; a missing key throws NullPointerException.
        eventCreationTime = ((Number) map.get("eventCreationTime")).longValue();
        // Each nested map becomes a new ContactInfo; with no stakeHolders key the field is left as
        // it was.
        List<Map<String, Object>> stakeHoldersMap = (List<Map<String, Object>>) map.get("stakeHolders");
        if (stakeHoldersMap != null) {
            stakeHolders = new ArrayList<>();
            for (Map<String, Object> stakeHolder : stakeHoldersMap) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.initObjectFromMap(stakeHolder);
                stakeHolders.add(contactInfo);
            }
        }
        // As with addToCalendar, a missing userDefinedDuration key throws on unboxing.
        this.userDefinedDuration = (boolean) map.get("userDefinedDuration");
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Builds on the base map and adds this class's keys under the same names initObjectFromMap
        // reads.
        Map<String, Object> envelope = super.objectToMap();
        envelope.put("addToCalendar", addToCalendar);
        envelope.put("notificationAsAlarm", notificationAsAlarm);
        // The key is omitted when null, which initObjectFromMap then reads as no recurrence.
        if (recurrenceDetails != null) {
            envelope.put("recurrenceDetails", recurrenceDetails.objectToMap());
        }
        envelope.put("eventCreationTime", eventCreationTime);
        // The key is written only for a non-null list, so null round-trips as an absent key and an
        // empty list round-trips as an empty list.
        List<Map<String, Object>> stakeHoldersMap = new ArrayList<>();
        if (this.stakeHolders != null) {
            for (ContactInfo holder : this.stakeHolders) {
                stakeHoldersMap.add(holder.objectToMap());
            }
            envelope.put("stakeHolders", stakeHoldersMap);
        }
        envelope.put("userDefinedDuration", userDefinedDuration);
        return envelope;
    }

    /**
     * Recurrence is derived from recurrenceDetails rather than from a stored flag.
     */
    @Override
    public boolean isRecurrent() {
        return recurrenceDetails != null;
    }
}
