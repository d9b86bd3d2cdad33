/*
 * Response carrying a list of PendingReminder objects on top of the user-id fields it inherits
 * from TSOUserIdRequest. objectToMap nests each reminder as its own map under REMINDERS.
 * initObjectFromMap lets the parent read its fields first and then rebuilds the list from that key
 * via MapConversionUtils.
 */
package com.intel.wearable.platform.timeiq.pendingreminders;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TSOGetPendingRemindersResponse extends TSOUserIdRequest {

	public static final String REMINDERS = "reminders";
	private List<PendingReminder> reminders;

	public TSOGetPendingRemindersResponse() {
	}

	/**
	 * Constructor
	 * @param reminders
	 */
	public TSOGetPendingRemindersResponse(List<PendingReminder> reminders) {
		this.reminders = reminders;
	}

	public List<PendingReminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<PendingReminder> reminders) {
		this.reminders = reminders;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Parent fields take part in equality, so two responses with equal reminders but different
		// inherited data are not equal.
		if (!super.equals(o))
			return false;

		TSOGetPendingRemindersResponse that = (TSOGetPendingRemindersResponse) o;

		return reminders != null ? reminders.equals(that.reminders)
				: that.reminders == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (reminders != null ? reminders.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "TSOGetPendingRemindersResponse{" + "reminders=" + reminders
				+ '}';
	}

	@Override
	public void initObjectFromMap(Map<String, Object> param) {
		super.initObjectFromMap(param);
		// The resulting list is fixed-size, so callers must replace it through setReminders rather
		// than add to it.
		this.reminders = Arrays.asList(MapConversionUtils.getArray(param, REMINDERS,
				PendingReminder.class));
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> result = super.objectToMap();
		
		List<Map<String,Object>> pendingRemindersList = new ArrayList<>();
		// A null list leaves the REMINDERS key out entirely, while an empty list writes an empty
		// entry.
		if(reminders != null){
			for (PendingReminder pr : reminders) {
				pendingRemindersList.add(pr.objectToMap());
			}
			result.put(REMINDERS, pendingRemindersList);
		} 	

		return result;
	}

}
