/*
 * Fronts a RouteProviderCacheDataHandler with entry points for TTLRequest and ETARequest objects.
 * Lookups pass the request's origin, destination, time string and MotType straight to the handler,
 * with a flag set true for TTLRequest (arrival time) and false for ETARequest (departure time).
 * Adds first check the request and response, and reject routes whose expire time is missing,
 * unparseable or not in the future. They then convert ISO times to milliseconds, pick a
 * RouteCacheType from the MotType and hand a RouteCacheData record to the handler, which each
 * instance creates for itself and which holds all cached state.
 */
package com.intel.wearable.platform.timeiq.route.cache;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.text.ParseException;

public class RouteProviderCacheImpl implements IRouteProviderCache {

    /**
     * Parses ISO 8601 strings, both request times and route expire times, into milliseconds;
     * protected so subclasses can use it too.
     */
    protected final ITimeUtil_ISO8601 m_timeUtil_ISO8601;
    /**
     * Supplies the current time that is stored with each added entry and that the expiry check
     * compares against.
     */
    private final ITSOTimeUtil m_tsoTimeUtil;
    /**
     * Holds every cached entry; it is not final and is also exposed through
     * getRouteProviderCacheDataHandler.
     */
    protected RouteProviderCacheDataHandler routeProviderCacheDataHandler;

    /**
     * Resolves all dependencies from the shared ClassFactory instance.
     */
    RouteProviderCacheImpl() {
        this(ClassFactory.getInstance());
    }

