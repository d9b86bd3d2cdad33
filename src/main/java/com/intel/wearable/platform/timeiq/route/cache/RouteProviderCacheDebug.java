/*
 * Debug subclass of the route cache that exposes the inherited data handler's per-type lists, so
 * callers in this package can inspect cache contents.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import java.util.LinkedList;

//test class for debug
class RouteProviderCacheDebug extends RouteProviderCacheImpl {
    /**
     * Maps WALK, CAR_ETA and CAR_TTL to the matching handler list. Any other constant leaves list
     * null, and a null argument makes the switch throw NullPointerException.
     */
    LinkedList<RouteCacheData> getCache(RouteCacheType routeCacheType){
        LinkedList<RouteCacheData> list = null;
        switch (routeCacheType) {
            case WALK:
                list = routeProviderCacheDataHandler.getWalkData();
                break;
            case CAR_ETA:
                list = routeProviderCacheDataHandler.getDriveEtaData();
                break;
            case CAR_TTL:
                list = routeProviderCacheDataHandler.getDriveTtlData();
                break;
        }
        return list;
    }
}
