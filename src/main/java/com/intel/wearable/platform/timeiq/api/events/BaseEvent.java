/*
 * Holds one event's place, arrival time, duration, alert flags and descriptive fields, with
 * getters only. Instances normally come from BaseEventBuilder: its constructor fills defaults,
 * chained setters adjust values, and build() copies every builder field into a new event. The
 * no-argument constructor instead leaves fields at Java defaults for initObjectFromMap to fill.
 * objectToMap and initObjectFromMap convert to and from a string-keyed map, storing enums by name
 * and the location as a nested map. equals and hashCode cover the same twenty fields, so equal
 * events hash alike.
 */
package com.intel.wearable.platform.timeiq.api.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.events.TSOEventAttendanceType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base class for events/reminders.
 */
public class BaseEvent implements IEvent {

    private TSOPlace location;
    /**
     * Epoch milliseconds; when set through the builder, seconds and milliseconds are already
     * zeroed.
     */
    private long arrivalTime;
    private String timeZone;
    private String calendarId;
    /**
     * Milliseconds; the builder truncates it to whole minutes and defaults it to 1,800,000.
     */
    private long duration;
    private boolean allDayEvent;
    private String id;
    private String subject;
    private String description;
    private long reminderTimeBeforeTTL;
    /**
     * Protected so subclasses can assign it directly; it still takes part in equals, hashCode and
     * the map form.
     */
    protected TSOEventType eventType;
    /**
     * Builder default is 900,000; the value is stored exactly as passed to generalAlarmTime().
     */
    private long generalAlarmTime;
    private boolean disableTTLAlerts;
    private boolean disableGeneralReminderAlerts;
    private boolean alertOnEventStart;
    private boolean alertOnEventEnd;
    private TransportType preferredTransportType;
    private String tag;
    /**
     * Builder defaults are GOING here and USER for eventSource; the no-argument constructor leaves
     * both null.
     */
    private TSOEventAttendanceType attendanceType;
    private EventSource eventSource;

    @Override
    public TSOPlace getLocation() {
        return location;
    }

    @Override
    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public long getArrivalTime() {
        return arrivalTime;
    }

