/*
 * Public route API that answers time-to-leave and arrival-time requests in two steps. It reads the
 * user's current mode of travel from the user state manager, asks the inner provider to recommend
 * a MOT for the trip, then requests the route with the recommended MOT, the user MOT and the
 * transport type. A failed recommendation becomes GENERAL_ERROR with the recommender's message, so
 * its original code is not passed on. Each result, success or failure, is sent to the API usage
 * audit before it is returned.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteProvider;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit.IApiUsageUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

public class RouteProvider implements IRouteProvider {
    private final IRouteProviderInner m_routeProviderInner;

    private final IUserStateManagerModule m_userStateManager;
    private final IApiUsageUtil m_apiUsageUtil;


    public RouteProvider() {
        this(ClassFactory.getInstance());
    }

    public RouteProvider(ClassFactory factory) {
        // All three collaborators are resolved from the given factory; the no-argument constructor
        // uses the global instance.
        this(factory.resolve(IRouteProviderInner.class)
                , factory.resolve(IUserStateManagerModule.class)
                , factory.resolve(IApiUsageUtil.class));
    }

    public RouteProvider(IRouteProviderInner routeProviderInner,
                         IUserStateManagerModule userStateManager,
                         IApiUsageUtil apiUsageUtil) {
        m_routeProviderInner = routeProviderInner;
        m_userStateManager = userStateManager;
        m_apiUsageUtil = apiUsageUtil;
    }

    @Override
    public ResultData<TtlRouteData> getTTL(TSOCoordinate origin,
                                           TSOCoordinate destination,
                                           long arrivalTime,
                                           TransportType transportType) {

        // May be null when there is no current state or no MOT in it; a null user MOT is forwarded
        // unchanged to both inner calls.
        MotType currentUserMot = getCurrentUserMot();

        //call internal api to get recommendation
        ResultData<MotRecommenderData> resultData = m_routeProviderInner.getMotRecommendationForTTL(origin, destination, arrivalTime, transportType, currentUserMot);

        ResultData<TtlRouteData> ttlResultData;

        if (resultData.isSuccess()) {
            // The recommended MOT becomes the route MOT, while the user MOT is passed alongside
            // it; the source file tag names this class for the inner provider.
            ttlResultData = m_routeProviderInner.getTTL(origin, destination, arrivalTime, currentUserMot, resultData.getData().getMotType(), transportType, "RouteProvider.java");
        } else {
            // The recommender's code is dropped and only its message kept; e.g. a TTL request in
            // the past reaches the caller as GENERAL_ERROR.
            ttlResultData = new ResultData<>(ResultCode.GENERAL_ERROR, resultData.getMessage(), null);
        }

        // Audit runs for both outcomes, after the result is final.
        m_apiUsageUtil.sendAudit(ttlResultData);
        return ttlResultData;
    }

    @Override
    public ResultData<EtaRouteData> getETA(TSOCoordinate origin,
                                           TSOCoordinate destination,
                                           long estimatedStartTime,
                                           TransportType transportType) {

        MotType currentUserMot = getCurrentUserMot();

        //call internal api to get recommendation
        ResultData<MotRecommenderData> resultData = m_routeProviderInner.getMotRecommendationForETA(origin, destination, estimatedStartTime, transportType, currentUserMot);

        ResultData<EtaRouteData> etaResultData;
        if (resultData.isSuccess()) {
            // The estimated start time serves both as the recommendation time and as the route
            // request time.
            etaResultData = m_routeProviderInner.getETA(origin, destination, estimatedStartTime, currentUserMot, resultData.getData().getMotType(), transportType, "RouteProvider.java");
        } else {
            etaResultData = new ResultData<>(ResultCode.GENERAL_ERROR, resultData.getMessage(), null);
        }

        m_apiUsageUtil.sendAudit(etaResultData);
        return etaResultData;
    }

    /**
     * Null-safe at each level: a missing state or missing MOT data yields null instead of an
     * exception.
     */
    private MotType getCurrentUserMot() {
        MotType currentUserMot = null;
        UserState userCurrentState = m_userStateManager.currentState();

        if (userCurrentState != null) {
            UserStateData<MotType> userStateData = userCurrentState.getMot();

            if (userStateData != null) {
                currentUserMot = userStateData.getData();
            }
        }
        return currentUserMot;
    }

}
