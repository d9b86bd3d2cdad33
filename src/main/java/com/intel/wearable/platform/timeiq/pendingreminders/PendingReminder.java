/*
 * Serializable pending reminder that pairs a contact and a request id with a list of subject
 * strings. Through IMappable it converts to and from a String-keyed map under the CONTACT,
 * REQUEST_ID and SUBJECTS keys. It defines value equality over those three fields, so reminders
 * compare and hash consistently.
 */
package com.intel.wearable.platform.timeiq.pendingreminders;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingReminder implements IMappable{

	public static final String CONTACT = "contact";
	public static final String SUBJECTS = "subjects";
	public static final String REQUEST_ID = "requestId";
	
	private String contact;
	private String requestId;
	private List<String> subjects;

	public PendingReminder() {
	}

	/**
	 * Constructor
	 * @param requestId
	 * @param contact
	 * @param subjects
	 */
	public PendingReminder(String requestId, String contact, List<String> subjects) {
		this.requestId = requestId;
		this.contact = contact;
		this.subjects = subjects;
	}
	
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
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

	/**
	 * Because of the getClass comparison, an instance never equals a subclass instance; a null
	 * field counts as equal only to null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PendingReminder that = (PendingReminder) o;

        if (contact != null ? !contact.equals(that.contact) : that.contact != null) return false;
        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
            return false;
        return subjects != null ? subjects.equals(that.subjects) : that.subjects == null;

    }

	@Override
	public int hashCode() {
		// Combines the same three fields that equals uses with the usual 31 multiplier; with all
		// three null the result is 31*(31*0+0)+0 = 0.
		int result = contact != null ? contact.hashCode() : 0;
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + (subjects != null ? subjects.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PendingReminder{" +
                "contact='" + contact + '\'' +
                ", requestId='" + requestId + '\'' +
                ", subjects=" + subjects +
                '}';
	}

	@Override
    public void initObjectFromMap(Map<String, Object> param) {
		// The casts throw ClassCastException if a stored value is not a String; a missing key
		// yields null.
		this.contact = (String)param.get(CONTACT);
		this.requestId = (String)param.get(REQUEST_ID);
		// Arrays.asList returns a fixed-size list, so adding or removing subjects later throws
		// UnsupportedOperationException.
		this.subjects = Arrays.asList(MapConversionUtils.getStringArray(param, SUBJECTS));
    }

	@Override
    public Map<String, Object> objectToMap() {
		Map<String, Object> result = new HashMap<>();
		result.put(CONTACT, contact);
        result.put(REQUEST_ID, requestId);
		// The subjects list is stored by reference, so later changes to it show up in the returned
		// map.
		result.put(SUBJECTS, subjects);
		return result;
    }

}
