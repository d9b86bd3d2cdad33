/*
 * Base body for intent reminders, holding a message direction, a time and an event trigger; the
 * call and do bodies extend it. objectToMap builds a fresh map holding the non-null fields, with
 * the direction as its enum name and the other two as nested maps. Subclasses call objectToMap
 * first and then add their own keys. initObjectFromMap reads the same three keys back and ignores
 * any extra keys a subclass wrote.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.EventTrigger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.When;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents base entity for intent reminder response body
 */
public class IntentReminderResponseBody implements IMappable {
    private IMMessageDirection smsDirection;
    private When when;
    private EventTrigger eventTrigger;

    public IMMessageDirection getSmsDirection() {
        return smsDirection;
    }

    public void setSmsDirection(IMMessageDirection smsDirection) {
        this.smsDirection = smsDirection;
    }

    public When getWhen() {
        return when;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public EventTrigger getEventTrigger() {
        return eventTrigger;
    }

    public void setEventTrigger(EventTrigger eventTrigger) {
        this.eventTrigger = eventTrigger;
    }

    @Override
    public int hashCode() {
        // Hashes only this class's three fields; the do body adds its own fields on top of this
        // value.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((eventTrigger == null) ? 0 : eventTrigger.hashCode());
        result = prime * result + ((smsDirection == null) ? 0 : smsDirection.hashCode());
        result = prime * result + ((when == null) ? 0 : when.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class comparison keeps a base body from equalling a subclass body, so when the
        // do body calls this method it also rejects objects of a different class.
        if (getClass() != obj.getClass())
            return false;
        IntentReminderResponseBody other = (IntentReminderResponseBody) obj;
        if (eventTrigger == null) {
            if (other.eventTrigger != null)
                return false;
        } else if (!eventTrigger.equals(other.eventTrigger))
            return false;
        // Identity comparison of enum constants, which also treats two nulls as equal.
        if (smsDirection != other.smsDirection)
            return false;
        if (when == null) {
            if (other.when != null)
                return false;
        } else if (!when.equals(other.when))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IntentReminderResponseBody{");
        builder.append("smsDirection=");
        builder.append(smsDirection);
        builder.append(", when=");
        builder.append(when);
        builder.append(", eventTrigger=");
        builder.append(eventTrigger);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        // A missing key leaves the field unchanged. An unknown name makes valueOf throw
        // IllegalArgumentException before when and eventTrigger are read.
        String smsDirAsStr = (String) objectAsMap.get("smsDirection");
        if (smsDirAsStr != null) {
            this.smsDirection = IMMessageDirection.valueOf( smsDirAsStr );
        }
        Map<String,Object> whenAsMap = (Map<String, Object>) objectAsMap.get("when");
        if (whenAsMap != null) {
            this.when = new When();
            this.when.initObjectFromMap( whenAsMap );
        }
        Map<String,Object> evtTrigerAsMap = (Map<String, Object>) objectAsMap.get("eventTrigger");
        if (evtTrigerAsMap != null) {
            this.eventTrigger = new EventTrigger();
            this.eventTrigger.initObjectFromMap( evtTrigerAsMap );
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A new HashMap is built on each call, and subclasses add their keys to this returned map,
        // so it must stay mutable.
        Map<String,Object> objectAsMap = new HashMap<>();

        if (smsDirection != null) {
            objectAsMap.put("smsDirection", smsDirection.name());
        }
        if (when != null) {
            objectAsMap.put("when", when.objectToMap());
        }
        if (eventTrigger != null) {
            objectAsMap.put("eventTrigger", eventTrigger.objectToMap());
        }
        return objectAsMap;
    }
}
