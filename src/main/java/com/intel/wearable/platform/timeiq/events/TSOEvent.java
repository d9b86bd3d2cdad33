/*
 * Holds one event's place, timing, alert settings and metadata as a storable object, and converts
 * it to and from a string-keyed map. New events come from the nested generic builder, which fills
 * in defaults and hands itself to the protected constructor. Stored events are restored by calling
 * initObjectFromMap after the no-argument constructor. update merges a newer copy of the same
 * event into this instance, guarded by id and last-update time. equals and hashCode cover the same
 * fields plus the base object's, so the two stay consistent.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;

import java.util.Map;

/**
 * The base class supplies objectId, which serves as the event id, plus the base map conversion and
 * base equality that every override here calls first.
 */
public class TSOEvent extends ATSOBaseDBObject implements ITSOEvent {
    /**
     * Starts as "-1" and is never set by either constructor or by update. Only initObjectFromMap
     * changes it, and it assigns the map's value directly, so a map without a "user" key sets it
     * to null.
     */
    private String user = "-1";
    protected TSOPlace location;
    protected long arrivalTime;
    /**
     * Added to arrivalTime by getEndTime, so both must use the same unit. The builder's default is
     * FIFTEEN_MINUTES, which is 900000 ms.
     */
    protected long duration;
    protected boolean allDayEvent;
    protected long lastUpdateTime;
    protected TSOEventType eventType;
    protected String calendarId;
    protected long generalAlarmTime;
    protected String subject;
    protected String description;
    protected long reminderTimeBeforeTTL;
    protected boolean disableTTLAlerts;
    protected boolean disableGeneralReminderAlerts;
    protected boolean alertOnEventStart;
    protected boolean alertOnEventEnd;
    protected TransportType preferredTransportType;
    protected String tag;
    protected String timeZone;
    protected TSOEventAttendanceType attendanceType;
    protected EventSource eventSource;

    /**
     * Leaves every field at its Java default, apart from user. It is meant to be followed by
     * initObjectFromMap.
     */
    public TSOEvent() {
    }

    /**
     * Copies every builder value except eventCreationTime. user keeps its "-1" default.
     */
    protected TSOEvent(TSOEventBuilder<?> builder) {
        this.location = builder.location;
        this.arrivalTime = builder.arrivalTime;
        this.duration = builder.duration;
        this.allDayEvent = builder.allDayEvent;
        this.lastUpdateTime = builder.lastUpdateTime;
        this.eventType = builder.eventType;
        this.calendarId = builder.calendarId;
        this.generalAlarmTime = builder.generalAlarmTime;

        // Only a non-null builder id replaces objectId, so an event built without an id keeps
        // whatever objectId the base class gave it.
        if (builder.eventId != null) {
            this.objectId = builder.eventId;
        }
        this.subject = builder.subject;
        this.description = builder.description;
        this.reminderTimeBeforeTTL = builder.reminderTimeBeforeTTL;
        this.disableTTLAlerts = builder.disableTTLAlerts;
        this.disableGeneralReminderAlerts = builder.disableGeneralReminderAlerts;
        this.alertOnEventStart = builder.alertOnEventStart;
        this.alertOnEventEnd = builder.alertOnEventEnd;
        this.preferredTransportType = builder.preferredTransportType;
        this.tag = builder.tag;
        this.timeZone = builder.timeZone;
        this.attendanceType = builder.attendanceType;
        this.eventSource = builder.eventSource;
    }

