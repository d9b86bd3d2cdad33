/*
 * Bundles one time-to-leave request with its response as a single mappable value.
 * initObjectFromMap fills each half from a nested map under ttlRequestDataObj and
 * ttlResponseDataObj, and objectToMap writes those same keys, so its output can be read back by
 * initObjectFromMap. equals and hashCode use both halves, and either half may be null.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.TTLRequestDataObj;

import java.util.HashMap;
import java.util.Map;

public class TTLRequestResponseDataObj implements IMappable {

	private TTLRequestDataObj ttlRequestDataObj;
	private TTLResponseDataObj ttlResponseDataObj;
	
	
	
	/**
	 * Keeps the two references exactly as passed; null is accepted for either.
	 */
	public TTLRequestResponseDataObj(TTLRequestDataObj ttlRequestDataObj,
			TTLResponseDataObj ttlResponseDataObj) {
		this.ttlRequestDataObj = ttlRequestDataObj;
		this.ttlResponseDataObj = ttlResponseDataObj;
	}
	
	
	
	/**
	 * Starts with both halves null; setters or initObjectFromMap supply them later.
	 */
	public TTLRequestResponseDataObj() {
	}


	public void setTtlResponseDataObj(TTLResponseDataObj ttlResponseDataObj) {
		this.ttlResponseDataObj = ttlResponseDataObj;
	}


	public void setTtlRequestDataObj(TTLRequestDataObj ttlRequestDataObj) {
		this.ttlRequestDataObj = ttlRequestDataObj;
	}



	public TTLRequestDataObj getTtlRequestDataObj() {
		return ttlRequestDataObj;
	}
	public TTLResponseDataObj getTtlResponseDataObj() {
		return ttlResponseDataObj;
	}


	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((ttlRequestDataObj == null) ? 0 : ttlRequestDataObj.hashCode());
		// Example: with only the response null and a request hashing to 5, the result is 31 * (31
		// + 5) + 0 = 1116.
		result = prime
				* result
				+ ((ttlResponseDataObj == null) ? 0 : ttlResponseDataObj
						.hashCode());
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
		TTLRequestResponseDataObj other = (TTLRequestResponseDataObj) obj;
		if (ttlRequestDataObj == null) {
			if (other.ttlRequestDataObj != null)
				return false;
		} else if (!ttlRequestDataObj.equals(other.ttlRequestDataObj))
			return false;
		if (ttlResponseDataObj == null) {
			if (other.ttlResponseDataObj != null)
				return false;
		} else if (!ttlResponseDataObj.equals(other.ttlResponseDataObj))
			return false;
		return true;
	}



	@Override
	public String toString() {
		return "TTLRequestResponseDataObj [ttlRequestDataObj="
				+ ttlRequestDataObj + ", ttlResponseDataObj="
				+ ttlResponseDataObj + "]";
	}



	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map does nothing, and an absent key keeps the current field instead of resetting
		// it to null.
		if(null != map) {
			// Unchecked cast: a non-map value under this key raises ClassCastException.
			Map<String, Object> ttlRequestDataObjMap = (Map<String, Object>)map.get("ttlRequestDataObj");
			if(null != ttlRequestDataObjMap) {
				TTLRequestDataObj obj = new TTLRequestDataObj();
				obj.initObjectFromMap(ttlRequestDataObjMap);
				// Assigned only once the new object is filled, so a failure during filling keeps
				// the old value.
				this.ttlRequestDataObj = obj;
			}
			Map<String, Object> ttlResponseDataObjMap = (Map<String, Object>)map.get("ttlResponseDataObj");
			if(null != ttlResponseDataObjMap) {
				TTLResponseDataObj obj = new TTLResponseDataObj();
				obj.initObjectFromMap(ttlResponseDataObjMap);
				this.ttlResponseDataObj = obj;
			}

		}
		
	}



	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		// Each half is dereferenced here, so both must be set before calling, or a
		// NullPointerException is thrown.
		map.put("ttlRequestDataObj", ttlRequestDataObj.objectToMap());
		map.put("ttlResponseDataObj", ttlResponseDataObj.objectToMap());

		return map;
	}
}
