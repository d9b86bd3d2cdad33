/*
 * Extends the shared error holder with route info for an ETA reply and converts both to and from a
 * string-keyed map. objectToMap writes only the non-null parts under the keys routeInfo and error,
 * and initObjectFromMap reads the same keys, so a round trip keeps which parts were present.
 * Equality first defers to the base class, so two replies match only when both the error and the
 * route info are equal.
 */
package com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteErrorDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.routing.RouteInfoDataObj;

import java.util.HashMap;
import java.util.Map;

/**
 * Response class for the ETA request
 */
public class ETAResponseDataObj extends AResponseDataObj implements IMappable{

	private RouteInfoDataObj routeInfo;

	/**
	 * the constructor of this class
	 * @param error - RouteErrorDataObj that indicates an error occurs within the route service
	 * @param routeInfo - RouteInfoDataObj that holds the generated data
	 */
	public ETAResponseDataObj(RouteErrorDataObj error, RouteInfoDataObj routeInfo) {
		// Passes the error to the base constructor so getError, equals and hashCode see it.
		super(error);
		this.routeInfo = routeInfo;
	}

	public ETAResponseDataObj() {

	}

	public RouteInfoDataObj getRouteInfo() {
		return routeInfo;
	}
	
	public void setRouteInfo(RouteInfoDataObj routeInfo) {
		this.routeInfo = routeInfo;
	}

	

	@Override
	public String toString() {
		return "ETAResponseDataObj [" + super.toString() + ", routeInfo=" + routeInfo + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base hash so the error counts; with both fields null this gives 31 * 31
		// + 0 = 961.
		int result = super.hashCode();
		result = prime * result + ((routeInfo == null) ? 0 : routeInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base check also rejects null and any other runtime class, so the cast below cannot
		// fail.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ETAResponseDataObj other = (ETAResponseDataObj) obj;
		if (routeInfo == null) {
			if (other.routeInfo != null)
				return false;
		} else if (!routeInfo.equals(other.routeInfo))
			return false;
		return true;
	}


	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		if(null != map) {
			// A missing error key keeps any error already set; the error goes through setError
			// because the field is private to the base class.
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
		// A null part is left out of the map entirely rather than stored as a null value.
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
