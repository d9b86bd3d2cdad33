/*
 * Wraps one free-text string and converts it to and from a single-entry map keyed whatToBring
 * through IMappable; equals and hashCode depend only on that string.
 */
package com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class What implements IMappable{

	private String whatToBring;

	public What() {
		super();
	}

	public What(String whatToBring) {
		super();
		this.whatToBring = whatToBring;
	}

	public String getWhatToBring() {
		return whatToBring;
	}

	public void setWhatToBring(String whatToBring) {
		this.whatToBring = whatToBring;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null string hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((whatToBring == null) ? 0 : whatToBring.hashCode());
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
		What other = (What) obj;
		if (whatToBring == null) {
			if (other.whatToBring != null)
				return false;
		} else if (!whatToBring.equals(other.whatToBring))
			return false;
		return true;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		// Expects a non-null map; a missing key sets the field to null, and a non-String value
		// throws ClassCastException.
		whatToBring= (String) data.get("whatToBring");
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String,Object> map = new HashMap<String,Object>(); 
		// The key is always present, holding null when the field is null.
		map.put("whatToBring", whatToBring);
		return map;
	}
}
