/*
 * Holds a snapshot of one event together with alert timing, route, meeting and location-resolution
 * details, and converts that snapshot to and from a map with String keys. The two constructors
 * that take an ITSOEvent copy its scheduling fields, and the remaining groups are filled by
 * setters. objectToMap writes each field under a fixed key: enums become their name(), nested
 * objects become nested maps, and attendees become a list of maps. initObjectFromMap reads the
 * same keys back, so any key renamed in one method must be renamed in the other or that field is
 * lost on a round trip.
 */
package com.intel.wearable.platform.timeiq.events.audit;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.EventSource;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.events.ITSOEvent;
import com.intel.wearable.platform.timeiq.events.TSOEventChangeType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TSOEventAuditObj is used to keep audit details related to TSOEvent actions.
 * It is converted to and from a map.
 */
public class TSOEventAuditObj implements IMappable {
    /**
     * The audit record's own id, separate from innerEventId, which holds the id of the event
     * itself; the single-argument ITSOEvent constructor leaves it null.
     */
    private String         eventId;
    private String         innerEventId;
    /**
     * Serialized as a nested map; on reading it is rebuilt by creating a TSOPlace at (0.0, 0.0)
     * and then filling it from that map.
     */
    private TSOPlace       location;
    /**
     * Primitive, so objectToMap always writes it; an unset arrival time goes into the map as 0,
     * not as a missing key.
     */
    private long           arrivalTime;
    private long           duration;
    private long           lastUpdateTime;
    private TSOEventType   eventType;
    private String         calendarId;
    private String         subject;
    private long           reminderTimeBeforeTTL;
    private long           generalAlarmTime;
    /**
     * These three primitive flags default to false and are always written, so false and "not
     * recorded" look the same in the map.
     */
    private boolean        disableTTLAlerts;
    private boolean        alertOnEventStart;
    private boolean        alertOnEventEnd;
    private TransportType  preferredTransportType;
    private String         tag;
    private String         timeZone;
    private EventSource    eventSource;

    /**
     * Alert-related fields that no constructor sets; they stay null until a setter or
     * initObjectFromMap fills them.
     */
    private TSOEventChangeType       eventChangeType;
    private String                   writeCalendarId;
    /**
     * Boxed so null can mean "not recorded". objectToMap still writes the key with a null value,
     * and the reader then leaves the field as it was.
     */
    private Long                     calculatedNotificationTime;
    /**
     * Kept independently of calculatedNotificationTime; no code here derives one from the other,
     * so callers must set both if both are wanted.
     */
    private String                   calcNotificationTimeStr;
    private Long                     actualNotificationTime;
    private UpdateAlertResultType    ttlResultType;
    private String                   tsoAlertId;


    /**
     * Route and message fields; the enums among them are stored in the map by name only when
     * non-null.
     */
    private MessageType      messageType;
    private RouteDataType    ttlRouteDataType;
    private Long             ttlRouteDurationInMin;
    private Long             ttlArrivalTime;
    private String           ttlArrivalTimeStr;
    private Long             ttlDepartureTime;
    private String           ttlDepartureTimeStr;
    private MotType          ttlMotType;
    private EventActionType  eventActionType;
    /**
     * Primitive, unlike the neighbouring boxed times, so it is always written and reads back as 0
     * when never set.
     */
    private long             userChoiceSnoozeTime;
    private TriggeredEventType eventTriggerType;

    //audit stuff
    private Boolean        addToCalendar;
    /**
     * Although declared as Boolean, initObjectFromMap gives it false rather than null when the key
     * is absent.
     */
    private Boolean        notificationAsAlarm;
    private RecurrenceDetails recurrenceDetails;
    private Boolean isFromBe;
    private String  meetingId;
    private String  meetingLocationField;
    /**
     * After initObjectFromMap this is never null, because the reader always builds a new list,
     * which is empty when no attendees were stored.
     */
    private List<AttendeeMeetingData> attendees;
    private String                    organizerEmail;
    /**
     * Stored in the map under the key "isOrganizer", not "organizer".
     */
    private Boolean                   organizer;
    private Boolean                   allDayEvent;
    private Boolean                   recurrent;
    private Boolean                   isRecurrentSeriesChange;

    //resolved locations
    private String                   resolvedLocationProviderName;
    /**
     * Stored under the key "resolvedLocationResponse", which lacks the plural "s" of the field
     * name; both methods use that spelling.
     */
    private ResolvedLocationsResponse resolvedLocationsResponse;


