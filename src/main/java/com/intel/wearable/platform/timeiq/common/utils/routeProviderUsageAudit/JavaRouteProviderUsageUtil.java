/*
 * Turns the outcome of a route provider call into an audit record and hands it to the audit
 * manager under the route provider client label. sendAudit unpacks the optional result and builds
 * a route cache data object. That object is built from the route data, or left empty except for
 * the cache flag. sendAudit then converts both requests through RouteDataObjectFactory and passes
 * everything to sendToAudit. There the function name is tagged with the outermost com.intel.
 * caller on the stack and stamped with the current time from the time util.
 */
package com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.route.dataobjects.RouteInfoCacheDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.RouteDataObjectFactory;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.ETARequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.audit.dataobjects.request.TTLRequestDataObj;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

public class JavaRouteProviderUsageUtil implements IRouteProviderUsageUtil {

    //region members
    private ITSOTimeUtil timeUtil;
    private IAuditManager auditManager;
    //endregion

    public JavaRouteProviderUsageUtil() {
        // The no-argument constructor resolves both collaborators from the ClassFactory container;
        // the second constructor lets callers inject them directly.
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
                ClassFactory.getInstance().resolve(IAuditManager.class));
    }

    public JavaRouteProviderUsageUtil(ITSOTimeUtil timeUtil, IAuditManager auditManager) {
        this.timeUtil = timeUtil;
        this.auditManager = auditManager;
    }

    /**
     * send audit about route provider usage
     *
     * @param result    Route Provider get route result
     * @param fromCache indicate if result from cache
     * @param etaRequest  ETARequest route is calculated with
     * @param ttlRequest  TTLRequest route is calculated with
     * @param auditFunctionName    route Provider API function name
     */
    @Override
    public void sendAudit(ResultData<RouteInfo> result, boolean fromCache, ETARequest etaRequest, TTLRequest ttlRequest, String auditFunctionName) {
        ResultCode resultCode = null;
        String resultMessage = null;
        RouteInfo routeInfo = null;
        // A null result leaves code, message and route data all null, which is audited the same
        // way as a failed call without data.
        if (result != null) {
            resultCode = result.getResultCode();
            resultMessage = result.getMessage();
            routeInfo = result.getData();
        }

        RouteInfoCacheDataObj routeInfoCacheDataObj = getRouteInfoCacheDataObj(routeInfo, fromCache);

        sendToAudit(resultCode, resultMessage, routeInfoCacheDataObj,
                RouteDataObjectFactory.getETARequestDataObj(etaRequest), RouteDataObjectFactory.getTTLRequestDataObj(ttlRequest), auditFunctionName);
    }

    //region private impl

    private void sendToAudit(ResultCode resultCode, String resultMessage, RouteInfoCacheDataObj routeInfoCacheDataObj,
                               ETARequestDataObj etaRequestDataObj, TTLRequestDataObj ttlRequestDataObj, String auditFunctionName) {

        // The function name becomes, for example, "getRoute ( <class>.<method>    ) ", so the
        // audit shows both the API used and the entry point that led to it.
        auditFunctionName += " ( " + getCallingMethodName() + " ) ";

        // The timestamp is taken when the audit record is built, not when the route call itself
        // was made.
        long timeStamp = timeUtil.getCurrentTimeMillis();
        RouteProviderUsageAuditObj routeProviderUsageAuditObj = new RouteProviderUsageAuditObj(timeStamp, auditFunctionName, resultCode, resultMessage, routeInfoCacheDataObj, etaRequestDataObj, ttlRequestDataObj);
        if (routeProviderUsageAuditObj != null) {
            auditManager.audit(routeProviderUsageAuditObj, eAuditLabels.ROUTE_PROVIDER_CLIENT);
        }
    }


    //gets the outermost calling method on the stack that belongs to the com.intel. package.
    private String getCallingMethodName() {
        // Frames are scanned from the bottom of the stack upward, so the first match is the
        // earliest com.intel. frame, not the immediate caller. If no frame matches, the empty
        // string is appended.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        String callingMethod = "";
        for (int i = stackTrace.length - 1; i >= 0; --i) {
            if (stackTrace[i].getClassName().startsWith("com.intel.")) {
                callingMethod = stackTrace[i].getClassName() + "." + stackTrace[i].getMethodName() + "   ";
                break;
            }
        }

        return callingMethod;
    }

    private RouteInfoCacheDataObj getRouteInfoCacheDataObj(RouteInfo data, boolean fromCache) {
        RouteInfoCacheDataObj routeInfoCacheDataObj;
        // No route data means an error result; only the fromCache flag is recorded, so the audit
        // still shows whether the failure came from the cache.
        if (data == null) { // result is error
            routeInfoCacheDataObj = new RouteInfoCacheDataObj();
            routeInfoCacheDataObj.setFromCache(fromCache);

        } else { // result success
            routeInfoCacheDataObj = new RouteInfoCacheDataObj(data.getMotType(), data.getAerialDistance(), data.getTravelDistanceMeters(),
                    data.getTravelTimeMinutes(), data.getTrafficIndication(), data.getTrafficDelayTimeFromFreeFlowMinutes(),
                    data.getDestinationTimeZone(), data.getHint(), data.getExpireTime(),fromCache);
        }
        return routeInfoCacheDataObj;
    }

    //endregion
}
