/*
 * Request to save a pending reminder for a user: the inherited user id plus a contact and a list
 * of subject strings. Map conversion adds CONTACT and SUBJECTS on top of whatever the parent class
 * reads and writes. Equality and hashing also check the parent first.
 */
package com.intel.wearable.platform.timeiq.pendingreminders;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TSOSavePendingReminderRequest extends TSOUserIdRequest {

	public static final String CONTACT = "contact";
	public static final String SUBJECTS = "subjects";
	
	private String contact;
	private List<String> subjects;

	public TSOSavePendingReminderRequest() {
		super();
	}

	/**
	 * Constructor
	 * @param userId
	 * @param contact
	 * @param subjects
	 */
	public TSOSavePendingReminderRequest(String userId, String contact, List<String> subjects) {
			this.contact = contact;
			this.subjects = subjects;
			// The user id is set through the parent setter after the implicit super() call has
			// run.
			super.setUserId(userId);
	}
	
	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public List<String> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<String> subjects) {
		this.subjects = subjects;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		TSOSavePendingReminderRequest that = (TSOSavePendingReminderRequest) o;

		if (contact != null ? !contact.equals(that.contact) : that.contact != null)
			return false;
		if (subjects != null ? !subjects.equals(that.subjects) : that.subjects != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (contact != null ? contact.hashCode() : 0);
		result = 31 * result + (subjects != null ? subjects.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Lists only contact and subjects; the inherited user id is not part of this text.
		return "TSOSavePendingReminderRequest{" + 
				"contact='" + contact + '\'' +
				", subjects=" + subjects +
				'}';
	}

	@Override
	public void initObjectFromMap(Map<String, Object> param) {
		super.initObjectFromMap(param);
		this.contact = (String)param.get(CONTACT);
		// Subjects become a fixed-size Arrays.asList view, so later add or remove calls throw.
		this.subjects = Arrays.asList(MapConversionUtils.getStringArray(param, SUBJECTS));
		
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> result = super.objectToMap();
		
		// Subjects are put in as the list object itself, whereas the reminders response nests a
		// map for each item.
		result.put(SUBJECTS, subjects);
		result.put(CONTACT, contact);

		return result;
	}
}
