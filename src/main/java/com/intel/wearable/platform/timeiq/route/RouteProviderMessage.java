/*
 * Mutable holder pairing a route result with a flag telling whether that result was added to a
 * cache; it has no logic, and a new instance holds a null result and false until its setters run.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

public class RouteProviderMessage {
    private ResultData<RouteInfo> resultRouteInfo;
    private boolean addedToCache;

    public boolean isAddedToCache() {
        return addedToCache;
    }

    public void setAddedToCache(boolean addedToCache) {
        this.addedToCache = addedToCache;
    }

    public ResultData<RouteInfo> getResultRouteInfo() {
        return resultRouteInfo;
    }

    public void setResultRouteInfo(ResultData<RouteInfo> resultRouteInfo) {
        this.resultRouteInfo = resultRouteInfo;
    }
}
