/*
 * Carries a route service result as an optional RouteError and an optional RouteInfo, and turns it
 * into a map and back under the keys "error" and "routeInfo". Each part converts itself through
 * its own initObjectFromMap and objectToMap, so this class only nests their maps.
 */
package com.intel.wearable.platform.timeiq.routeprovider.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The route service's answer to an ETARequest (and, as TTLResponse, to a TTLRequest): the route, or an error (which may still carry a
 * route). Same map layout as ETAResponseDataObj.
 */
public class ETAResponse implements IMappable {
    /**
     * Either field may be null, and both are null on a response built with the no-argument
     * constructor.
     */
    private RouteError error;
    private RouteInfo routeInfo;

    public ETAResponse() {
    }

    public ETAResponse(RouteError error, RouteInfo routeInfo) {
        this.error = error;
        this.routeInfo = routeInfo;
    }

    public RouteError getError() {
        return error;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    @Override
    public String toString() {
        // getSimpleName, so a TTLResponse prints as "TTLResponse [...]" with the same layout.
        return getClass().getSimpleName() + " [error=" + error + ", routeInfo=" + routeInfo + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an ETAResponse never equals a TTLResponse with the
        // same parts.
        if (o == null || getClass() != o.getClass()) return false;
        ETAResponse that = (ETAResponse) o;
        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        return routeInfo != null ? routeInfo.equals(that.routeInfo) : that.routeInfo == null;
    }

    @Override
    public int hashCode() {
        int result = error != null ? error.hashCode() : 0;
        result = 31 * result + (routeInfo != null ? routeInfo.hashCode() : 0);
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map or a missing key leaves the field as it was, so calling this on a filled
        // object keeps the parts the map lacks. Each present value must be a Map, or the cast
        // throws ClassCastException.
        if (map != null) {
            Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
            if (errorMap != null) {
                error = new RouteError();
                error.initObjectFromMap(errorMap);
            }
            Map<String, Object> routeInfoMap = (Map<String, Object>) map.get("routeInfo");
            if (routeInfoMap != null) {
                routeInfo = new RouteInfo();
                routeInfo.initObjectFromMap(routeInfoMap);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null parts are left out rather than stored as null, so a round trip gives back null for
        // them.
        Map<String, Object> map = new HashMap<>();
        if (routeInfo != null) {
            map.put("routeInfo", routeInfo.objectToMap());
        }
        if (error != null) {
            map.put("error", error.objectToMap());
        }
        return map;
    }
}