    /**
     * Sets only the audit id; every other field keeps its Java default until setters or
     * initObjectFromMap assign it.
     */
    public TSOEventAuditObj(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Copies the event's scheduling fields and puts the event's own id into innerEventId, leaving
     * eventId null. The alert, route and meeting groups are not touched.
     */
    public TSOEventAuditObj(ITSOEvent event) {
        innerEventId            = event.getEventId();
        location                = event.getLocation();
        arrivalTime             = event.getArrivalTime();
        duration                = event.getDuration();
        lastUpdateTime          = event.getLastUpdateTime();
        eventType               = event.getEventType();
        calendarId              = event.getCalendarId();
        subject                 = event.getSubject();
        reminderTimeBeforeTTL   = event.getReminderTimeBeforeTTL();
        generalAlarmTime        = event.getGeneralAlarmTime();
        disableTTLAlerts        = event.isDisableTTLAlerts();
        alertOnEventStart       = event.isAlertOnEventStart();
        alertOnEventEnd         = event.isAlertOnEventEnd();
        preferredTransportType  = event.getPreferredTransportType();
        tag = event.getTag();
        timeZone                = event.getTimeZone();
        eventSource = event.getEventSource();
    }

    /**
     * Same copy as the single-argument ITSOEvent constructor, and it also sets the audit id, so
     * both eventId and innerEventId are filled.
     */
    public TSOEventAuditObj(String eventId, ITSOEvent event) {
        this.eventId = eventId;
        this.innerEventId            = event.getEventId();
        location                = event.getLocation();
        arrivalTime             = event.getArrivalTime();
        duration                = event.getDuration();
        lastUpdateTime          = event.getLastUpdateTime();
        eventType               = event.getEventType();
        calendarId              = event.getCalendarId();
        subject                 = event.getSubject();
        reminderTimeBeforeTTL   = event.getReminderTimeBeforeTTL();
        generalAlarmTime        = event.getGeneralAlarmTime();
        disableTTLAlerts        = event.isDisableTTLAlerts();
        alertOnEventStart       = event.isAlertOnEventStart();
        alertOnEventEnd         = event.isAlertOnEventEnd();
        preferredTransportType  = event.getPreferredTransportType();
        tag = event.getTag();
        timeZone                = event.getTimeZone();
        eventSource = event.getEventSource();
    }

    /**
     * Overwrites fields from the map produced by objectToMap. Primitive and boxed-number fields,
     * and the enums, change only when their key holds a value; plain String fields and most boxed
     * flags are assigned directly, so a missing key resets them to null. Calling it on an already
     * populated object therefore mixes old and new values.
     */
    @Override
    public void initObjectFromMap(Map<String,Object> objMap){
        // A null map leaves the object exactly as it was.
        if(objMap!=null){
            eventId = (String) objMap.get("eventId");
            innerEventId = (String) objMap.get("innerEventId");
            // When there is no location key the current location is kept, not cleared.
            Map locationMap = (Map)objMap.get("location");
            if(locationMap!=null){
                location = new TSOPlace(0.0, 0.0);
                location.initObjectFromMap(locationMap);
            }

            // Casting to Number accepts Integer, Long or Double, so the map may come from a parser
            // that picked any of them. For example, Integer 1500 gives 1500L, and Double 12.9
            // gives 12, because longValue truncates.
            Number possibleNumber = (Number)objMap.get("arrivalTime");
            if(possibleNumber!=null){
                arrivalTime = possibleNumber.longValue();
            }
            possibleNumber = (Number)objMap.get("duration");
            if(possibleNumber!=null){
                duration = possibleNumber.longValue();
            }
            possibleNumber = (Number)objMap.get("lastUpdateTime");
            if(possibleNumber!=null){
                lastUpdateTime = possibleNumber.longValue();
            }
            // valueOf needs the exact constant name; an unknown name throws
            // IllegalArgumentException and stops the read, with the fields before this one already
            // assigned.
            String stringValue = (String)objMap.get("eventType");
            if(stringValue!=null){
                eventType = TSOEventType.valueOf(stringValue);
            }
            // Assigned directly with no null check, so an absent key sets these Strings to null,
            // unlike the numeric fields above.
            calendarId = (String)objMap.get("calendarId");
            subject = (String)objMap.get("subject");

            possibleNumber = (Number)objMap.get("reminderTimeBeforeTTL");
            if(possibleNumber!=null){
                reminderTimeBeforeTTL = possibleNumber.longValue();
            }
            possibleNumber = (Number)objMap.get("generalAlarmTime");
            if(possibleNumber!=null){
                generalAlarmTime = possibleNumber.longValue();
            }
            // Unboxing happens only after the null check, so an absent flag keeps the primitive's
            // current value.
            Boolean booleanValue = (Boolean)objMap.get("disableTTLAlerts");
            if(booleanValue!=null){
                disableTTLAlerts = booleanValue;
            }
            booleanValue = (Boolean)objMap.get("alertOnEventStart");
            if(booleanValue!=null){
                alertOnEventStart = booleanValue;
            }
            booleanValue = (Boolean)objMap.get("alertOnEventEnd");
            if(booleanValue!=null){
                alertOnEventEnd = booleanValue;
            }
            stringValue = (String)objMap.get("preferredTransportType");
            if(stringValue!=null){
                preferredTransportType = TransportType.valueOf(stringValue);
            }

            // Written only when non-null, so a missing key here is normal and leaves the field
            // unchanged.
            stringValue = (String) objMap.get("eventChangeType");
            if(stringValue!=null){
                eventChangeType = TSOEventChangeType.valueOf(stringValue);
            }

            writeCalendarId = (String)objMap.get("writeCalendarId");
            tsoAlertId = (String)objMap.get("tsoAlertId");
            // The boxed Long fields are updated only when a number is present; a key written as
            // null by objectToMap leaves the previous value in place.
            possibleNumber = (Number)objMap.get("calculatedNotificationTime");

            if(possibleNumber!=null){
                calculatedNotificationTime = possibleNumber.longValue();
            }

            calcNotificationTimeStr = (String)objMap.get("calcNotificationTimeStr");

            possibleNumber = (Number)objMap.get("actualNotificationTime");

            if(possibleNumber!=null){
                actualNotificationTime = possibleNumber.longValue();
            }

            stringValue = (String)objMap.get("messageType");
            if(stringValue!=null){
                messageType = MessageType.valueOf(stringValue);
            }

            stringValue = (String)objMap.get("eventActionType");
            if(stringValue!=null){
                eventActionType = EventActionType.valueOf(stringValue);
            }

            // Read as a Number like the other times, so a Double in the map is truncated to whole
            // units here too.
            possibleNumber = (Number)objMap.get("userChoiceSnoozeTime");
            if(possibleNumber!=null){
                userChoiceSnoozeTime = possibleNumber.longValue();
            }

            possibleNumber = (Number)objMap.get("ttlRouteDurationInMin");
            if(possibleNumber!=null){
                ttlRouteDurationInMin = possibleNumber.longValue();
            }

            possibleNumber = (Number)objMap.get("ttlArrivalTime");
            if(possibleNumber!=null){
                ttlArrivalTime = possibleNumber.longValue();
            }

            possibleNumber = (Number)objMap.get("ttlDepartureTime");
            if(possibleNumber!=null){
                ttlDepartureTime = possibleNumber.longValue();
            }

            // Route enums are read by name; a missing key keeps the current value, which is null
            // for a freshly constructed object.
            stringValue = (String)objMap.get("ttlRouteDataType");
            if(stringValue!=null){
                ttlRouteDataType = RouteDataType.valueOf(stringValue);
            }

            stringValue = (String)objMap.get("ttlMotType");
            if(stringValue!=null){
                ttlMotType = MotType.valueOf(stringValue);
            }

            stringValue = (String)objMap.get("eventTriggerType");
            if(stringValue!=null){
                eventTriggerType = TriggeredEventType.valueOf(stringValue);
            }

            stringValue = (String)objMap.get("ttlResultType");
            if(stringValue!=null){
                ttlResultType = UpdateAlertResultType.valueOf(stringValue);
            }

            // These strings are assigned directly, so they become null when absent, even if
            // ttlArrivalTime and ttlDepartureTime were kept.
            ttlArrivalTimeStr = (String)objMap.get("ttlArrivalTimeStr");
            ttlDepartureTimeStr = (String)objMap.get("ttlDepartureTimeStr");

            //audit fields
            addToCalendar = ((Boolean)objMap.get("addToCalendar"));
            // The key check comes first, so a missing key yields false without reading a value.
            notificationAsAlarm = objMap.containsKey("notificationAsAlarm") && ((Boolean)objMap.get("notificationAsAlarm"));
            // Keyed on presence, not on a non-null value; objectToMap writes this key only when
            // recurrenceDetails is non-null, which keeps the two sides consistent.
            if(objMap.containsKey("recurrenceDetails")) {
                recurrenceDetails = new RecurrenceDetails();
                recurrenceDetails.initObjectFromMap((Map) objMap.get("recurrenceDetails"));
            }
            // Boxed flags assigned directly, so null after reading means the key was absent, which
            // is different from a stored false.
            isFromBe = (Boolean)objMap.get("isFromBe");
            meetingLocationField = (String)objMap.get("meetingLocationField");
            organizerEmail = (String)objMap.get("organizerEmail");
            // Reads the "isOrganizer" key into the organizer field, matching what objectToMap
            // writes.
            organizer = (Boolean)objMap.get("isOrganizer");
            allDayEvent = (Boolean)objMap.get("allDayEvent");
            recurrent = (Boolean)objMap.get("recurrent");
            meetingId = (String)objMap.get("meetingId");
            isRecurrentSeriesChange = (Boolean)objMap.get("isRecurrentSeriesChange");

            List<Map<String,Object>> attendeeList = (List<Map<String,Object>>)objMap.get("attendees");
            // A new list replaces any earlier one on every call, so attendees are never merged
            // with a previous read. Two stored attendee maps give a list of two
            // AttendeeMeetingData objects in the same order.
            attendees = new ArrayList<>();
            if(attendeeList!=null){
                for(Map<String,Object> attendeeMap : attendeeList){
                    AttendeeMeetingData meetingData = new AttendeeMeetingData();
                    meetingData.initObjectFromMap(attendeeMap);
                    attendees.add(meetingData);
                }
            }

            resolvedLocationProviderName = (String)objMap.get("resolvedLocationProviderName");
            // The key spelling must stay identical to the one in objectToMap, or the response is
            // silently dropped.
            Map<String,Object> resolvedLocationsResponseMap = (Map<String,Object>)objMap.get("resolvedLocationResponse");
            // When the key is absent, the earlier response object is kept.
            if(resolvedLocationsResponseMap!=null){
                ResolvedLocationsResponse response = new ResolvedLocationsResponse();
                response.initObjectFromMap(resolvedLocationsResponseMap);
                resolvedLocationsResponse = response;
            }
            // Read last and assigned directly, so these also become null when absent.
            tag = (String)objMap.get("tag");
            timeZone = (String)objMap.get("timeZone");
            // Passes null as the fallback argument to the shared enum helper, instead of calling
            // valueOf directly as the other enums do.
            eventSource = MapConversionUtils.getEnumOrDefault(objMap, "eventSource", null, EventSource.class);
        }
    }

    /**
     * Builds a new HashMap on each call, so callers may change the result without affecting this
     * object. Primitives are always written. Enums and nested objects are written only when
     * non-null, while many Strings and boxed values are written even when null.
     */
    @Override
    public Map<String,Object> objectToMap(){
        // HashMap accepts null values, so keys put with null still show up in containsKey checks
        // on the reading side.
        Map<String,Object> retVal = new HashMap<>();

        // The ids are omitted when null rather than written as null keys.
        if(eventId!=null){
            retVal.put("eventId",eventId);
        }
        if(innerEventId!=null){
            retVal.put("innerEventId",innerEventId);
        }
        if(location!=null){
            retVal.put("location",location.objectToMap());
        }

        // Primitives are boxed to Long or Boolean here, and the Number casts in initObjectFromMap
        // accept them. For example, duration 30L goes in as Long 30 and reads back as 30L.
        retVal.put("arrivalTime",arrivalTime);
        retVal.put("duration",duration);
        retVal.put("lastUpdateTime",lastUpdateTime);
        // The enum is stored as name(), the exact inverse of the valueOf call used when reading.
        if(eventType!=null){
            retVal.put("eventType",eventType.name());
        }
        // Written even when null; the reader assigns directly, so null comes back as null.
        retVal.put("calendarId",calendarId);
        retVal.put("subject",subject);
        retVal.put("reminderTimeBeforeTTL",reminderTimeBeforeTTL);
        retVal.put("generalAlarmTime",generalAlarmTime);
        retVal.put("disableTTLAlerts",disableTTLAlerts);
        retVal.put("alertOnEventStart",alertOnEventStart);
        retVal.put("alertOnEventEnd",alertOnEventEnd);

        if(preferredTransportType!=null){
            retVal.put("preferredTransportType",preferredTransportType.name());
        }
        if(eventChangeType!=null){
            retVal.put("eventChangeType", eventChangeType.name());
        }
        // Boxed Longs are written even when null; on reading, the null check then skips them and
        // leaves the target field unchanged.
        retVal.put("writeCalendarId",writeCalendarId);
        retVal.put("tsoAlertId",tsoAlertId);
        retVal.put("calculatedNotificationTime",calculatedNotificationTime);
        retVal.put("calcNotificationTimeStr",calcNotificationTimeStr);
        retVal.put("actualNotificationTime",actualNotificationTime);
        if(messageType!=null){
            retVal.put("messageType",messageType.name());
        }
        if(eventActionType!=null){
            retVal.put("eventActionType",eventActionType.name());
        }
        // Always written because the field is primitive.
        retVal.put("userChoiceSnoozeTime",userChoiceSnoozeTime);

        if(ttlRouteDataType!=null){
            retVal.put("ttlRouteDataType",ttlRouteDataType.name());
        }
        if(ttlMotType!=null){
            retVal.put("ttlMotType",ttlMotType.name());
        }
        // Route values are written unconditionally, with their string forms stored as given, never
        // formatted here.
        retVal.put("ttlRouteDurationInMin",ttlRouteDurationInMin);
        retVal.put("ttlArrivalTime",ttlArrivalTime);
        retVal.put("ttlArrivalTimeStr",ttlArrivalTimeStr);
        retVal.put("ttlDepartureTime",ttlDepartureTime);
        retVal.put("ttlDepartureTimeStr", ttlDepartureTimeStr);

        if(eventTriggerType!=null){
            retVal.put("eventTriggerType",eventTriggerType.name());
        }
        if(ttlResultType!=null){
            retVal.put("ttlResultType",ttlResultType.name());
        }

        // These are omitted when null. For notificationAsAlarm and recurrenceDetails this matters,
        // because the reader decides by key presence.
        if(addToCalendar!=null){
            retVal.put("addToCalendar", addToCalendar);
        }
        if(notificationAsAlarm!=null){
            retVal.put("notificationAsAlarm", notificationAsAlarm);
        }
        if(recurrenceDetails!=null){
            retVal.put("recurrenceDetails", recurrenceDetails.objectToMap());
        }
        if(isFromBe!=null){
            retVal.put("isFromBe", isFromBe);
        }
        retVal.put("meetingLocationField", meetingLocationField);
        // Each attendee is converted to its own map. A null list omits the key entirely, and the
        // reader turns that into an empty list, not null.
        if(attendees!=null) {
            List<Map<String,Object>> serializedAttendees = new ArrayList<>();
            for (AttendeeMeetingData attendeeMeetingData : attendees) {
                serializedAttendees.add(attendeeMeetingData.objectToMap());
            }
            retVal.put("attendees",serializedAttendees);
        }
        retVal.put("organizerEmail", organizerEmail);
        // Written under "isOrganizer", the key initObjectFromMap reads for the organizer field.
        retVal.put("isOrganizer", organizer);
        retVal.put("allDayEvent", allDayEvent);
        retVal.put("recurrent", recurrent);
        retVal.put("isRecurrentSeriesChange", isRecurrentSeriesChange);
        // Omitted when null; reading then sets meetingId to null because it is assigned directly.
        if(meetingId!=null){
            retVal.put("meetingId", meetingId);
        }
        if(resolvedLocationProviderName!=null){
            retVal.put("resolvedLocationProviderName", resolvedLocationProviderName);
        }

        // Nested response map stored under the singular key "resolvedLocationResponse".
        if(resolvedLocationsResponse!=null){
            retVal.put("resolvedLocationResponse", resolvedLocationsResponse.objectToMap());
        }
        // tag and timeZone are always written, even when null.
        retVal.put("tag", tag);
        retVal.put("timeZone", timeZone);
        // Written only when set; the reader hands the key to the shared enum helper with a null
        // fallback.
        if(eventSource!=null){
            retVal.put("eventSource", eventSource.name());
        }
        return  retVal;
    }

    /**
     * The method name has no "Is", but it sets isRecurrentSeriesChange, which is stored under the
     * key "isRecurrentSeriesChange".
     */
    public void setRecurrentSeriesChange(Boolean recurrentSeriesChange) {
        this.isRecurrentSeriesChange = recurrentSeriesChange;
    }

    public Boolean getIsRecurrentSeriesChange() {
        return isRecurrentSeriesChange;
    }

    /**
     * Returns the audit id, which stays null when the object was built only from an ITSOEvent.
     */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the id copied from the wrapped event, which is separate from the audit id.
     */
    public String getInnerEventId() {
        return innerEventId;
    }

    public void setInnerEventId(String innerEventId) {
        this.innerEventId = innerEventId;
    }

    public TSOPlace getLocation() {
        return location;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public TSOEventType getEventType() {
        return eventType;
    }

    public void setEventType(TSOEventType eventType) {
        this.eventType = eventType;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getReminderTimeBeforeTTL() {
        return reminderTimeBeforeTTL;
    }

    public void setReminderTimeBeforeTTL(long reminderTimeBeforeTTL) {
        this.reminderTimeBeforeTTL = reminderTimeBeforeTTL;
    }

    public long getGeneralAlarmTime() {
        return generalAlarmTime;
    }

    public void setGeneralAlarmTime(long generalAlarmTime) {
        this.generalAlarmTime = generalAlarmTime;
    }

    public boolean isDisableTTLAlerts() {
        return disableTTLAlerts;
    }

    public void setDisableTTLAlerts(boolean disableTTLAlerts) {
        this.disableTTLAlerts = disableTTLAlerts;
    }

    public boolean isAlertOnEventStart() {
        return alertOnEventStart;
    }

    public void setAlertOnEventStart(boolean alertOnEventStart) {
        this.alertOnEventStart = alertOnEventStart;
    }

    public boolean isAlertOnEventEnd() {
        return alertOnEventEnd;
    }

    public void setAlertOnEventEnd(boolean alertOnEventEnd) {
        this.alertOnEventEnd = alertOnEventEnd;
    }

    public TransportType getPreferredTransportType() {
        return preferredTransportType;
    }

    public void setPreferredTransportType(TransportType preferredTransportType) {
        this.preferredTransportType = preferredTransportType;
    }

    public TSOEventChangeType getEventChangeType() {
        return eventChangeType;
    }

    public void setEventChangeType(TSOEventChangeType eventChangeType) {
        this.eventChangeType = eventChangeType;
    }

    public String getWriteCalendarId() {
        return writeCalendarId;
    }

    public void setWriteCalendarId(String writeCalendarId) {
        this.writeCalendarId = writeCalendarId;
    }


    public String getTsoAlertId() {
        return tsoAlertId;
    }

    public void setTsoAlertId(String tsoAlertId) {
        this.tsoAlertId = tsoAlertId;
    }

    /**
     * Null means no calculated time was recorded; objectToMap still writes the key with a null
     * value.
     */
    public Long getCalculatedNotificationTime() {
        return calculatedNotificationTime;
    }

    public void setCalculatedNotificationTime(Long calculatedNotificationTime) {
        this.calculatedNotificationTime = calculatedNotificationTime;
    }

    public String getCalcNotificationTimeStr() {
        return calcNotificationTimeStr;
    }

    public void setCalcNotificationTimeStr(String calcNotificationTimeStr) {
        this.calcNotificationTimeStr = calcNotificationTimeStr;
    }

    public Long getActualNotificationTime() {
        return actualNotificationTime;
    }

    public void setActualNotificationTime(Long actualNotificationTime) {
        this.actualNotificationTime = actualNotificationTime;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public EventActionType getEventActionType() {
        return eventActionType;
    }

    public void setEventActionType(EventActionType eventActionType) {
        this.eventActionType = eventActionType;
    }

    public long getUserChoiceSnoozeTime() {
        return userChoiceSnoozeTime;
    }

    public void setUserChoiceSnoozeTime(long userChoiceSnoozeTime) {
        this.userChoiceSnoozeTime = userChoiceSnoozeTime;
    }

    public RouteDataType getTtlRouteDataType() {
        return ttlRouteDataType;
    }

    public void setTtlRouteDataType(RouteDataType ttlRouteDataType) {
        this.ttlRouteDataType = ttlRouteDataType;
    }

    public MotType getTtlMotType() {
        return ttlMotType;
    }

    public void setTtlMotType(MotType ttlMotType) {
        this.ttlMotType = ttlMotType;
    }

    public Long getTtlRouteDurationInMin() {
        return ttlRouteDurationInMin;
    }

    public void setTtlRouteDurationInMin(Long ttlRouteDurationInMin) {
        this.ttlRouteDurationInMin = ttlRouteDurationInMin;
    }

    public Long getTtlArrivalTime() {
        return ttlArrivalTime;
    }

    public void setTtlArrivalTime(Long ttlArrivalTime) {
        this.ttlArrivalTime = ttlArrivalTime;
    }

    public String getTtlArrivalTimeStr() {
        return ttlArrivalTimeStr;
    }

    public void setTtlArrivalTimeStr(String ttlArrivalTimeStr) {
        this.ttlArrivalTimeStr = ttlArrivalTimeStr;
    }

    public Long getTtlDepartureTime() {
        return ttlDepartureTime;
    }

    public void setTtlDepartureTime(Long ttlDepartureTime) {
        this.ttlDepartureTime = ttlDepartureTime;
    }

    public String getTtlDepartureTimeStr() {
        return ttlDepartureTimeStr;
    }

    public void setTtlDepartureTimeStr(String ttlDepartureTimeStr) {
        this.ttlDepartureTimeStr = ttlDepartureTimeStr;
    }

    public TriggeredEventType getEventTriggerType() {
        return eventTriggerType;
    }

    public void setEventTriggerType(TriggeredEventType eventTriggerType) {
        this.eventTriggerType = eventTriggerType;
    }

    public UpdateAlertResultType getTtlResultType() {
        return ttlResultType;
    }

    public void setTtlResultType(UpdateAlertResultType ttlResultType) {
        this.ttlResultType = ttlResultType;
    }

    /**
     * Null here means the value was never set, because objectToMap leaves the key out and the
     * reader then yields null.
     */
    public Boolean getAddToCalendar() {
        return addToCalendar;
    }

    public void setAddToCalendar(Boolean addToCalendar) {
        this.addToCalendar = addToCalendar;
    }

    /**
     * After a map read this is false, never null, even when the value was never stored.
     */
    public Boolean getNotificationAsAlarm() {
        return notificationAsAlarm;
    }

    public void setNotificationAsAlarm(Boolean notificationAsAlarm) {
        this.notificationAsAlarm = notificationAsAlarm;
    }

    public RecurrenceDetails getRecurrenceDetails() {
        return recurrenceDetails;
    }

    public void setRecurrenceDetails(RecurrenceDetails recurrenceDetails) {
        this.recurrenceDetails = recurrenceDetails;
    }

    public Boolean getIsFromBe() {
        return isFromBe;
    }

    public void setIsFromBe(Boolean isFromBe) {
        this.isFromBe = isFromBe;
    }

    public String getMeetingLocationField() {
        return meetingLocationField;
    }

    public void setMeetingLocationField(String meetingLocationField) {
        this.meetingLocationField = meetingLocationField;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it appear in the next
     * objectToMap output.
     */
    public List<AttendeeMeetingData> getAttendees() {
        return attendees;
    }

    /**
     * Stores the given reference as is. A null list is left out of the map and comes back as an
     * empty list after a round trip.
     */
    public void setAttendees(List<AttendeeMeetingData> attendees) {
        this.attendees = attendees;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    /**
     * Serialized under "isOrganizer"; null is written as a null value, not omitted.
     */
    public Boolean getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Boolean organizer) {
        this.organizer = organizer;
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

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getResolvedLocationProviderName() {
        return resolvedLocationProviderName;
    }

    public void setResolvedLocationProviderName(String resolvedLocationProviderName) {
        this.resolvedLocationProviderName = resolvedLocationProviderName;
    }

    /**
     * Non-null only after a setter call or a map read that contained the
     * "resolvedLocationResponse" key.
     */
    public ResolvedLocationsResponse getResolvedLocationsResponse() {
        return resolvedLocationsResponse;
    }

    public void setResolvedLocationsResponse(ResolvedLocationsResponse resolvedLocationsResponse) {
        this.resolvedLocationsResponse = resolvedLocationsResponse;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A null source is left out of the map rather than written as null.
     */
    public EventSource getEventSource() {
        return eventSource;
    }

    public void setEventSource(EventSource eventSource) {
        this.eventSource = eventSource;
    }

    /**
     * Serialized under "timeZone" even when null, so a round trip can reset it to null.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
