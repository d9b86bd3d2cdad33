/*
 * Has the same fields and map layout as ETAResponse under its own type, so equals tells the two
 * apart and toString prints "TTLResponse".
 */
package com.intel.wearable.platform.timeiq.routeprovider.response;

import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteError;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

/**
 * The route service's answer to a TTLRequest: the same as an ETAResponse. Same map layout as
 * TTLResponseDataObj.
 */
public class TTLResponse extends ETAResponse {

    public TTLResponse() {
    }

    public TTLResponse(RouteError error, RouteInfo routeInfo) {
        super(error, routeInfo);
    }
}
