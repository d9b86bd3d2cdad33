/*
 * Carries the fields of a remotely supplied event as a mutable bean: place, arrival time,
 * duration, time zone, texts and three alert flags. The bean converts to and from a string-keyed
 * map. RemoteBeEventFactory reads it through the getters to build a BeEvent. The map keys match
 * the field names exactly, so both map methods must stay in step when a field is added.
 */
package com.intel.wearable.platform.timeiq.remoteop;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class RemoteBeEventData implements IMappable {
    private TSOPlace location;
    /**
     * Duration and arrival time are boxed so that null can mark a value the sender left out, and
     * the factory checks for these nulls.
     */
    private Long duration;
    private Long arrivalTime;
    private String timeZone;
    private String tag;
    private String id;
    private String description;
    /**
     * The three flags are primitives, so an absent value reads as false rather than null.
     */
    private boolean notificationAsAlarm ;
    private boolean alertOnEventStart ;
    private boolean alertOnEventEnd ;
    private String subject;

    public TSOPlace getLocation() {
        return location;
    }

    public void setLocation(TSOPlace location) {
        this.location = location;
    }

    public Long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
    
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isNotificationAsAlarm() {
        return notificationAsAlarm;
    }

    public void setNotificationAsAlarm(boolean notificationAsAlarm) {
        this.notificationAsAlarm = notificationAsAlarm;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The location arrives as a nested map, and the conversion helper rebuilds it into a
        // TSOPlace.
        location = MapConversionUtils.getIMappable(map, "location", TSOPlace.class);
        arrivalTime = MapConversionUtils.getLong(map, "arrivalTime");
        // These direct casts throw ClassCastException if the sender put a non-String value under
        // the key.
        timeZone = (String) map.get("timeZone");
        duration = MapConversionUtils.getLong(map, "duration");
        id = (String) map.get("id");
        tag = (String) map.get("tag");
        description = (String) map.get("description");
        // Missing flags default to false, matching the primitive defaults.
        notificationAsAlarm = MapConversionUtils.getBoolean(map,"notificationAsAlarm",false);
        alertOnEventStart = MapConversionUtils.getBoolean(map,"alertOnEventStart",false);
        alertOnEventEnd = MapConversionUtils.getBoolean(map,"alertOnEventEnd",false);
        subject = MapConversionUtils.getString(map,"subject");
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A fresh map is built on each call, so putting or removing its entries never changes this
        // object's fields.
        Map<String,Object> map = new HashMap<>();
        // Only location is skipped when null. Every other key is written even when its value is
        // null, so the map always has ten or eleven entries.
        if (location!=null) {
            map.put("location",location.objectToMap());
        }
        map.put("arrivalTime", arrivalTime);
        map.put("timeZone", timeZone);
        map.put("duration", duration);
        map.put("id", id);
        map.put("tag", tag);
        map.put("description", description);
        // The flags are autoboxed to Boolean, and the reading side converts them back with
        // getBoolean.
        map.put("notificationAsAlarm", notificationAsAlarm);
        map.put("alertOnEventStart", alertOnEventStart);
        map.put("alertOnEventEnd", alertOnEventEnd);
        map.put("subject", subject);
        return map;
    }
}
