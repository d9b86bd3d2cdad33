/*
 * Holds an event trigger as a kind plus a free-text name, and converts it to and from a
 * string-keyed map through IMappable. The kind travels as its constant name and is rebuilt with
 * valueOf, so a map round trip restores an equal object. equals and hashCode cover the same two
 * fields.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class EventTrigger implements IMappable{

	private EventTriggerType eventDescription;
	private String eventName;

	public EventTrigger() {
		super();
	}

	public EventTrigger(EventTriggerType eventDescription, String eventName) {
		super();
		this.eventDescription = eventDescription;
		this.eventName = eventName;
	}

	public EventTriggerType getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(EventTriggerType eventDescription) {
		this.eventDescription = eventDescription;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields count as 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 =
		// 961.
		result = prime * result + ((eventName == null) ? 0 : eventName.hashCode());
		result = prime * result + ((eventDescription == null) ? 0 : eventDescription.hashCode());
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
		EventTrigger other = (EventTrigger) obj;
		if (eventName == null) {
			if (other.eventName != null)
				return false;
		} else if (!eventName.equals(other.eventName))
			return false;
		// Enum constants are singletons, so identity comparison is exact and also treats null on
		// both sides as equal.
		if (eventDescription != other.eventDescription)
			return false;
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		// A null map leaves the object unchanged; a missing eventName key clears the name to null,
		// while a missing eventDescription key keeps the current kind.
		if (data == null) return;
		eventName = (String) data.get("eventName");
		String eventDescriptionStr = (String) data.get("eventDescription");
		if (eventDescriptionStr != null) {
			eventDescription = EventTriggerType.valueOf(eventDescriptionStr);
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> map = new HashMap<String,Object>(); 
		map.put("eventName", eventName);
		if (eventDescription != null) {
			map.put("eventDescription", eventDescription.name());
		}
		return map;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("EventTrigger{");
		sb.append("eventDescription=").append(eventDescription);
		sb.append(", eventName='").append(eventName).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
