/*
 * Implements IRouteProviderCache with no storage: every lookup returns null, every add returns
 * false and cleanCache does nothing. RouteProviderFactoryInitializer registers it for
 * IRouteProviderCache in its testing setup, so lookups there never produce a cached route.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

public class RouteProviderCacheStub implements IRouteProviderCache {


    @Override
    public ResultData<RouteInfo> getRouteFromCache(TTLRequest ttlRequest, float originRadiusTolerance, float destinationRadiusTolerance, long timeTolerance) {
        // Null is also what RouteProviderCacheImpl returns for a null request.
        return null;
    }

    @Override
    public ResultData<RouteInfo> getRouteFromCache(ETARequest etaRequest, float originRadiusTolerance, float destinationRadiusTolerance, long timeTolerance) {
        return null;
    }

    @Override
    public boolean addRouteToCache(TTLRequest ttlRequest, ResultData<RouteInfo> resultData) {
        // False reports that nothing was stored.
        return false;
    }

    @Override
    public boolean addRouteToCache(ETARequest etaRequest, ResultData<RouteInfo> resultData) {
        return false;
    }

    @Override
    public void cleanCache() {

    }
}
