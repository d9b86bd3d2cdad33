package com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

/**
 * Reports one route provider call, whether it was served from the cache or not, together with its
 * outcome, the requests it used and the API function name.
 */
public interface IRouteProviderUsageUtil {
    /**
     * send audit about route provider usage
     *
     * @param result    Route Provider get route result
     * @param fromCache indicate if result from cache
     * @param etaRequest  ETARequest route is calculated with
     * @param ttlRequest  TTLRequest route is calculated with
     * @param auditFunctionName    route Provider API function name
     */
    void sendAudit(ResultData<RouteInfo> result, boolean fromCache, ETARequest etaRequest, TTLRequest ttlRequest, String auditFunctionName);
}
