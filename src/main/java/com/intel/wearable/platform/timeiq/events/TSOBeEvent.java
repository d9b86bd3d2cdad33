/*
 * Holds one event of the BE type: a place and arrival time from the parent class, plus calendar
 * and alarm flags, recurrence, creation time, stakeholders and the user id and modification stamp
 * used by the sync layer. Instances come from the nested builder, which is seeded from a BeEvent,
 * from another TSOBeEvent, or from a place and time with defaults. objectToMap and
 * initObjectFromMap write and read the same string keys, so a map written by one can be fed to the
 * other. update copies edits from a BeEvent into an existing instance in place.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOSyncDbObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *         This class represents a BE Event.
 */
public class TSOBeEvent extends TSOEvent implements ITSOSyncDbObject {

    /**
     * True when the duration was set through the builder's public duration(long), or copied as
     * true from a source event or map; an event built from place and time with no duration call
     * keeps false.
     */
    private boolean userDefinedDuration = false;
    private boolean addToCalendar;
    private boolean notificationAsAlarm;
    private RecurrenceDetails recurrenceDetails;
    /**
     * Milliseconds; the default builder fills it from ITSOTimeUtil, and update never changes it.
     */
    private long eventCreationTime;
    private List<ContactInfo> stakeHolders;

    /**
     * Sync stamp in milliseconds, taken from the system clock at construction and replaced by the
     * map value or setModificationTimeStamp.
     */
    protected long modificationTimeInMillis;
    protected String userId;

    public TSOBeEvent() {
        // Every field except the stamp keeps its Java default until initObjectFromMap or the
        // setters fill it.
        initSyncDbObject();
    }

    protected TSOBeEvent(TSOBeEventBuilder tsoBeEventBuilder) {
        super(tsoBeEventBuilder);
        // userId is not on the builder, so a built event has a null userId until setUserId or
        // initObjectFromMap sets it.
        initSyncDbObject();
        this.addToCalendar = tsoBeEventBuilder.addToCalendar;
        this.notificationAsAlarm = tsoBeEventBuilder.notificationAsAlarm;
        this.recurrenceDetails = tsoBeEventBuilder.recurrenceDetails;
        this.eventCreationTime = tsoBeEventBuilder.eventCreationTime;
        this.stakeHolders = tsoBeEventBuilder.stakeHolders;
        this.userDefinedDuration = tsoBeEventBuilder.userDefinedDuration;
    }

    protected void initSyncDbObject() {
        modificationTimeInMillis = System.currentTimeMillis();
    }

    public List<ContactInfo> getStakeHolders() {
        return stakeHolders;
    }

    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    public boolean isNotificationAsAlarm() {
        return notificationAsAlarm;
    }

    public RecurrenceDetails getRecurrenceDetails() {
        return recurrenceDetails;
    }