    /**
     * Copies the other event's values into this one and returns true only when they were applied.
     * Callers can use the result to tell whether anything was stored.
     */
    public boolean update(ITSOEvent event) {
        boolean isUpdated = false;
        // The ids must match, and the incoming time must not be older. For example, a stored time
        // of 100 accepts an incoming 100 or 101 but rejects 99. Equal times still count as an
        // update, so applying the same event twice returns true both times.
        if ((event != null) &&
                (this.getEventId().equals(event.getEventId())) &&
                (this.lastUpdateTime <= event.getLastUpdateTime())) {
            // Event type is not among the copied fields, so it keeps its current value.
            this.location = event.getLocation();
            this.arrivalTime = event.getArrivalTime();
            this.duration = event.getDuration();
            this.allDayEvent = event.isAllDayEvent();
            this.calendarId = event.getCalendarId();
            this.lastUpdateTime = event.getLastUpdateTime();
            this.subject = event.getSubject();
            this.description = event.getDescription();
            this.reminderTimeBeforeTTL = event.getReminderTimeBeforeTTL();
            this.generalAlarmTime = event.getGeneralAlarmTime();
            this.disableTTLAlerts = event.isDisableTTLAlerts();
            this.disableGeneralReminderAlerts = event.isDisableGeneralReminderAlerts();
            this.alertOnEventStart = event.isAlertOnEventStart();
            this.alertOnEventEnd = event.isAlertOnEventEnd();
            this.preferredTransportType = event.getPreferredTransportType();
            this.tag = event.getTag();
            this.timeZone = event.getTimeZone();
            this.attendanceType = event.getAttendanceType();
            this.eventSource = event.getEventSource();
            isUpdated = true;
        }
        return isUpdated;
    }

    @Override
    public TSOEventAttendanceType getAttendanceType() {
        return this.attendanceType;
    }

    @Override
    public String getEventId() {
        return this.objectId;
    }

    @Override
    public TSOPlace getLocation() {
        return this.location;
    }

    @Override
    public TSOEventType getEventType() {
        return this.eventType;
    }

