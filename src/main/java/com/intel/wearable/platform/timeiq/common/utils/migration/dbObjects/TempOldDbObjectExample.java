/*
 * Holds three event fields and converts them to and from a string-keyed map through IMappable, so
 * it can be built from stored JSON. objectToMap writes the same keys that initObjectFromMap reads.
 */
package com.intel.wearable.platform.timeiq.common.utils.migration.dbObjects;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * The same object previous version.
 */
public class TempOldDbObjectExample implements IMappable {

	//region Class Fields
	private boolean addToCalendar;
	private long eventCreationTime;
	private RecurrenceDetails recurrenceDetails;
	//endregion

	//region Getters + Setters
	public boolean isAddToCalendar() {
		return addToCalendar;
	}

	public void setAddToCalendar(boolean addToCalendar) {
		this.addToCalendar = addToCalendar;
	}

	public long getEventCreationTime() {
		return eventCreationTime;
	}

	public void setEventCreationTime(long eventCreationTime) {
		this.eventCreationTime = eventCreationTime;
	}

	public RecurrenceDetails getRecurrenceDetails() {
		return recurrenceDetails;
	}

	public void setRecurrenceDetails(RecurrenceDetails recurrenceDetails) {
		this.recurrenceDetails = recurrenceDetails;
	}


	//endregion

	//region Public Methods

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if (map != null) {

			// The map must contain addToCalendar, because a missing or null value fails when the
			// Boolean is unboxed.
			this.addToCalendar = (Boolean) map.get("addToCalendar");

			// Read as a Number because JSON parsing may yield Integer, Long or Double. For
			// example, a Double of 1500.9 becomes 1500. A missing value keeps the current field.
			Number number = (Number)map.get("eventCreationTime");
			if (number != null) {
				this.eventCreationTime = number.longValue();
			}

			// The presence of the key, not a non-null value, decides whether a new
			// RecurrenceDetails is built from the nested map.
			if (map.containsKey("recurrenceDetails")) {
				this.recurrenceDetails = new RecurrenceDetails();
				this.recurrenceDetails.initObjectFromMap((Map<String, Object>) map.get("recurrenceDetails"));
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();

		map.put("addToCalendar", this.addToCalendar);
		map.put("eventCreationTime", this.eventCreationTime);

		// Leaving recurrenceDetails out when it is null keeps round trips consistent, since
		// initObjectFromMap only builds one when the key exists.
		if (this.recurrenceDetails != null) {
			map.put("recurrenceDetails", this.recurrenceDetails.objectToMap());
		}

		return map;
	}
	//endregion


}
