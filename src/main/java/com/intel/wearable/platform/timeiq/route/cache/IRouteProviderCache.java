/*
 * Declares a store of routing results keyed by ETA or TTL requests, with separate add and lookup
 * methods for each request type and a call that empties the store.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

public interface IRouteProviderCache {
    boolean addRouteToCache(final ETARequest request, final ResultData<RouteInfo> routeResult);

    boolean addRouteToCache(final TTLRequest request, final ResultData<RouteInfo> routeResult);

    /**
     * Lookups take the current time in now, plus coordinates named for the route start on ETA and
     * for the destination on TTL.
     */
    ResultData<RouteInfo> getRouteFromCache(ETARequest routingRequest, final float startLatitude,
                                            final float startLongitude, long now);

    ResultData<RouteInfo> getRouteFromCache(TTLRequest routingRequest, final float destinationLatitude,
                                            final float destinationLongitude, long now);


    void cleanCache();
}
