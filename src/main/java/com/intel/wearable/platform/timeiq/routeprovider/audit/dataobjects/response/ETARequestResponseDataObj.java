/*
 * Pairs one ETA request with its response so both travel as a single mappable value.
 * initObjectFromMap rebuilds each half from a nested map under the keys etaRequestDataObj and
 * etaResponseDataObj, and objectToMap writes those same keys, so its output can be read back by
 * initObjectFromMap. Equality and hashing cover both halves, and either half may be null.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.ETARequestDataObj;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used as a single object
 * contains both ETARequestDataObj and ETAResponseDataObj
 *
 */
public class ETARequestResponseDataObj implements IMappable {

	private ETARequestDataObj etaRequestDataObj;
	private ETAResponseDataObj etaResponseDataObj;
	
	
	
	/**
	 * Stores both references as given; either may be null.
	 */
	public ETARequestResponseDataObj(ETARequestDataObj etaRequestDataObj,
			ETAResponseDataObj etaResponseDataObj) {
		this.etaRequestDataObj = etaRequestDataObj;
		this.etaResponseDataObj = etaResponseDataObj;
	}
	
	
	/**
	 * Leaves both halves null until setters or initObjectFromMap fill them.
	 */
	public ETARequestResponseDataObj() {
	}


	public ETARequestDataObj getEtaRequestDataObj() {
		return etaRequestDataObj;
	}
	public ETAResponseDataObj getEtaResponseDataObj() {
		return etaResponseDataObj;
	}
	
	public void setEtaRequestDataObj(ETARequestDataObj etaRequestDataObj) {
		this.etaRequestDataObj = etaRequestDataObj;
	}
	public void setEtaResponseDataObj(ETAResponseDataObj etaResponseDataObj) {
		this.etaResponseDataObj = etaResponseDataObj;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((etaRequestDataObj == null) ? 0 : etaRequestDataObj
						.hashCode());
		// Example: with both halves null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime
				* result
				+ ((etaResponseDataObj == null) ? 0 : etaResponseDataObj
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
		ETARequestResponseDataObj other = (ETARequestResponseDataObj) obj;
		if (etaRequestDataObj == null) {
			if (other.etaRequestDataObj != null)
				return false;
		} else if (!etaRequestDataObj.equals(other.etaRequestDataObj))
			return false;
		if (etaResponseDataObj == null) {
			if (other.etaResponseDataObj != null)
				return false;
		} else if (!etaResponseDataObj.equals(other.etaResponseDataObj))
			return false;
		return true;
	}


	@Override
	public String toString() {
		return "ETARequestResponseDataObj [etaRequestDataObj="
				+ etaRequestDataObj + ", etaResponseDataObj="
				+ etaResponseDataObj + "]";
	}


	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map is ignored, and a missing key leaves the matching field as it was instead of
		// clearing it.
		if(null != map) {
			// The cast is unchecked, so a value under this key that is not a map throws
			// ClassCastException here.
			Map<String, Object> etaRequestDataObjMap = (Map<String, Object>)map.get("etaRequestDataObj");
			if(null != etaRequestDataObjMap) {
				ETARequestDataObj obj = new ETARequestDataObj();
				obj.initObjectFromMap(etaRequestDataObjMap);
				// The field is assigned only after the new object is filled, so an exception
				// inside initObjectFromMap leaves the previous value in place.
				this.etaRequestDataObj = obj;
			}
			Map<String, Object> etaResponseDataObjMap = (Map<String, Object>)map.get("etaResponseDataObj");
			if(null != etaResponseDataObjMap) {
				ETAResponseDataObj obj = new ETAResponseDataObj();
				obj.initObjectFromMap(etaResponseDataObjMap);
				this.etaResponseDataObj = obj;
			}

		}
	}


	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		// Both halves are dereferenced here, so each must be non-null before this call or a
		// NullPointerException is thrown.
		map.put("etaRequestDataObj", etaRequestDataObj.objectToMap());
		map.put("etaResponseDataObj", etaResponseDataObj.objectToMap());

		return map;
	}
}
