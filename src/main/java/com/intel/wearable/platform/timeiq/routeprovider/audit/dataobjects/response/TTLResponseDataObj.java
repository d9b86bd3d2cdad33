/*
 * Adds route info to the shared error holder for a time-to-leave reply and maps both to and from
 * string-keyed maps. objectToMap emits only non-null parts under routeInfo and error, and
 * initObjectFromMap reads back the same keys, so which parts were present survives a round trip.
 * equals calls the base check first, so two replies are equal only when error and route info both
 * match.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;

import java.util.HashMap;
import java.util.Map;

/**
 * Response class for "time to leave" service response
 */
public class TTLResponseDataObj extends AResponseDataObj implements IMappable
{
	private RouteInfoDataObj routeInfo;
	
	/**
	 * the constructor of this class
	 * @param error - RouteErrorDataObj that indicates an error occurs within the route service
	 * @param routeInfo - RouteInfoDataObj that holds the generated data
	 */
	public TTLResponseDataObj(RouteErrorDataObj error, RouteInfoDataObj routeInfo) {
		// Hands the error to the base class, which alone stores it and uses it in equals and
		// hashCode.
		super(error);

		this.routeInfo = routeInfo;
	}

	public TTLResponseDataObj() {

	}
	
	
	public void setRouteInfo(RouteInfoDataObj routeInfo) {
		this.routeInfo = routeInfo;
	}

	@Override
	public String toString() {
		return "TTLResponseDataObj [" + super.toString() + ", routeInfo=" + routeInfo + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Begins with the base hash so the error is included; example: both fields null gives 31 *
		// 31 + 0 = 961.
		int result = super.hashCode();
		result = prime * result + ((routeInfo == null) ? 0 : routeInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base equals already returns false for null or a different class, so the later cast
		// is always valid.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		TTLResponseDataObj other = (TTLResponseDataObj) obj;
		if (routeInfo == null) {
			if (other.routeInfo != null)
				return false;
		} else if (!routeInfo.equals(other.routeInfo))
			return false;
		return true;
	}



	public RouteInfoDataObj getRouteInfo() {
		return routeInfo;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if(null != map) {
			// An absent error key leaves any earlier error untouched; setError is used since the
			// base field is private.
			Map<String, Object> erroMap = (Map<String, Object>)map.get("error");
			if(null != erroMap) {
				RouteErrorDataObj obj = new RouteErrorDataObj();
				obj.initObjectFromMap(erroMap);
				this.setError(obj);
			}
			Map<String, Object> routeInfoMap = (Map<String, Object>)map.get("routeInfo");
			if(null != routeInfoMap) {
				this.routeInfo = new RouteInfoDataObj();
				this.routeInfo.initObjectFromMap(routeInfoMap);
			}			
		}
		
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		// Null parts are omitted from the map instead of being stored as null values.
		if(null != routeInfo) {
			map.put("routeInfo", routeInfo.objectToMap());
		}
		RouteErrorDataObj error = getError();
		if(null != error) {
			map.put("error", error.objectToMap());
		}
		return map;
	}
}
