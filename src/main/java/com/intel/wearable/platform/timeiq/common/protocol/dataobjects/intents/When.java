/*
 * Groups timing attributes: start and end times as strings, three enum-coded triggers, a motion
 * kind, a part of day and an optional specific-time flag. It converts to and from a string-keyed
 * map through IMappable, writing each enum as its constant name and restoring it with valueOf.
 * equals, hashCode and toString all cover the same eight fields, so a new field must be added to
 * all three and to both map methods.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class When  implements IMappable{
	private String startTime;
	private String endTime;
	private WhenLocationTriggered locationTriggered;
	/**
	 * Typed with the same enum as timeTriggered, so both fields draw from one set of constants.
	 */
	private WhenTimeTriggered eventTriggered;
	private WhenTimeTriggered timeTriggered;
	private MotionTriggered motionTriggered;
	private PartOfDayType partOfDay;
	/**
	 * A Boolean wrapper, so null is a distinct third value that equals, hashCode and the map all
	 * preserve.
	 */
	private Boolean specificTime;

	public When() {
		super();
	}

	/**
	 * Arguments are stored as given without checks; eventTriggered and timeTriggered share a type,
	 * so swapping them still compiles.
	 */
	public When(String startTime, String endTime,
			WhenLocationTriggered locationTriggered, WhenTimeTriggered eventTriggered,
			WhenTimeTriggered timeTriggered, MotionTriggered motionTriggered,
			PartOfDayType partOfDay, Boolean specificTime) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.locationTriggered = locationTriggered;
		this.eventTriggered = eventTriggered;
		this.timeTriggered = timeTriggered;
		this.motionTriggered = motionTriggered;
		this.partOfDay = partOfDay;
		this.specificTime = specificTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public WhenLocationTriggered getLocationTriggered() {
		return locationTriggered;
	}

	public void setLocationTriggered(WhenLocationTriggered locationTriggered) {
		this.locationTriggered = locationTriggered;
	}

	public WhenTimeTriggered getTimeTriggered() {
		return timeTriggered;
	}

	public void setTimeTriggered(WhenTimeTriggered timeTriggered) {
		this.timeTriggered = timeTriggered;
	}

	public MotionTriggered getMotionTriggered() {
		return motionTriggered;
	}

	public PartOfDayType getPartOfDay() {
		return partOfDay;
	}


	public void setPartOfDay(PartOfDayType partOfDay) {
		this.partOfDay = partOfDay;
	}

	public void setMotionTriggered(MotionTriggered motionTriggered) {
		this.motionTriggered = motionTriggered;
	}

	public WhenTimeTriggered getEventTriggered() {
		return eventTriggered;
	}

	public void setEventTriggered(WhenTimeTriggered eventTriggered) {
		this.eventTriggered = eventTriggered;
	}

	/**
	 * May return null; unboxing that in a boolean context throws NullPointerException.
	 */
	public Boolean isSpecificTime() {
		return specificTime;
	}

	public void setIsSpecificTime(Boolean specificTime) {
		this.specificTime = specificTime;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("When{");
		sb.append("startTime='").append(startTime).append('\'');
		sb.append(", endTime='").append(endTime).append('\'');
		sb.append(", locationTriggered=").append(locationTriggered);
		sb.append(", eventTriggered=").append(eventTriggered);
		sb.append(", timeTriggered=").append(timeTriggered);
		sb.append(", motionTriggered=").append(motionTriggered);
		sb.append(", partOfDay=").append(partOfDay);
		sb.append(", specificTime=").append(specificTime);
		sb.append('}');
		return sb.toString();
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		When when = (When) o;

		// Strings and the Boolean use equals with null checks; enum fields use identity, which is
		// exact for constants and matches null to null.
		if (startTime != null ? !startTime.equals(when.startTime) : when.startTime != null) return false;
		if (endTime != null ? !endTime.equals(when.endTime) : when.endTime != null) return false;
		if (locationTriggered != when.locationTriggered) return false;
		if (eventTriggered != when.eventTriggered) return false;
		if (timeTriggered != when.timeTriggered) return false;
		if (motionTriggered != when.motionTriggered) return false;
		if (partOfDay != when.partOfDay) return false;
		return specificTime != null ? specificTime.equals(when.specificTime) : when.specificTime == null;

	}

	@Override
	public int hashCode() {
		// Starts from the startTime hash rather than 1, so an all-null When hashes to 0; each
		// later field multiplies the running value by 31 before adding its own hash.
		int result = startTime != null ? startTime.hashCode() : 0;
		result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
		result = 31 * result + (locationTriggered != null ? locationTriggered.hashCode() : 0);
		result = 31 * result + (eventTriggered != null ? eventTriggered.hashCode() : 0);
		result = 31 * result + (timeTriggered != null ? timeTriggered.hashCode() : 0);
		result = 31 * result + (motionTriggered != null ? motionTriggered.hashCode() : 0);
		result = 31 * result + (partOfDay != null ? partOfDay.hashCode() : 0);
		result = 31 * result + (specificTime != null ? specificTime.hashCode() : 0);
		return result;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		// Expects a non-null map. String and Boolean fields are overwritten, becoming null when
		// their key is missing, while each enum field is set only when its key holds a name and
		// otherwise keeps its current value.
		startTime= (String) data.get("startTime");
		endTime = (String) data.get("endTime");
		String locationTriggeredStr = (String) data.get("locationTriggered");
		if (locationTriggeredStr != null) {
			// An unknown name makes valueOf throw IllegalArgumentException, leaving fields read
			// earlier in this method already updated.
			locationTriggered = WhenLocationTriggered.valueOf(locationTriggeredStr);
		}
		String eventTriggeredStr = (String) data.get("eventTriggered");
		if (eventTriggeredStr != null) {
			eventTriggered = WhenTimeTriggered.valueOf(eventTriggeredStr);
		}
		String timeTriggeredStr = (String) data.get("timeTriggered");
		if (timeTriggeredStr != null) {
			timeTriggered = WhenTimeTriggered.valueOf(timeTriggeredStr);
		}
		String motionTriggeredStr = (String) data.get("motionTriggered");
		if (motionTriggeredStr != null) {
			motionTriggered = MotionTriggered.valueOf(motionTriggeredStr);
		}
		String partOfDayStr = (String) data.get("partOfDay");
		if (partOfDayStr != null) {
			partOfDay = PartOfDayType.valueOf(partOfDayStr);
		}
		// The stored value must be a Boolean or null; a string such as "true" throws
		// ClassCastException.
		specificTime = (Boolean) (data.get("specificTime"));
	}

	@Override
	public Map<String, Object> objectToMap() {
		// Times and specificTime are always written, even as null, while null enums are omitted;
		// reading such a map back clears the times but keeps the target's existing enum values.
		Map<String,Object> map = new HashMap<String,Object>(); 
		map.put("startTime", startTime);
		map.put("endTime", endTime);
		if (locationTriggered != null) {
			map.put("locationTriggered", locationTriggered.name());
		}
		if (eventTriggered != null) {
			map.put("eventTriggered", eventTriggered.name());	
		}
		if (timeTriggered != null) {
			map.put("timeTriggered", timeTriggered.name());
		}
		if (motionTriggered != null) {
			map.put("motionTriggered", motionTriggered.name());
		}
		if (partOfDay != null) {
			map.put("partOfDay", partOfDay.name());
		}
		map.put("specificTime", specificTime);
		return map;
	}

}