    RouteProviderCacheImpl(ClassFactory classFactory) {
        this(classFactory.resolve(ITimeUtil_ISO8601.class), classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ISdkDefaultPrefs.class));
    }


    /**
     * Each instance gets its own new handler, so separate instances do not share one handler.
     */
    RouteProviderCacheImpl(ITimeUtil_ISO8601 timeUtil_ISO8601, ITSOTimeUtil tsoTimeUtil, ISdkDefaultPrefs sdkPropertyBag) {
        m_timeUtil_ISO8601 = timeUtil_ISO8601;
        m_tsoTimeUtil = tsoTimeUtil;
        routeProviderCacheDataHandler = new RouteProviderCacheDataHandler();

    }


    @Override
    public ResultData<RouteInfo> getRouteFromCache(TTLRequest request, float originRadiusTolerance, float destinationRadiusTolerance, long timeTolerance) {
        // A null request returns null rather than a failed ResultData, so callers must null-check;
        // the true flag marks the time as an arrival time, and the three tolerances are passed
        // through unchanged.
        return request != null ? routeProviderCacheDataHandler.getRouteFromCache(request.getOrigin(), request.getDestination(), request.getArrivalTimeMS(), request.getMotType(), true, originRadiusTolerance, destinationRadiusTolerance, timeTolerance) : null;
    }

    @Override
    public ResultData<RouteInfo> getRouteFromCache(ETARequest request, float originRadiusTolerance, float destinationRadiusTolerance, long timeTolerance) {
        // Same as the TTLRequest lookup, but it uses the departure time and passes the flag as
        // false.
        return request != null ? routeProviderCacheDataHandler.getRouteFromCache(request.getOrigin(), request.getDestination(), request.getDepartureTimeMS(), request.getMotType(), false, originRadiusTolerance, destinationRadiusTolerance, timeTolerance) : null;
    }


    @Override
    public boolean addRouteToCache(TTLRequest ttlRequest, ResultData<RouteInfo> resultData) {
        // Validation needs a non-null request, time, origin, destination, result code and
        // RouteInfo, plus an expire time that parses and lies in the future; if any check fails,
        // nothing is stored and false is returned.
        if (dataIsValidForAddingTtl(ttlRequest, resultData)) {
            MotType motType = ttlRequest.getMotType();
            if (motType != null) {
                try {
                    RouteCacheType routeCacheType = null;
                    // CAR and PUBLIC_TRANSPORT get TTL-specific types, while WALK shares one type
                    // with the ETA path; any other MotType leaves routeCacheType null, and null is
                    // stored.
                    switch (motType) {
                        case CAR:
                            routeCacheType = RouteCacheType.CAR_TTL;
                            break;
                        case PUBLIC_TRANSPORT:
                            routeCacheType = RouteCacheType.PT_TTL;
                            break;
                        case WALK:
                            routeCacheType = RouteCacheType.WALK;
                            break;
                    }
                    RouteInfo routeInfo = resultData.getData();
                    // Validation has already parsed this expire time successfully, so here it only
                    // yields the expiry in milliseconds stored with the entry.
                    Long expire = routeInfo != null && routeInfo.getExpireTime() != null ? m_timeUtil_ISO8601.getMillisFromIso(routeInfo.getExpireTime()) : null;
                    // The request time string is parsed only here; if it is not valid ISO 8601,
                    // the ParseException skips the add and the method returns false. The current
                    // time is passed along with the entry.
                    RouteCacheData routeCacheData = new RouteCacheData(ttlRequest, m_timeUtil_ISO8601.getMillisFromIso(ttlRequest.getArrivalTimeMS()),
                            routeInfo, resultData.getResultCode(), resultData.getMessage(), m_tsoTimeUtil.getCurrentTimeMillis(), expire, routeCacheType);
                    return routeProviderCacheDataHandler.addRouteToCache(routeCacheData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }

    @Override
    public boolean addRouteToCache(ETARequest etaRequest, ResultData<RouteInfo> resultData) {
        if (dataIsValidForAddingEta(etaRequest, resultData)) {
            MotType motType = etaRequest.getMotType();
            if (motType != null) {
                try {
                    RouteCacheType routeCacheType = null;
                    // Mirrors the TTL mapping, with ETA-specific types for CAR and
                    // PUBLIC_TRANSPORT; WALK maps to the same RouteCacheType as in the TTL path.
                    switch (motType) {
                        case CAR:
                            routeCacheType = RouteCacheType.CAR_ETA;
                            break;
                        case PUBLIC_TRANSPORT:
                            routeCacheType = RouteCacheType.PT_ETA;
                            break;
                        case WALK:
                            routeCacheType = RouteCacheType.WALK;
                            break;
                    }
                    RouteInfo routeInfo = resultData.getData();
                    Long expire = routeInfo != null && routeInfo.getExpireTime() != null ? m_timeUtil_ISO8601.getMillisFromIso(routeInfo.getExpireTime()) : null;

                    // The departure time, not an arrival time, becomes the entry's time.
                    RouteCacheData routeCacheData = new RouteCacheData(etaRequest, m_timeUtil_ISO8601.getMillisFromIso(etaRequest.getDepartureTimeMS()),
                            resultData.getData(), resultData.getResultCode(), resultData.getMessage(), m_tsoTimeUtil.getCurrentTimeMillis(), expire, routeCacheType);
                    return routeProviderCacheDataHandler.addRouteToCache(routeCacheData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        }
        return false;
    }

    private boolean dataIsValidForAddingTtl(TTLRequest routeRequest, ResultData<RouteInfo> responseData) {
        return routeRequest != null && dataIsValidForAdding(routeRequest.getArrivalTimeMS(), routeRequest.getOrigin(), routeRequest.getDestination(), responseData);
    }

    private boolean dataIsValidForAddingEta(ETARequest routeRequest, ResultData<RouteInfo> responseData) {
        return routeRequest != null && dataIsValidForAdding(routeRequest.getDepartureTimeMS(), routeRequest.getOrigin(), routeRequest.getDestination(), responseData);
    }

    /**
     * Only null checks are done on the time string here; whether it parses is found out during the
     * add itself.
     */
    private boolean dataIsValidForAdding(String time, TSOCoordinate origin, TSOCoordinate destination, ResultData<RouteInfo> responseData) {
        boolean isValid = false;
        if (responseData != null
                && time != null
                && origin != null
                && destination != null) {

            RouteInfo routeInfo = responseData.getData();
            // A null result code, a null RouteInfo or an expired route makes the response
            // ineligible for caching.
            isValid = responseData.getResultCode() != null && routeInfo != null && !isRouteInfoExpired(routeInfo);
        }
        return isValid;
    }

    /**
     * Treats a missing RouteInfo or a missing expire time as expired, so routes without an expire
     * time are never cached.
     */
    boolean isRouteInfoExpired(RouteInfo routeInfo) {
        boolean isExpired = true;
        if (routeInfo != null) {
            String expireTimeIsoStr = routeInfo.getExpireTime();
            if (expireTimeIsoStr != null) {
                isExpired = isExpired(expireTimeIsoStr);
            }

        }
        return isExpired;
    }

    /**
     * Starts as expired, so an unparseable time string counts as expired; otherwise expired means
     * ITSOTimeUtil does not report the parsed time as in the future.
     */
    private boolean isExpired(String timeIsoStr) {
        boolean isExpired = true;
        try {
            long expire = m_timeUtil_ISO8601.getMillisFromIso(timeIsoStr);
            isExpired = !m_tsoTimeUtil.timeIsInTheFuture(expire);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExpired;
    }


    @Override
    public void cleanCache() {
        // Delegates entirely to the handler.
        routeProviderCacheDataHandler.cleanCache();
    }


    /**
     * Gives subclasses direct access to the handler and the entries it holds.
     */
    protected RouteProviderCacheDataHandler getRouteProviderCacheDataHandler() {
        return routeProviderCacheDataHandler;
    }

}