    public long getEventCreationTime() {
        return eventCreationTime;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> params) {
        // A null map leaves the object exactly as it was.
        if (params != null) {
            super.initObjectFromMap(params);
            userId = (String) params.get("userId");
            // The current system time is passed as the default, so a map without this key gets a
            // fresh stamp.
            modificationTimeInMillis = MapConversionUtils.getLong(params, "modificationTimeInMillis", System.currentTimeMillis());
            // Read with no presence check, so the map must carry this key with a Boolean value.
            addToCalendar = (Boolean) params.get("addToCalendar");
            // An absent key resets the flag to false instead of keeping an earlier value, unlike
            // userDefinedDuration below.
            if (params.containsKey("notificationAsAlarm"))
                notificationAsAlarm = (boolean) params.get("notificationAsAlarm");
            else {
                notificationAsAlarm = false;
            }
            // Read as Number because a decoded map may hold an Integer or a Long; an Integer 5
            // becomes 5L, and an absent key leaves the current value.
            Number eventCreationTimeAsNumber = (Number) params.get("eventCreationTime");
            if (eventCreationTimeAsNumber != null) {
                eventCreationTime = eventCreationTimeAsNumber.longValue();
            }
            // An absent key keeps the current recurrence, which is null on a fresh object.
            if (params.containsKey("recurrenceDetails")) {
                recurrenceDetails = new RecurrenceDetails();
                recurrenceDetails.initObjectFromMap((Map<String, Object>) params.get("recurrenceDetails"));
            }
            List<Map<String, Object>> stakeList = (List<Map<String, Object>>) params.get("stakeHolders");

            // Always a new list, even when the key is absent, so after loading stakeHolders is
            // never null but may be empty.
            stakeHolders = new ArrayList<>();
            if (stakeList != null) {
                for (Map<String, Object> untypedStakeHolder : stakeList) {
                    ContactInfo stakeHolder = new ContactInfo();
                    stakeHolder.initObjectFromMap(untypedStakeHolder);
                    stakeHolders.add(stakeHolder);
                }
            }

            // An absent key keeps the current value, false on a fresh object.
            if (params.containsKey("userDefinedDuration")) {
                userDefinedDuration = (boolean) params.get("userDefinedDuration");
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the parent's map, so inherited fields and the ones added here share one flat
        // map.
        Map map = super.objectToMap();
        map.put("userId", userId);
        map.put("modificationTimeInMillis", modificationTimeInMillis);
        map.put("addToCalendar", addToCalendar);
        map.put("notificationAsAlarm", notificationAsAlarm);
        map.put("eventCreationTime", eventCreationTime);
        // No key is written for a null recurrence; reading such a map back leaves
        // recurrenceDetails unchanged.
        if (recurrenceDetails != null)
            map.put("recurrenceDetails", recurrenceDetails.objectToMap());
        List<Map<String, Object>> stakesConverted = new ArrayList<>();
        // A null list writes no key and reads back as an empty list; equals treats that empty list
        // as different from null.
        if (stakeHolders != null) {
            for (ContactInfo stakeHolder : stakeHolders) {
                stakesConverted.add(stakeHolder.objectToMap());
            }
            map.put("stakeHolders", stakesConverted);
        }
        map.put("userDefinedDuration", userDefinedDuration);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TSOBeEvent)) return false;
        // The parent compares the inherited fields first; only then are the fields of this class
        // checked.
        if (!super.equals(o)) return false;

        TSOBeEvent that = (TSOBeEvent) o;

        // modificationTimeInMillis is not compared, so two copies that differ only in sync stamp
        // are equal.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (addToCalendar != that.addToCalendar) return false;
        if (notificationAsAlarm != that.notificationAsAlarm) return false;
        if (eventCreationTime != that.eventCreationTime) return false;
        if (userDefinedDuration != that.userDefinedDuration) return false;
        if (recurrenceDetails != null ? !recurrenceDetails.equals(that.recurrenceDetails) : that.recurrenceDetails != null)
            return false;
        return stakeHolders != null ? stakeHolders.equals(that.stakeHolders) : that.stakeHolders == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, userId included and the stamp left out, so equal objects
        // get equal hashes.
        int result = super.hashCode();
        result = 31 * result + (userId == null ? 0 : userId.hashCode());
        result = 31 * result + (addToCalendar ? 1 : 0);
        result = 31 * result + (notificationAsAlarm ? 1 : 0);
        result = 31 * result + (recurrenceDetails != null ? recurrenceDetails.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high 32 bits into its low 32 bits.
        result = 31 * result + (int) (eventCreationTime ^ (eventCreationTime >>> 32));
        result = 31 * result + (stakeHolders != null ? stakeHolders.hashCode() : 0);
        result = 31 * result + (userDefinedDuration ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // userId and the modification stamp are not printed.
        final StringBuilder sb = new StringBuilder("TSOBeEvent{");
        sb.append("addToCalendar=").append(addToCalendar);
        sb.append(", notificationAsAlarm=").append(notificationAsAlarm);
        sb.append(", recurrenceDetails=").append(recurrenceDetails);
        sb.append(", eventCreationTime=").append(eventCreationTime);
        sb.append(", stakeHolders=").append(stakeHolders);
        sb.append(", userDefinedDuration=").append(userDefinedDuration);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The self-type parameter makes the inherited setters return this builder, so calls can be
     * chained with the ones declared here.
     */
    public static class TSOBeEventBuilder extends TSOEventBuilder<TSOBeEventBuilder> {

        private List<ContactInfo> stakeHolders;
        private boolean addToCalendar;
        private boolean notificationAsAlarm;
        private RecurrenceDetails recurrenceDetails;
        private long eventCreationTime;
        public boolean userDefinedDuration = false;

        /**
         * edit a builder from BeEvent
         *
         * @param beEvent
         */
        public TSOBeEventBuilder(BeEvent beEvent) {
            // The event id is not copied here, unlike the TSOBeEvent constructor, so the built
            // event has whatever id the parent builder starts with.
            super(beEvent.getLocation(), beEvent.getArrivalTime());
            // The private overload copies both the duration and the source's user-defined flag
            // instead of forcing the flag to true.
            duration(beEvent);
            eventType(TSOEventType.BE);
            stakeHolders = beEvent.getStakeHolders();
            addToCalendar = beEvent.isAddToCalendar();
            notificationAsAlarm = beEvent.isNotificationAsAlarm();
            calendarId(beEvent.getCalendarId());
            subject(beEvent.getSubject());
            description(beEvent.getDescription());
            reminderTimeBeforeTTL(beEvent.getReminderTimeBeforeTTL());
            recurrenceDetails(beEvent.getRecurrenceDetails());
            alertOnEventStart(beEvent.isAlertOnEventStart());
            alertOnEventEnd(beEvent.isAlertOnEventEnd());
            generalAlarmTime(beEvent.getGeneralAlarmTime());
            disableTTLAlerts(beEvent.isDisableTTLAlerts());
            disableGeneralReminderAlerts(beEvent.isDisableGeneralReminderAlerts());
            preferredTransportType(beEvent.getPreferredTransportType());
            // The source's creation time is kept, not regenerated.
            eventCreationTime(beEvent.getEventCreationTime());
            tag(beEvent.getTag());
            timeZone(beEvent.getTimeZone());
            eventSource(beEvent.getEventSource());

        }

        /**
         * generate default builder
         *
         * @param location
         * @param arrivalTime
         */
        public TSOBeEventBuilder(TSOPlace location, long arrivalTime) {
            super(location, arrivalTime);
            this.addToCalendar = false;
            this.notificationAsAlarm = false;
            this.eventType(TSOEventType.BE);
            this.recurrenceDetails = null;
            this.stakeHolders = null;
            // Resolved through ClassFactory on each construction, so the time comes from whatever
            // ITSOTimeUtil the factory supplies.
            this.eventCreationTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        }

        /**
         * edit a builder from TSOBeEvent
         *
         * @param tsoBeEvent
         */
        public TSOBeEventBuilder(TSOBeEvent tsoBeEvent) {
            super(tsoBeEvent.getLocation(), tsoBeEvent.getArrivalTime());
            // Copying the id lets the built event stand for the same stored event when editing.
            eventId(tsoBeEvent.getEventId());
            duration(tsoBeEvent);
            eventType(TSOEventType.BE);
            stakeHolders = tsoBeEvent.getStakeHolders();
            addToCalendar = tsoBeEvent.isAddToCalendar();
            notificationAsAlarm = tsoBeEvent.isNotificationAsAlarm();
            calendarId(tsoBeEvent.getCalendarId());
            subject(tsoBeEvent.getSubject());
            description(tsoBeEvent.getDescription());
            reminderTimeBeforeTTL(tsoBeEvent.getReminderTimeBeforeTTL());
            recurrenceDetails(tsoBeEvent.getRecurrenceDetails());
            alertOnEventStart(tsoBeEvent.isAlertOnEventStart());
            alertOnEventEnd(tsoBeEvent.isAlertOnEventEnd());
            generalAlarmTime(tsoBeEvent.getGeneralAlarmTime());
            disableTTLAlerts(tsoBeEvent.isDisableTTLAlerts());
            disableGeneralReminderAlerts(tsoBeEvent.isDisableGeneralReminderAlerts());
            preferredTransportType(tsoBeEvent.getPreferredTransportType());
            eventCreationTime(tsoBeEvent.getEventCreationTime());
            tag(tsoBeEvent.getTag());
            timeZone(tsoBeEvent.getTimeZone());
            eventSource(tsoBeEvent.getEventSource());

        }

        public TSOBeEventBuilder eventCreationTime(long eventCreationTime) {
            this.eventCreationTime = eventCreationTime;
            return this;
        }

        public TSOBeEventBuilder addToCalendar(boolean addToCalendar) {
            this.addToCalendar = addToCalendar;
            return this;
        }

        public TSOBeEventBuilder recurrenceDetails(RecurrenceDetails recurrenceDetails) {
            this.recurrenceDetails = recurrenceDetails;
            return this;
        }

        public TSOBeEventBuilder stakeHolders(List<ContactInfo> stakeHolders) {
            this.stakeHolders = stakeHolders;
            return this;
        }

        /**
         * Any call marks the duration as user-defined; duration(3600000) sets the flag even if
         * that equals the parent's default.
         */
        @Override
        public TSOBeEventBuilder duration(long duration) {
            super.duration(duration);
            this.userDefinedDuration = true;
            return this;
        }

        /**
         * Private overloads, not overrides, so they can set the flag from the source without going
         * through the public method.
         */
        private TSOBeEventBuilder duration(TSOBeEvent beEvent) {
            super.duration(beEvent.getDuration());
            this.userDefinedDuration = beEvent.userDefinedDuration;
            return this;
        }

        private TSOBeEventBuilder duration(BeEvent beEvent) {
            super.duration(beEvent.getDuration());
            this.userDefinedDuration = beEvent.isUserDefinedDuration();
            return this;
        }

        @Override
        public TSOBeEvent build() {
            // The constructor copies the builder fields; the builder holds the stakeholder list
            // and recurrence by reference, and the event takes the same references.
            return new TSOBeEvent(this);
        }

    }

    // Copies the editable fields of the given BeEvent into this event
    public void update(BeEvent beEvent) {
        // eventId, eventType, eventCreationTime, timeZone, userId and modificationTimeInMillis are
        // left unchanged.
        addToCalendar = beEvent.isAddToCalendar();
        notificationAsAlarm = beEvent.isNotificationAsAlarm();
        location = beEvent.getLocation();
        arrivalTime = beEvent.getArrivalTime();
        duration = beEvent.getDuration();
        // lastUpdateTime comes from the injected ITSOTimeUtil, while the sync stamp stays at its
        // previous value.
        lastUpdateTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        calendarId = beEvent.getCalendarId();
        // The field now refers to the same list that beEvent returns.
        stakeHolders = beEvent.getStakeHolders();
        subject = beEvent.getSubject();
        description = beEvent.getDescription();
        reminderTimeBeforeTTL = beEvent.getReminderTimeBeforeTTL();
        generalAlarmTime = beEvent.getGeneralAlarmTime();
        disableTTLAlerts = beEvent.isDisableTTLAlerts();
        disableGeneralReminderAlerts = beEvent.isDisableGeneralReminderAlerts();
        recurrenceDetails = beEvent.getRecurrenceDetails();
        alertOnEventStart = beEvent.isAlertOnEventStart();
        alertOnEventEnd = beEvent.isAlertOnEventEnd();
        preferredTransportType = beEvent.getPreferredTransportType();
        // Taken from the source as is, so an edit can turn the flag off again.
        userDefinedDuration = beEvent.isUserDefinedDuration();
        tag = beEvent.getTag();
        eventSource = beEvent.getEventSource();
    }

    public boolean isUserDefinedDuration() {
        return userDefinedDuration;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public long getModificationTimeStamp() {
        return modificationTimeInMillis;
    }

    @Override
    public void setModificationTimeStamp(long modificationTimeStamp) {
        // The value replaces the stamp as given; nothing here checks that it is newer than the
        // current one.
        this.modificationTimeInMillis = modificationTimeStamp;
    }

}
