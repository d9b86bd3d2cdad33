/*
 * Carries a reverse-geocode query to the cloud: a coordinate, a user id and HTTP headers. It
 * converts itself to and from a plain map for transport, and only the location takes part in that
 * map form. Equality and hashing use location and user id, and both ignore the headers.
 */
package com.intel.wearable.platform.timeiq.reversegeocode.request;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

public class RGCRequest implements IMappable, ICloudRequest{
	private TSOCoordinate location;
	private String userId;
	private Map<String, String> httpHeaders;
	
	public RGCRequest () {
	}

	public RGCRequest(TSOCoordinate location, String userId) {
		super();
		this.setLocation(location);
		this.setUserId(userId);
	}

	public TSOCoordinate getLocation() {
		return location;
	}

	public void setLocation(TSOCoordinate location) {
		this.location = location;
	}

	@Override
	public String getUserId() {
		return userId;
	}
	
	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

	/**
	 * Standard 31-multiplier combination where a null field adds 0, so a request with both fields
	 * null hashes to 31*31 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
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
		RGCRequest other = (RGCRequest) obj;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RGCRequest [location=" + location + ", userId=" + userId + "]";
	}

	@Override
	public Map<String, String> getHttpHeader() {
		return httpHeaders;
	}

	@Override
	public void setHttpHeader(Map<String, String> httpHeader) {
		this.httpHeaders = httpHeader;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// A null map leaves the object untouched. A present "location" entry must be a map or the
		// cast throws ClassCastException, and userId is never read back.
		if (map != null)
		{
			Map<String , Object> locationAsMap = (Map<String, Object>) map.get("location");
			if (locationAsMap != null)
			{
				this.location = new TSOCoordinate();
				this.location.initObjectFromMap(locationAsMap);
			}
		}

	}

	@Override
	public Map<String, Object> objectToMap() {
		// Omits the "location" key when no location is set, so feeding this map to
		// initObjectFromMap leaves the target's location unchanged.
		Map<String,Object> map = new HashMap<>();
		if (this.location != null)
		{
			map.put("location", this.location.objectToMap());
		}
		return map;
	}


}