    public String getCalendarId() {
        return calendarId;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isAllDayEvent() {
        return allDayEvent;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getReminderTimeBeforeTTL() {
        return reminderTimeBeforeTTL;
    }

    @Override
    public TransportType getPreferredTransportType() {
        return preferredTransportType;
    }

    @Override
    public TSOEventType getEventType() {
        return null;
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
    public String getTag() {
        return tag;
    }

    @Override
    public TSOEventAttendanceType getAttendanceType() {
        return attendanceType;
    }

    @Override
    public EventSource getEventSource() {
        return eventSource;
    }

    /**
     * Fixed at false; nothing in this class stores recurrence.
     */
    @Override
    public boolean isRecurrent() {
        return false;
    }

    /**
     * Copies each builder field one-for-one, so later builder setter calls do not change this
     * event; reference fields such as location still point at the same TSOPlace the builder holds.
     */
    protected BaseEvent(final BaseEventBuilder builder) {
        location = builder.location;
        arrivalTime = builder.arrivalTime;
        timeZone = builder.timeZone;
        duration = builder.duration;
        allDayEvent = builder.allDayEvent;
        calendarId = builder.calendarId;
        id = builder.id;
        subject = builder.subject;
        description = builder.description;
        reminderTimeBeforeTTL = builder.reminderTimeBeforeTTL;
        eventType = builder.eventType;
        generalAlarmTime = builder.generalAlarmTime;
        disableTTLAlerts = builder.disableTTLAlerts;
        disableGeneralReminderAlerts = builder.disableGeneralReminderAlerts;
        alertOnEventStart = builder.alertOnEventStart;
        alertOnEventEnd = builder.alertOnEventEnd;
        preferredTransportType = builder.preferredTransportType;
        tag = builder.tag;
        attendanceType = builder.attendanceType;
        eventSource = builder.eventSource;

    }

    /**
     * Leaves every field at its Java default (zero, false or null); initObjectFromMap can then
     * populate it.
     */
    public BaseEvent() {
    }

    /**
     * Strings are wrapped in single quotes, and a null field prints as the text null instead of
     * throwing.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseEvent{");
        sb.append("location=").append(location);
        sb.append(", arrivalTime=").append(arrivalTime);
        sb.append(", timeZone=").append(timeZone);
        sb.append(", calendarId='").append(calendarId).append('\'');
        sb.append(", duration=").append(duration);
        sb.append(", allDayEvent=").append(allDayEvent);
        sb.append(", id='").append(id).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", reminderTimeBeforeTTL=").append(reminderTimeBeforeTTL);
        sb.append(", eventType=").append(eventType);
        sb.append(", generalAlarmTime=").append(generalAlarmTime);
        sb.append(", disableTTLAlerts=").append(disableTTLAlerts);
        sb.append(", disableGeneralReminderAlerts=").append(disableGeneralReminderAlerts);
        sb.append(", alertOnEventStart=").append(alertOnEventStart);
        sb.append(", alertOnEventEnd=").append(alertOnEventEnd);
        sb.append(", preferredTransportType=").append(preferredTransportType);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", attendanceType=").append(attendanceType);
        sb.append(", eventSource=").append(eventSource);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Uses instanceof rather than getClass, so a subclass instance can equal a BaseEvent whose
     * twenty fields match. Primitives and enums compare with ==, which is exact for enum
     * constants; other references use a null-safe equals where two nulls match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseEvent)) {
            return false;
        }

        BaseEvent baseEvent = (BaseEvent) o;

        if (arrivalTime != baseEvent.arrivalTime) {
            return false;
        }
        if (duration != baseEvent.duration) {
            return false;
        }
        if (reminderTimeBeforeTTL != baseEvent.reminderTimeBeforeTTL) {
            return false;
        }
        if (generalAlarmTime != baseEvent.generalAlarmTime) {
            return false;
        }
        if (disableTTLAlerts != baseEvent.disableTTLAlerts) {
            return false;
        }
        if (disableGeneralReminderAlerts != baseEvent.disableGeneralReminderAlerts) {
            return false;
        }
        if (alertOnEventStart != baseEvent.alertOnEventStart) {
            return false;
        }
        if (alertOnEventEnd != baseEvent.alertOnEventEnd) {
            return false;
        }
        if (allDayEvent != baseEvent.allDayEvent) {
            return false;
        }
        if (!(location != null ? location.equals(baseEvent.location) : baseEvent.location == null)) {
            return false;
        }
        if (!(calendarId != null ? calendarId.equals(baseEvent.calendarId) : baseEvent.calendarId == null)) {
            return false;
        }
        if (!(id != null ? id.equals(baseEvent.id) : baseEvent.id == null)) {
            return false;
        }
        if (!(subject != null ? subject.equals(baseEvent.subject) : baseEvent.subject == null)) {
            return false;
        }
        if (!(description != null ? description.equals(baseEvent.description) : baseEvent.description == null)) {
            return false;
        }
        if (eventType != baseEvent.eventType) {
            return false;
        }
        if (preferredTransportType != baseEvent.preferredTransportType) {
            return false;
        }
        if (!(tag != null ? tag.equals(baseEvent.tag) : baseEvent.tag == null)) {
            return false;
        }
        if (!(timeZone != null ? timeZone.equals(baseEvent.timeZone) : baseEvent.timeZone == null)) {
            return false;
        }
        if (attendanceType != baseEvent.attendanceType) {
            return false;
        }
        return eventSource == baseEvent.eventSource;

    }

    /**
     * Multiplies by 31 and adds each field in turn, over the same fields equals checks. Each long
     * is folded by XORing its high 32 bits into the low ones: 0x1_0000_0001 gives 0x1_0000_0000,
     * whose int cast is 0. Booleans add 1 or 0, and null references add 0.
     */
    @Override
    public int hashCode() {
        int result;
        result = location != null ? location.hashCode() : 0;
        result = 31 * result + (int) (arrivalTime ^ (arrivalTime >>> 32));
        result = 31 * result + (calendarId != null ? calendarId.hashCode() : 0);
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (reminderTimeBeforeTTL ^ (reminderTimeBeforeTTL >>> 32));
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (int) (generalAlarmTime ^ (generalAlarmTime >>> 32));
        result = 31 * result + (disableTTLAlerts ? 1 : 0);
        result = 31 * result + (disableGeneralReminderAlerts ? 1 : 0);
        result = 31 * result + (allDayEvent ? 1 : 0);
        result = 31 * result + (alertOnEventStart ? 1 : 0);
        result = 31 * result + (alertOnEventEnd ? 1 : 0);
        result = 31 * result + (preferredTransportType != null ? preferredTransportType.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        result = 31 * result + (attendanceType != null ? attendanceType.hashCode() : 0);
        result = 31 * result + (eventSource != null ? eventSource.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites fields from a map shaped like objectToMap's output. The Number casts accept
     * Integer as well as Long values. The four long keys and the four alert or disable flags are
     * required: if one is missing, unboxing null throws NullPointerException, and a value of the
     * wrong type throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        Map<String, Object> tempMap;

        // Location is optional; when the key is absent the current location is kept rather than
        // cleared.
        tempMap = (Map<String, Object>) map.get("location");
        if (tempMap != null) {
            location = new TSOPlace();
            location.initObjectFromMap(tempMap);
        }

        arrivalTime = ((Number) map.get("arrivalTime")).longValue();
        calendarId = (String) map.get("calendarId");
        duration = ((Number) map.get("duration")).longValue();
        // Plain string keys may be absent or null; each simply reads as null.
        id = (String) map.get("id");
        subject = (String) map.get("subject");
        description = (String) map.get("description");
        reminderTimeBeforeTTL = ((Number) map.get("reminderTimeBeforeTTL")).longValue();
        generalAlarmTime = ((Number) map.get("generalAlarmTime")).longValue();
        disableTTLAlerts = (Boolean) map.get("disableTTLAlerts");
        disableGeneralReminderAlerts = (Boolean) map.get("disableGeneralReminderAlerts");
        alertOnEventStart = (Boolean) map.get("alertOnEventStart");

        // Unlike the other flags, allDayEvent may be absent, and then keeps its current value
        // (false on a new instance).
        Boolean tempAllDayEvent = (Boolean) map.get("allDayEvent");
        if (tempAllDayEvent != null) {
            allDayEvent = tempAllDayEvent;
        }

        alertOnEventEnd = (Boolean) map.get("alertOnEventEnd");

        // Enums arrive as their names; valueOf throws IllegalArgumentException for a name that is
        // not a constant, and an absent key leaves the field unchanged.
        String tempStr = (String) map.get("preferredTransportType");
        if (tempStr != null) {
            preferredTransportType = TransportType.valueOf(tempStr);
        }

        tempStr = (String) map.get("eventType");
        if (tempStr != null) {
            eventType = TSOEventType.valueOf(tempStr);
        }

        tag = (String) map.get("tag");
        timeZone = (String) map.get("timeZone");

        tempStr = (String) map.get("attendanceType");
        if (tempStr != null) {
            attendanceType = TSOEventAttendanceType.valueOf(tempStr);
        }

        tempStr = (String) map.get("eventSource");
        if (tempStr != null) {
            eventSource = EventSource.valueOf(tempStr);
        }


    }

    /**
     * Produces the form initObjectFromMap reads: longs are boxed as Long, flags as Boolean, string
     * fields are stored even when null, location becomes a nested map and enums become their
     * names. The result is a new mutable HashMap on each call.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        // A null location or null enum is omitted rather than stored as null; initObjectFromMap
        // treats both cases the same.
        if (location != null) {
            map.put("location", location.objectToMap());
        }

        map.put("arrivalTime", arrivalTime);
        map.put("calendarId", calendarId);
        map.put("duration", duration);
        map.put("id", id);
        map.put("subject", subject);
        map.put("description", description);
        map.put("reminderTimeBeforeTTL", reminderTimeBeforeTTL);
        map.put("generalAlarmTime", generalAlarmTime);
        map.put("disableTTLAlerts", disableTTLAlerts);
        map.put("disableGeneralReminderAlerts", disableGeneralReminderAlerts);
        map.put("allDayEvent", allDayEvent);
        map.put("alertOnEventStart", alertOnEventStart);
        map.put("alertOnEventEnd", alertOnEventEnd);

        if (preferredTransportType != null) {
            map.put("preferredTransportType", preferredTransportType.name());
        }

        if (eventType != null) {
            map.put("eventType", eventType.name());
        }

        map.put("tag", tag);

        map.put("timeZone", timeZone);

        if (attendanceType != null) {
            map.put("attendanceType", attendanceType.name());
        }

        if (eventSource != null) {
            map.put("eventSource", eventSource.name());
        }

        return map;

    }

    /**
     * T is the concrete builder type, so a subclass builder's chained setters keep returning that
     * subclass. Each (T) this cast is unchecked and depends on subclasses passing their own type
     * as T.
     */
    public static class BaseEventBuilder<T extends BaseEventBuilder> {
        /**
         * Millisecond constants: 600,000, 1,800,000 and 900,000.
         */
        protected static final long TEN_MINUTES = 10 * 60 * 1000;
        protected static final long THIRTY_MINUTES = 30 * 60 * 1000;
        protected static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
        protected static final long DEFAULT_DURATION = THIRTY_MINUTES;
        protected static final long DEFAULT_GENERAL_ALARM = FIFTEEN_MINUTES;

        private TSOPlace location;
        private long arrivalTime;
        private String timeZone;
        private String calendarId;
        private long duration;
        private boolean allDayEvent;
        private String id;
        private String subject;
        private String description;
        private long reminderTimeBeforeTTL;
        protected TSOEventType eventType;
        private long generalAlarmTime;
        private boolean disableTTLAlerts;
        private boolean disableGeneralReminderAlerts;
        private boolean alertOnEventStart;
        private boolean alertOnEventEnd;
        private TransportType preferredTransportType;
        private String tag;
        private TSOEventAttendanceType attendanceType;
        private EventSource eventSource;


        /**
         * Starts from defaults: 30-minute duration, a general alarm of 900,000, a reminder of 0, a
         * fresh random id, attendance GOING, source USER, and every flag false. The arrival time
         * goes through arrivalTime(), so it is truncated to the minute in the same way as later
         * updates.
         */
        public BaseEventBuilder(final TSOPlace location, long arrivalMilliSeconds) {
            this.location = location;
            arrivalTime(arrivalMilliSeconds);
            this.timeZone = null;
            this.calendarId = null;
            // Assigned directly, since the default is already whole minutes; duration() would give
            // the same value.
            this.duration = DEFAULT_DURATION;
            this.allDayEvent = false;
            this.id = generateEventId();
            this.subject = null;
            this.description = null;
            this.reminderTimeBeforeTTL = 0L;
            this.generalAlarmTime = DEFAULT_GENERAL_ALARM;
            this.disableTTLAlerts = false;
            this.disableGeneralReminderAlerts = false;
            this.alertOnEventStart = false;
            this.alertOnEventEnd = false;
            this.preferredTransportType = null;
            this.tag = null;
            this.attendanceType = TSOEventAttendanceType.GOING;
            this.eventSource = EventSource.USER;
        }

        /**
         * Reads each field back through the event's getters, so editing and rebuilding keeps the
         * same id. Arrival time and duration are copied as stored, without being truncated again,
         * and location refers to the same TSOPlace.
         */
        public BaseEventBuilder(BaseEvent event) {
            this.location = event.getLocation();
            this.arrivalTime = event.getArrivalTime();
            this.timeZone = event.getTimeZone();
            this.calendarId = event.getCalendarId();
            this.duration = event.getDuration();
            this.allDayEvent = event.isAllDayEvent();
            this.id = event.getId();
            this.subject = event.getSubject();
            this.description = event.getDescription();
            this.reminderTimeBeforeTTL = event.getReminderTimeBeforeTTL();
            this.eventType = event.getEventType();
            this.generalAlarmTime = event.getGeneralAlarmTime();
            this.disableTTLAlerts = event.isDisableTTLAlerts();
            this.disableGeneralReminderAlerts = event.isDisableGeneralReminderAlerts();
            this.alertOnEventStart = event.isAlertOnEventStart();
            this.alertOnEventEnd = event.isAlertOnEventEnd();
            this.preferredTransportType = event.getPreferredTransportType();
            this.tag = event.getTag();
            this.attendanceType = event.getAttendanceType();
            this.eventSource = event.getEventSource();
        }

        public T disableTTLAlerts(boolean disableTTLAlerts) {
            this.disableTTLAlerts = disableTTLAlerts;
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

        /**
         * Stored as given, with no unit conversion.
         */
        public T generalAlarmTime(long minutesBeforeTime) {
            this.generalAlarmTime = minutesBeforeTime;
            return (T) this;
        }

        /**
         * Stored as given; the constructor default is 0.
         */
        public T reminderTimeBeforeTTL(long minutesBeforeTTL) {
            this.reminderTimeBeforeTTL = minutesBeforeTTL;
            return (T) this;
        }

        public T timeZone(String timeZone) {
            this.timeZone = timeZone;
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

        /**
         * sets duration. Rounds down to whole minutes.
         *
         * @param duration - current duration time in milliseconds
         * @return BaseEventBuilder<T>
         */
        @SuppressWarnings("unchecked")
        public T duration(final long duration) {
            // Integer division truncates toward zero: 95,000 gives 95,000 / 60,000 = 1, so 60,000;
            // -30,000 gives 0.
            this.duration = (duration / (60 * 1000)) * 60 * 1000;
            return (T) this;
        }

        public T allDayEvent(final boolean allDayEvent) {
            this.allDayEvent = allDayEvent;
            return (T) this;
        }

        /**
         * Replaces the generated UUID; nothing here checks for a null or repeated id.
         */
        public T id(String id) {
            this.id = id;
            return (T) this;
        }

        public T location(final TSOPlace location) {
            this.location = location;
            return (T) this;
        }

        public T calendarId(String calendarId) {
            this.calendarId = calendarId;
            return (T) this;
        }

        /**
         * Zeroes seconds and milliseconds on a Calendar in the default time zone, so 12:34:56.789
         * becomes 12:34:00.000. Minutes and larger units are kept, so the stored value can be up
         * to 59,999 ms earlier than the input.
         */
        public T arrivalTime(final long arrivalTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(arrivalTime);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.arrivalTime = calendar.getTimeInMillis();
            return (T) this;
        }

        public T preferredTransportType(final TransportType preferredTransportType) {
            this.preferredTransportType = preferredTransportType;
            return (T) this;
        }

        public T tag(String tag) {
            this.tag = tag;
            return (T) this;
        }

        public T attendanceType(TSOEventAttendanceType attendanceType) {
            this.attendanceType = attendanceType;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T eventSource(EventSource eventSource) {
            this.eventSource = eventSource;
            return (T) this;
        }

        /**
         * Each call makes a new BaseEvent from the current builder state, so one builder can
         * produce several events. They all share the same id unless id() is called between builds.
         */
        public BaseEvent build() {
            return new BaseEvent(this);
        }

        /**
         * Returns the string form of a random version-4 UUID (36 characters), so separately
         * created builders get practically distinct ids.
         */
        public static String generateEventId() {
            return UUID.randomUUID().toString();

        }

    }

}