    @Override
    public long getArrivalTime() {
        return this.arrivalTime;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public boolean isAllDayEvent() {
        return allDayEvent;
    }

    @Override
    public long getEndTime() {
        // For example, arrivalTime 1000 with the default duration of 900000 gives an end time of
        // 901000. The sum is not checked for overflow.
        return getArrivalTime() + getDuration();
    }

    @Override
    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        // Setting this directly changes how later update calls compare times, because update
        // accepts only incoming times greater than or equal to this value.
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String getSubject() {
        return this.subject;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public long getReminderTimeBeforeTTL() {
        return reminderTimeBeforeTTL;
    }

    @Override
    public long getGeneralAlarmTime() {
        return generalAlarmTime;
    }

    @Override
    public boolean isDisableTTLAlerts() {
        return disableTTLAlerts;
    }

    @Override
    public boolean isDisableGeneralReminderAlerts() {
        return disableGeneralReminderAlerts;
    }

    @Override
    public boolean isAlertOnEventStart() {
        return alertOnEventStart;
    }

    @Override
    public boolean isAlertOnEventEnd() {
        return alertOnEventEnd;
    }

    @Override
    public TransportType getPreferredTransportType() {
        return preferredTransportType;
    }

    @Override
    public boolean isPhoneMeeting() {
        // Fixed to false in this class, as is isOnlineMeeting, so isRealWorldMeeting returns true
        // here.
        return false;
    }

    @Override
    public boolean isOnlineMeeting() {
        return false;
    }

    @Override
    public boolean isRealWorldMeeting() {
        return !isPhoneMeeting() && !isOnlineMeeting();
    }

    @Override
    public String getCalendarId() {
        return this.calendarId;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public EventSource getEventSource() {
        return eventSource;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> obj) {
        // The base class reads its own keys first. The keys below are then read over the same map.
        super.initObjectFromMap(obj);

        // The nested map is cast without a check. A TSOPlace is created at (0, 0) and then filled
        // in by its own initObjectFromMap.
        Map<String, Object> locationObj = (Map<String, Object>) obj.get("location");
        if (locationObj != null) {
            this.location = new TSOPlace(0, 0);
            this.location.initObjectFromMap(locationObj);
        }

        String strEventType = (String) obj.get("eventType");
        if (strEventType != null) {
            // valueOf throws IllegalArgumentException for a name that is not in the enum. Names
            // are written with name() in objectToMap, so a round trip matches.
            this.eventType = TSOEventType.valueOf(strEventType);
        }

        // Casting to Number accepts Integer, Long or Double values, and longValue truncates any
        // fraction. A missing key leaves the field's current value in place.
        Number arrivalTimeObject = (Number) obj.get("arrivalTime");
        if (arrivalTimeObject != null) {
            this.arrivalTime = arrivalTimeObject.longValue();
        }

        Number durationObject = (Number) obj.get("duration");
        if (durationObject != null) {
            this.duration = durationObject.longValue();
        }

        Number lastUpdateTimeObject = (Number) obj.get("lastUpdateTime");
        if (lastUpdateTimeObject != null) {
            this.lastUpdateTime = lastUpdateTimeObject.longValue();
        }

        // These string fields are assigned even when the key is missing, so an absent key sets
        // them to null. Numeric, boolean and enum fields are treated differently: an absent key
        // leaves them as they were.
        this.user = (String) obj.get("user");
        this.calendarId = (String) obj.get("calendarId");
        this.subject = (String) obj.get("subject");
        this.description = (String) obj.get("description");

        Number reminderTimeBeforeTTLObject = (Number) obj.get("reminderTimeBeforeTTL");
        if (reminderTimeBeforeTTLObject != null) {
            this.reminderTimeBeforeTTL = reminderTimeBeforeTTLObject.longValue();
        }

        Number generalAlarmTimeObject = (Number) obj.get("generalAlarmTime");
        if (generalAlarmTimeObject != null) {
            this.generalAlarmTime = generalAlarmTimeObject.longValue();
        }

        // Unboxing happens only after the null check, so a missing key cannot throw here. A value
        // that is not a Boolean throws ClassCastException.
        Boolean disableTTLAlertsObject = (Boolean) obj.get("disableTTLAlerts");
        if (disableTTLAlertsObject != null) {
            this.disableTTLAlerts = disableTTLAlertsObject;
        }

        Boolean allDayEventObject = (Boolean) obj.get("allDayEvent");
        if (allDayEventObject != null) {
            this.allDayEvent = allDayEventObject;
        }

        Boolean disableGeneralReminderAlertsObject = (Boolean) obj.get("disableGeneralReminderAlerts");
        if (disableGeneralReminderAlertsObject != null) {
            this.disableGeneralReminderAlerts = disableGeneralReminderAlertsObject;
        }

        Boolean alertOnEventStartObject = (Boolean) obj.get("alertOnEventStart");
        if (alertOnEventStartObject != null) {
            this.alertOnEventStart = alertOnEventStartObject;
        }

        Boolean alertOnEventEndObject = (Boolean) obj.get("alertOnEventEnd");
        if (alertOnEventEndObject != null) {
            this.alertOnEventEnd = alertOnEventEndObject;
        }

        String strPreferredTransportType = (String) obj.get("preferredTransportType");
        if (strPreferredTransportType != null) {
            this.preferredTransportType = TransportType.valueOf(strPreferredTransportType);
        }
        this.tag = (String) obj.get("tag");
        this.timeZone = (String) obj.get("timeZone");

        String strAttendanceType = (String) obj.get("attendanceType");
        if (strAttendanceType != null) {
            this.attendanceType = TSOEventAttendanceType.valueOf(strAttendanceType);
        }

        String strEventSource = (String) obj.get("eventSource");
        if (strEventSource != null) {
            this.eventSource = EventSource.valueOf(strEventSource);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from the base class map, so the base fields and these fields share one document.
        Map<String, Object> document = super.objectToMap();
        // Null location and null enum fields are left out of the map, while null strings are
        // written as null values. When the map is read back, a missing key leaves the field
        // unchanged but a null string sets the field to null.
        if (location != null) {
            document.put("location", location.objectToMap());
        }
        // Primitive fields are boxed to Long or Boolean here, which matches the Number and Boolean
        // casts used when the map is read back.
        document.put("arrivalTime", arrivalTime);
        if (eventType != null) {
            document.put("eventType", eventType.name());
        }
        document.put("duration", duration);
        document.put("lastUpdateTime", lastUpdateTime);
        document.put("user", user);
        document.put("calendarId", calendarId);
        document.put("description", description);
        document.put("subject", subject);
        document.put("reminderTimeBeforeTTL", reminderTimeBeforeTTL);
        document.put("generalAlarmTime", generalAlarmTime);
        document.put("disableTTLAlerts", disableTTLAlerts);
        document.put("disableGeneralReminderAlerts", disableGeneralReminderAlerts);
        document.put("allDayEvent", allDayEvent);
        document.put("alertOnEventStart", alertOnEventStart);
        document.put("alertOnEventEnd", alertOnEventEnd);
        if (preferredTransportType != null) {
            document.put("preferredTransportType", preferredTransportType.name());
        }
        document.put("tag", tag);
        document.put("timeZone", timeZone);
        if (attendanceType != null) {
            document.put("attendanceType", attendanceType.name());
        }
        if (eventSource != null) {
            document.put("eventSource", eventSource.name());
        }
        return document;
    }

    @Override
    public String toString() {
        // description is not included in this text, although equals and hashCode both use it.
        final StringBuilder sb = new StringBuilder("TSOEvent{");
        sb.append("location=").append(location);
        sb.append(", arrivalTime=").append(arrivalTime);
        sb.append(", duration=").append(duration);
        sb.append(", lastUpdateTime=").append(lastUpdateTime);
        sb.append(", eventType=").append(eventType);
        sb.append(", calendarId='").append(calendarId).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", reminderTimeBeforeTTL=").append(reminderTimeBeforeTTL);
        sb.append(", generalAlarmTime=").append(generalAlarmTime);
        sb.append(", disableTTLAlerts=").append(disableTTLAlerts);
        sb.append(", disableGeneralReminderAlerts=").append(disableGeneralReminderAlerts);
        sb.append(", alertOnEventStart=").append(alertOnEventStart);
        sb.append(", alertOnEventEnd=").append(alertOnEventEnd);
        sb.append(", allDayEvent=").append(allDayEvent);
        sb.append(", preferredTransportType=").append(preferredTransportType);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", timeZone='").append(timeZone).append('\'');
        sb.append(", attendanceType=").append(attendanceType);
        sb.append(", user='").append(user).append('\'');
        sb.append(", eventSource='").append(eventSource).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can compare equal to a plain TSOEvent.
        // super.equals then compares the base fields.
        if (!(o instanceof TSOEvent)) return false;
        if (!super.equals(o)) return false;

        TSOEvent tsoEvent = (TSOEvent) o;

        if (arrivalTime != tsoEvent.arrivalTime) return false;
        if (duration != tsoEvent.duration) return false;
        if (lastUpdateTime != tsoEvent.lastUpdateTime) return false;
        if (reminderTimeBeforeTTL != tsoEvent.reminderTimeBeforeTTL) return false;
        if (generalAlarmTime != tsoEvent.generalAlarmTime) return false;
        if (disableTTLAlerts != tsoEvent.disableTTLAlerts) return false;
        if (disableGeneralReminderAlerts != tsoEvent.disableGeneralReminderAlerts) return false;
        if (allDayEvent != tsoEvent.allDayEvent) return false;
        if (alertOnEventStart != tsoEvent.alertOnEventStart) return false;
        if (alertOnEventEnd != tsoEvent.alertOnEventEnd) return false;
        // Null-safe comparison: two null values count as equal, and one null value counts as
        // different.
        if (location != null ? !location.equals(tsoEvent.location) : tsoEvent.location != null) return false;
        // Enum values are singletons, so comparing them by identity is enough, and null on both
        // sides counts as equal.
        if (eventType != tsoEvent.eventType) return false;
        if (calendarId != null ? !calendarId.equals(tsoEvent.calendarId) : tsoEvent.calendarId != null) return false;
        if (subject != null ? !subject.equals(tsoEvent.subject) : tsoEvent.subject != null) return false;
        if (description != null ? !description.equals(tsoEvent.description) : tsoEvent.description != null)
            return false;
        if (preferredTransportType != tsoEvent.preferredTransportType) return false;
        if (tag != null ? !tag.equals(tsoEvent.tag) : tsoEvent.tag != null) return false;
        if (timeZone != null ? !timeZone.equals(tsoEvent.timeZone) : tsoEvent.timeZone != null) return false;
        if (attendanceType != tsoEvent.attendanceType) return false;
        if (user != null ? !user.equals(tsoEvent.user) : tsoEvent.user != null) return false;
        return eventSource == tsoEvent.eventSource;

    }

    @Override
    public int hashCode() {
        // Each field is folded in as result = 31 * result + fieldHash, starting from the base
        // hash. This covers the same fields that equals compares.
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        // A long is reduced to an int by XOR-ing its high half into its low half. For example,
        // 2^32 + 5 XOR 1 gives 2^32 + 4, and the cast to int keeps 4.
        result = 31 * result + (int) (arrivalTime ^ (arrivalTime >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (calendarId != null ? calendarId.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (reminderTimeBeforeTTL ^ (reminderTimeBeforeTTL >>> 32));
        result = 31 * result + (int) (generalAlarmTime ^ (generalAlarmTime >>> 32));
        // Booleans add 1 for true and 0 for false.
        result = 31 * result + (disableTTLAlerts ? 1 : 0);
        result = 31 * result + (allDayEvent ? 1 : 0);
        result = 31 * result + (disableGeneralReminderAlerts ? 1 : 0);
        result = 31 * result + (alertOnEventStart ? 1 : 0);
        result = 31 * result + (alertOnEventEnd ? 1 : 0);
        result = 31 * result + (preferredTransportType != null ? preferredTransportType.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        result = 31 * result + (attendanceType != null ? attendanceType.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (eventSource != null ? eventSource.hashCode() : 0);
        return result;
    }

    //Builders
    public static class TSOEventBuilder<T extends TSOEventBuilder> {

        /**
         * 15 * 60 * 1000 is 900000 milliseconds. It is computed in int arithmetic, which this
         * value fits, and then widened to long.
         */
        protected static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
        protected static final long DEFAULT_DURATION = FIFTEEN_MINUTES;
        protected static final long DEFAULT_GENERAL_ALARM = FIFTEEN_MINUTES;

        /**
         * These fields mirror the event's fields. generalAlarmTime is protected so that subclass
         * builders can set it directly.
         */
        private TSOPlace location;
        private long arrivalTime;
        private String eventId;
        private long duration;
        private boolean allDayEvent;
        private long eventCreationTime;
        private long lastUpdateTime;
        private String calendarId;
        private String subject;
        private String description;
        private long reminderTimeBeforeTTL;
        protected long generalAlarmTime;
        private boolean disableTTLAlerts;
        private boolean disableGeneralReminderAlerts;
        private boolean alertOnEventStart;
        private boolean alertOnEventEnd;
        private TransportType preferredTransportType;
        private String tag;
        private String timeZone;
        private TSOEventAttendanceType attendanceType;
        private EventSource eventSource;

        private TSOEventType eventType;

        /**
         * Loads every value from an existing event, including its id. An event rebuilt from this
         * builder therefore keeps the same objectId, and update on the original will accept it.
         */
        public TSOEventBuilder(TSOEvent tsoEvent) {
            this.eventId = tsoEvent.getEventId();
            this.location = tsoEvent.getLocation();
            this.arrivalTime = tsoEvent.getArrivalTime();
            this.duration = tsoEvent.getDuration();
            this.allDayEvent = tsoEvent.isAllDayEvent();
            this.lastUpdateTime = tsoEvent.getLastUpdateTime();
            this.eventCreationTime = tsoEvent.getCreationTime();
            this.eventType = tsoEvent.getEventType();
            this.calendarId = tsoEvent.getCalendarId();
            this.subject = tsoEvent.getSubject();
            this.description = tsoEvent.getDescription();
            this.reminderTimeBeforeTTL = tsoEvent.getReminderTimeBeforeTTL();
            this.generalAlarmTime = tsoEvent.getGeneralAlarmTime();
            this.disableTTLAlerts = tsoEvent.isDisableTTLAlerts();
            this.disableGeneralReminderAlerts = tsoEvent.isDisableGeneralReminderAlerts();
            this.alertOnEventStart = tsoEvent.isAlertOnEventStart();
            this.alertOnEventEnd = tsoEvent.isAlertOnEventEnd();
            this.preferredTransportType = tsoEvent.getPreferredTransportType();
            this.tag = tsoEvent.getTag();
            this.timeZone = tsoEvent.getTimeZone();
            this.attendanceType = tsoEvent.getAttendanceType();
            this.eventSource = tsoEvent.getEventSource();
        }

        /**
         * Starts a new event with no id and the default settings. Only the place and the arrival
         * time come from the caller.
         */
        public TSOEventBuilder(TSOPlace location, long arrivalTime) {
            this.location = location;
            this.arrivalTime = arrivalTime;
            this.eventId = null;
            this.duration = DEFAULT_DURATION;
            this.allDayEvent = false;
            // The two timestamps come from separate calls to the time utility resolved through
            // ClassFactory, so they can differ slightly.
            this.eventCreationTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            this.lastUpdateTime = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
            this.calendarId = null;
            this.subject = null;
            this.description = null;

            // A reminder offset of 0, with TTL and general-reminder alerts enabled because their
            // disable flags are false.
            this.reminderTimeBeforeTTL = 0;
            this.generalAlarmTime = DEFAULT_GENERAL_ALARM;
            this.disableTTLAlerts = false;
            this.disableGeneralReminderAlerts = false;
            this.alertOnEventStart = false;
            this.alertOnEventEnd = false;
            this.preferredTransportType = null;
            this.tag = null;
            this.timeZone = null;
            // New events default to GOING attendance and a USER source.
            this.attendanceType = TSOEventAttendanceType.GOING;
            this.eventSource = EventSource.USER;
        }

        /**
         * Each setter returns this cast to T, so a subclass builder declared with its own type
         * stays that type through chained calls. Because of erasure, the cast is not checked at
         * run time.
         */
        public T disableTTLAlerts(boolean disableTTLAlerts) {
            this.disableTTLAlerts = disableTTLAlerts;
            return (T) this;
        }

        public T allDayEvent(boolean allDayEvent) {
            this.allDayEvent = allDayEvent;
            return (T) this;
        }

        public T disableGeneralReminderAlerts(boolean disableGeneralReminderAlerts) {
            this.disableGeneralReminderAlerts = disableGeneralReminderAlerts;
            return (T) this;
        }

        public T alertOnEventStart(boolean alertOnEventStart) {
            this.alertOnEventStart = alertOnEventStart;
            return (T) this;
        }

        public T alertOnEventEnd(boolean alertOnEventEnd) {
            this.alertOnEventEnd = alertOnEventEnd;
            return (T) this;
        }

        public T subject(String subject) {
            this.subject = subject;
            return (T) this;
        }

        public T description(String description) {
            this.description = description;
            return (T) this;
        }

        public T reminderTimeBeforeTTL(long reminderTimeBeforeTTL) {
            this.reminderTimeBeforeTTL = reminderTimeBeforeTTL;
            return (T) this;
        }

        public T duration(long duration) {
            this.duration = duration;
            return (T) this;
        }

        /**
         * Setting this decides whether the built event will later replace, or be replaced by,
         * another copy through update.
         */
        public T lastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return (T) this;
        }

        public T eventType(TSOEventType eventType) {
            this.eventType = eventType;
            return (T) this;
        }

        public T calendarId(String calendarId) {
            this.calendarId = calendarId;
            return (T) this;
        }

        /**
         * A null id leaves the built event's objectId as the base class set it.
         */
        public T eventId(String eventId) {
            this.eventId = eventId;
            return (T) this;
        }

        public T location(TSOPlace location) {
            this.location = location;
            return (T) this;
        }

        public T arrivalTime(long arrivalTime) {
            this.arrivalTime = arrivalTime;
            return (T) this;
        }

        public T generalAlarmTime(long generalAlarmTime) {
            this.generalAlarmTime = generalAlarmTime;
            return (T) this;
        }

        public T preferredTransportType(TransportType preferredTransportType) {
            this.preferredTransportType = preferredTransportType;
            return (T) this;
        }

        public T tag(String tag) {
            this.tag = tag;
            return (T) this;
        }

        public T timeZone(String timeZone) {
            this.timeZone = timeZone;
            return (T) this;
        }

        public T attendanceType(TSOEventAttendanceType attendanceType) {
            this.attendanceType = attendanceType;
            return (T) this;
        }

        public T eventSource(EventSource eventSource) {
            this.eventSource = eventSource;
            return (T) this;
        }

        /**
         * Each call creates a new TSOEvent from the builder's current values, so one builder can
         * produce several independent events.
         */
        public TSOEvent build() {
            return new TSOEvent(this);
        }

    }

}
