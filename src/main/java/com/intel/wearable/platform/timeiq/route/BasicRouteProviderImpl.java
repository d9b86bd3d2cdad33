/*
 * Fetches route timing (TTL and ETA) for an origin, destination, event time and mode of travel. It
 * answers from a route cache when a close enough entry exists, and otherwise calls a cloud route
 * service over HTTP. On a cache miss each full getter either calls the service on the caller's
 * thread or gives a task to a four-thread pool and returns ROUTE_ASYNCHRONOUS_REQUEST at once. The
 * send-and-receive methods map the HTTP outcome or the server's route error to a ResultCode and
 * store most outcomes in the cache. Background tasks share a map of in-flight requests to drop
 * duplicates, then audit the outcome and post it to the internal message engine.
 */
package com.intel.wearable.platform.timeiq.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.utils.routeProviderUsageAudit.IRouteProviderUsageUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.protocol.response.ServerErrorCodes;
import com.intel.wearable.platform.timeiq.route.cache.IRouteProviderCache;
import com.intel.wearable.platform.timeiq.routeprovider.request.ARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.ETARequest;
import com.intel.wearable.platform.timeiq.routeprovider.request.TTLRequest;
import com.intel.wearable.platform.timeiq.routeprovider.response.ETAResponse;
import com.intel.wearable.platform.timeiq.routeprovider.response.TTLResponse;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteErrorType;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the basic route provider interface; the unqualified TIME_CACHE_THRESHOLD_MILLIS used
 * by the short overloads comes from that interface, since no other supertype or static import
 * supplies it.
 */
public class BasicRouteProviderImpl implements IBasicRouteProvider {

    public static final String TAG = "TSO " + BasicRouteProviderImpl.class.getSimpleName();

    /**
     * Endpoints are read from the shared HTTP settings once, when the class loads; TTL and ETA
     * requests are posted to separate URLs.
     */
    public static final String TTL_URL = HttpProviderSettings.m_TSOCloudRouteTTLURL;
    public static final String ETA_URL = HttpProviderSettings.m_TSOCloudRouteETAURL;

    private final IHttpProvider m_httpProvider;
    /**
     * Shared with subclasses; every lookup and every store of a route result in this class goes
     * through this cache.
     */
    protected final IRouteProviderCache m_routeProviderCache;
    private final IRouteProviderUsageUtil routeProviderUsageUtil;
    private final ExecutorService executorService;
    /**
     * Used as a concurrent set of requests that a background task is currently handling, keyed by
     * the request's equals and hashCode. Despite its name, both the TTL and the ETA tasks register
     * here.
     */
    private final ConcurrentHashMap<ARequest, ARequest> onAirTTLRequests;
    /**
     * Receives a GOT_ROUTE_RESPONSE message when a background task finishes, which is how
     * asynchronous callers learn the outcome.
     */
    private final IInternalMessageEngine internalMessageEngine;
    protected final ITimeUtil_ISO8601 timeUtil_ISO8601;

    protected final ITSOLogger m_logger;

    /**
     * Resolves every collaborator from the global class factory.
     */
    public BasicRouteProviderImpl() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves the collaborators from the given factory and passes them to the main constructor;
     * the logger always comes from the common class pool.
     */
    public BasicRouteProviderImpl(final ClassFactory classFactory) {

        this(CommonClassPool.getTSOLogger(),
                classFactory.resolve(IHttpProvider.class),
                classFactory.resolve(IRouteProviderCache.class),
                classFactory.resolve(IRouteProviderUsageUtil.class),
                ClassFactory.getInstance().resolve(ITimeUtil_ISO8601.class),
                classFactory.resolve(IInternalMessageEngine.class)
        );

    }

    /**
     * Stores the collaborators and creates the thread pool and in-flight map, so every instance
     * gets its own pool of background threads.
     */
    public BasicRouteProviderImpl(final ITSOLogger logger, final IHttpProvider httpProvider,
                                  final IRouteProviderCache rpCache, final IRouteProviderUsageUtil routeProviderUsageUtil, final ITimeUtil_ISO8601 timeUtil_ISO8601, final IInternalMessageEngine internalMessageEngine) {
        m_logger = logger;
        m_httpProvider = httpProvider;
        m_routeProviderCache = rpCache;
        this.routeProviderUsageUtil = routeProviderUsageUtil;
        this.timeUtil_ISO8601 = timeUtil_ISO8601;
        this.internalMessageEngine = internalMessageEngine;
        // At most four asynchronous route requests run at once; further tasks wait in the pool's
        // queue.
        executorService = Executors.newFixedThreadPool(4);
        onAirTTLRequests = new ConcurrentHashMap<ARequest, ARequest>();
    }

    /**
     * Full TTL lookup. The cache is asked first with the given radius and time thresholds, and
     * only a null answer counts as a miss. On a miss with asynchronous set, a task is queued and
     * the caller gets ROUTE_ASYNCHRONOUS_REQUEST with no data; without it, the service is called
     * on this thread.
     */
    @Override
    public ResultData<RouteInfo> getTTL(final TSOCoordinate origin,
                                        final TSOCoordinate destination,
                                        final String eventTime,
                                        final MotType mot, final Boolean arrive,
                                        final float originCacheRadiusThreshold,
                                        final float destinationCacheRadiusThreshold,
                                        final long timeCacheThresholdMillis,
                                        final boolean asynchronous, final String updateSource) {

        final TTLRequest ttlRequest = new TTLRequest();
        // The same request object is used for the cache lookup, the HTTP call, the cache store and
        // the audit, so all four see identical parameters.
        ttlRequest.init(origin, destination, eventTime, mot, arrive);


        m_logger.d(TAG, "ttlRequest=" + ttlRequest.toString());

        ResultData<RouteInfo> result = m_routeProviderCache.getRouteFromCache(ttlRequest, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
        boolean isFromCache = false;
        // Any non-null answer from the cache is returned as is, including cached error results
        // such as quota or no-route outcomes.
        if (result != null) {
            m_logger.d(TAG, "RouteInfo (from cache)=" + result.getData().toString() + ". Route result=" + result.getResultCode() + ", " + result.getMessage());
            isFromCache = true;
        } else {
            if (asynchronous) {
                // The task receives the thresholds and update source so that, when it runs, it can
                // check the cache again and audit under the same source.
                final SendTTLRequestTask sendTTLRequestTask = new SendTTLRequestTask(ttlRequest, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis, updateSource);
                executorService.submit(sendTTLRequestTask);
                // This is only an acknowledgement; the real result arrives later as an internal
                // message posted by the task.
                result = new ResultData<>(ResultCode.ROUTE_ASYNCHRONOUS_REQUEST, "no response in cache sending asynchronous request", null);
            } else {
                final SendRecieveResult sendRecieveResult = sendAndReceiveTTL(ttlRequest);
                // The cache-added flag from the send is dropped here; only the result reaches the
                // caller.
                result = sendRecieveResult.getResultData();
            }
        }

        // Asynchronous calls are not audited here because the background task audits its own
        // outcome, so each request is audited once.
        if (!asynchronous) {
            routeProviderUsageUtil.sendAudit(result, isFromCache, null, ttlRequest, updateSource);
        }
        return result;
    }


    /**
     * Calls the TTL endpoint and turns the response into a RouteInfo result. It also reports
     * whether the cache accepted that result. A null response, or one with no result code, gives
     * NETWORK_HTTP_INTERNAL_ERROR and nothing is cached. If the call reports success but carries
     * no data, neither error branch matches and the returned result data is null.
     */
    protected SendRecieveResult sendAndReceiveTTL(final TTLRequest ttlRequest) {
        ResultData<RouteInfo> result = null;
        SendRecieveResult sendRecieveResult = new SendRecieveResult();

        final ResultData<TTLResponse> httpResponse = m_httpProvider.sendAndReceive(ttlRequest, TTLResponse.class, TTL_URL);

        boolean addedToCache = false;
        if ((httpResponse != null) && (httpResponse.getResultCode() != null)) {
            m_logger.d(TAG, "httpResponse= " + httpResponse.toString());
            // The success path needs all three checks: the transport succeeded, a body was parsed,
            // and the body carries no route error.
            if ((httpResponse.isSuccess() == true) && (httpResponse.getData() != null) && (httpResponse.getData().getError() == null)) {
                final TTLResponse ttlResponse = httpResponse.getData();
                m_logger.d(TAG, "ttlResponse= " + ttlResponse.toString());
                result = new ResultData<>(ResultCode.SUCCESS, null, ttlResponse.getRouteInfo());
                // The cache decides whether to keep the entry; its answer becomes the addedToCache
                // flag.
                addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                m_logger.d(TAG, result.toString());
            } else {
                // Transport-level failure: the HTTP provider's own result code and message are
                // passed on unchanged.
                if (httpResponse.isSuccess() == false) {
                    final RouteInfo routeInfo;
                    // When the failure message names the QUOTA_API_LIMIT server code, a
                    // placeholder RouteInfo stamped with an expiry sixty minutes from now is
                    // attached. For example, a message containing that code yields data whose
                    // expire time is now plus 60 minutes, while any other message yields null
                    // data.
                    if (httpResponse.getMessage() != null && httpResponse.getMessage().contains(ServerErrorCodes.QUOTA_API_LIMIT.name())) {
                        routeInfo = new RouteInfo();
                        routeInfo.setExpireTime(timeUtil_ISO8601.addMinutesToNow(60));
                    } else {
                        routeInfo = null;
                    }
                    result = new ResultData<>(httpResponse.getResultCode(), httpResponse.getMessage(), routeInfo);
                    // Transport failures are cached too, with or without the placeholder
                    // RouteInfo.
                    addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                    m_logger.w(TAG, result.toString());
                } else if ((httpResponse.getData() != null) && (httpResponse.getData().getError() != null)) {
                    final RouteErrorType routeErrorCode = RouteErrorType.fromId(httpResponse.getData().getError().getErrorEnum());
                    switch (routeErrorCode) {
                        case EVENT_IS_OVERDUE:
                            // Each named route error keeps whatever RouteInfo the server sent
                            // alongside the error and is cached, so a repeated lookup within the
                            // thresholds gets the same error from the cache.
                            result = new ResultData<>(ResultCode.TTL_IS_OVERDUE, "Event is overdue", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        case EVENT_CANNOT_BE_REACHED_IN_TIME:
                            result = new ResultData<>(ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME, "Cannot reach destination in time", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        case NO_ROUTE_TO_EVENT:
                            result = new ResultData<>(ResultCode.TTL_NO_ROUTE_TO_DESTINATION, "Cannot find route to destination", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        case PER_USER_QUOTA_EXCEEDED:
                            result = new ResultData<>(ResultCode.TTL_PROVIDER_QUOTA_PER_USER_EXCEEDED, "Route provider quota per user exceeded", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        case PROVIDER_QUOTA_EXCEEDED:
                            result = new ResultData<>(ResultCode.TTL_PROVIDER_QUOTA_EXCEEDED, "Route provider quota exceeded", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        case PROVIDER_CONNECTION_TIMEOUT:
                            m_logger.e(TAG, "Received RouteInfo PROVIDER_CONNECTION_TIMEOUT error: " + httpResponse.getData().getRouteInfo());
                            result = new ResultData<>(ResultCode.ROUTE_PROVIDER_CONNECTION_TIMEOUT, "Route provider connection timeout", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        case EXTERNAL_PROVIDER_FAILURE:
                            m_logger.e(TAG, "Received RouteInfo EXTERNAL_PROVIDER_FAILURE error: " + httpResponse.getData().getRouteInfo());
                            // An external provider failure is reported under the generic server
                            // error code, with the error name as the message.
                            result = new ResultData<>(ResultCode.GENERAL_SERVER_ERROR, "EXTERNAL_PROVIDER_FAILURE", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(ttlRequest, result);
                            break;
                        // Unlisted route errors carry the server's error message and no data, and
                        // are not cached, so the next lookup calls the service again.
                        default:
                            result = new ResultData<>(ResultCode.GENERAL_SERVER_ERROR, httpResponse.getData().getError().getErrorMessage(), null);
                            break;
                    }
                    m_logger.w(TAG, result.toString());
                }

            }
        } else {
            // The addedToCache flag stays false on this path.
            result = new ResultData<>(ResultCode.NETWORK_HTTP_INTERNAL_ERROR, "httpResponse null or empty", null);
            m_logger.w(TAG, result.toString());
        }
        // Both the result and the cache flag are handed back together; the background tasks need
        // the flag for their message.
        sendRecieveResult.setResultData(result);
        sendRecieveResult.setAddedToCache(addedToCache);
        return sendRecieveResult;
    }


    /**
     * Full ETA lookup; it follows the same cache-then-service flow as the TTL version. The ETA
     * request is passed in the audit's ETA slot and null in the TTL slot.
     */
    @Override
    public ResultData<RouteInfo> getETA(final TSOCoordinate origin,
                                        final TSOCoordinate destination,
                                        final String eventTime,
                                        final MotType mot, final Boolean arrive,
                                        final float originCacheRadiusThreshold,
                                        final float destinationCacheRadiusThreshold,
                                        final long timeCacheThresholdMillis,
                                        final boolean asynchronous, final String updateSource) {


        final ETARequest etaRequest = new ETARequest();
        etaRequest.init(origin, destination, eventTime, mot, arrive);

        m_logger.d(TAG, "etaRequest = " + etaRequest);
        // A null answer from the cache is the only miss signal; a cached error result counts as a
        // hit.
        ResultData<RouteInfo> result = m_routeProviderCache.getRouteFromCache(etaRequest, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
        boolean isFromCache = false;

        if (result != null) {
            m_logger.d(TAG, "RouteInfo (from cache)=" + result.getData().toString() + ". Route result=" + result.getResultCode() + ", " + result.getMessage());

            isFromCache = true;
        } else {
            if (asynchronous) {
                final SendETARequestTask sendETARequestTask = new SendETARequestTask(etaRequest, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis, updateSource);
                executorService.submit(sendETARequestTask);
                // Acknowledgement only; the task posts the actual result later.
                result = new ResultData<>(ResultCode.ROUTE_ASYNCHRONOUS_REQUEST, "no response in cache sending asynchronous request", null);
            } else {
                final SendRecieveResult sendRecieveResult = sendAndRecieveETA(etaRequest);
                result = sendRecieveResult.getResultData();
            }
        }
        // Only synchronous calls are audited here; the queued task audits asynchronous ones after
        // it finishes.
        if (!asynchronous) {
            routeProviderUsageUtil.sendAudit(result, isFromCache, etaRequest, null, updateSource);
        }
        return result;
    }


    /**
     * Calls the ETA endpoint and maps the response exactly as the TTL method does for null
     * responses, success and transport failure. The differences are in the route error switch
     * below.
     */
    protected SendRecieveResult sendAndRecieveETA(final ETARequest etaRequest) {
        ResultData<RouteInfo> result = null;
        boolean addedToCache = false;
        SendRecieveResult sendRecieveResult = new SendRecieveResult();
        final ResultData<ETAResponse> httpResponse = m_httpProvider.sendAndReceive(etaRequest, ETAResponse.class, ETA_URL);

        if ((httpResponse != null) && (httpResponse.getResultCode() != null)) {
            // Success requires a successful transport, a parsed body and no route error in it.
            if ((httpResponse.isSuccess() == true) && (httpResponse.getData() != null) && (httpResponse.getData().getError() == null)) {
                final ETAResponse etaResponse = httpResponse.getData();
                m_logger.d(TAG, "etaResponse=" + etaResponse.toString());
                result = new ResultData<>(ResultCode.SUCCESS, null, etaResponse.getRouteInfo());
                addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                m_logger.d(TAG, result.toString());
            } else {
                if (httpResponse.isSuccess() == false) {
                    final RouteInfo routeInfo;
                    // On a quota-limit failure message, the attached placeholder RouteInfo expires
                    // sixty minutes from now; other failure messages attach null data.
                    if (httpResponse.getMessage() != null && httpResponse.getMessage().contains(ServerErrorCodes.QUOTA_API_LIMIT.name())) {
                        routeInfo = new RouteInfo();
                        routeInfo.setExpireTime(timeUtil_ISO8601.addMinutesToNow(60));
                    } else {
                        routeInfo = null;
                    }
                    result = new ResultData<>(httpResponse.getResultCode(), httpResponse.getMessage(), routeInfo);
                    // Transport failures are stored in the cache just like successes.
                    addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                    m_logger.w(TAG, result.toString());
                } else if ((httpResponse.getData() != null) && (httpResponse.getData().getError() != null)) {
                    final RouteErrorType routeErrorCode = RouteErrorType.fromId(httpResponse.getData().getError().getErrorEnum());
                    // ETA results reuse the TTL_ result codes. EVENT_IS_OVERDUE and
                    // EVENT_CANNOT_BE_REACHED_IN_TIME have no case here, so they fall to the
                    // default branch.
                    switch (routeErrorCode) {
                        case NO_ROUTE_TO_EVENT:
                            result = new ResultData<>(ResultCode.TTL_NO_ROUTE_TO_DESTINATION, "Cannot find route to destination", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                            break;
                        case PER_USER_QUOTA_EXCEEDED:
                            result = new ResultData<>(ResultCode.TTL_PROVIDER_QUOTA_PER_USER_EXCEEDED, "Route provider quota per user exceeded", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                            break;
                        case PROVIDER_QUOTA_EXCEEDED:
                            result = new ResultData<>(ResultCode.TTL_PROVIDER_QUOTA_EXCEEDED, "Route provider quota exceeded", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                            break;
                        case PROVIDER_CONNECTION_TIMEOUT:
                            m_logger.e(TAG, "Received RouteInfo PROVIDER_CONNECTION_TIMEOUT error: " + httpResponse.getData().getRouteInfo());
                            result = new ResultData<>(ResultCode.ROUTE_PROVIDER_CONNECTION_TIMEOUT, "Route provider connection timeout", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                            break;
                        case EXTERNAL_PROVIDER_FAILURE:
                            m_logger.e(TAG, "Received RouteInfo EXTERNAL_PROVIDER_FAILURE error: " + httpResponse.getData().getRouteInfo());
                            result = new ResultData<>(ResultCode.GENERAL_SERVER_ERROR, "EXTERNAL_PROVIDER_FAILURE", httpResponse.getData().getRouteInfo());
                            addedToCache = m_routeProviderCache.addRouteToCache(etaRequest, result);
                            break;
                        // Any error not listed above becomes GENERAL_SERVER_ERROR with the
                        // server's message and no data, and is not cached.
                        default:
                            result = new ResultData<>(ResultCode.GENERAL_SERVER_ERROR, httpResponse.getData().getError().getErrorMessage(), null);
                            break;
                    }
                    m_logger.w(TAG, result.toString());
                }
            }
        } else {
            // Nothing is cached when there is no usable HTTP response.
            result = new ResultData<>(ResultCode.NETWORK_HTTP_INTERNAL_ERROR, "httpResponse null or empty", null);
            m_logger.w(TAG, result.toString());
        }
        sendRecieveResult.setAddedToCache(addedToCache);
        sendRecieveResult.setResultData(result);
        return sendRecieveResult;
    }

    /**
     * Synchronous TTL with default thresholds: origin radius 250, destination radius 50, and the
     * interface's time threshold.
     */
    @Override
    public ResultData<RouteInfo> getTTL(final TSOCoordinate origin,
                                        final TSOCoordinate destination, final String eventTime, final MotType mot, final Boolean arrive, final String updateSource) {
        return getTTL(origin, destination, eventTime, mot, arrive, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS, updateSource);
    }


    /**
     * Forwards with asynchronous set to false, so the call blocks on the service when the cache
     * misses.
     */
    @Override
    public ResultData<RouteInfo> getTTL(final TSOCoordinate origin,
                                        final TSOCoordinate destination,
                                        final String eventTime,
                                        final MotType mot, final Boolean arrive,
                                        final float originCacheRadiusThreshold,
                                        final float destinationCacheRadiusThreshold,
                                        final long timeCacheThresholdMillis, final String updateSource) {
        return getTTL(origin, destination, eventTime, mot, arrive, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis, false, updateSource);
    }

    /**
     * Forwards with asynchronous set to false, so the ETA is fetched on the caller's thread on a
     * cache miss.
     */
    @Override
    public ResultData<RouteInfo> getETA(final TSOCoordinate origin,
                                        final TSOCoordinate destination,
                                        final String eventTime,
                                        final MotType mot, final Boolean arrive,
                                        final float originCacheRadiusThreshold,
                                        final float destinationCacheRadiusThreshold,
                                        final long timeCacheThresholdMillis, final String updateSource) {
        return getETA(origin, destination, eventTime, mot, arrive, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis, false, updateSource);
    }

    /**
     * ETA with the default thresholds (origin radius 250, destination radius 50, interface time
     * threshold) and the caller's choice of asynchronous mode.
     */
    @Override
    public ResultData<RouteInfo> getETA(final TSOCoordinate origin,
                                        final TSOCoordinate destination,
                                        final String eventTime,
                                        final MotType mot,
                                        final Boolean arrive,
                                        final boolean asynchronous, final String updateSource) {
        return getETA(origin, destination, eventTime, mot, arrive, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS, asynchronous, updateSource);
    }

    /**
     * Synchronous ETA with the default thresholds; the call goes through the nine-argument
     * overload, which fixes asynchronous to false.
     */
    @Override
    public ResultData<RouteInfo> getETA(final TSOCoordinate origin,
                                        final TSOCoordinate destination, final String eventTime, final MotType mot, final Boolean arrive, final String updateSource) {
        return getETA(origin, destination, eventTime, mot, arrive, 250.0F, 50.0F, TIME_CACHE_THRESHOLD_MILLIS, updateSource);
    }


    /**
     * Pairs a route result with whether the cache accepted it, so one send call can report both.
     */
    public static class SendRecieveResult {
        private boolean addedToCache;
        private ResultData<RouteInfo> resultData;

        public boolean isAddedToCache() {
            return addedToCache;
        }

        public void setAddedToCache(final boolean addedToCache) {
            this.addedToCache = addedToCache;
        }

        public ResultData<RouteInfo> getResultData() {
            return resultData;
        }

        public void setResultData(final ResultData<RouteInfo> resultData) {
            this.resultData = resultData;
        }
    }

    /**
     * Background TTL fetch queued by the asynchronous getTTL path. It runs on the pool thread and
     * reports through the audit utility and the internal message engine instead of a return value.
     */
    private class SendTTLRequestTask implements Runnable {
        private final TTLRequest request;
        private final float originCacheRadiusThreshold;
        private final float destinationCacheRadiusThreshold;
        private final long timeCacheThresholdMillis;
        /**
         * Holds the caller's update source, which is passed to the audit as is.
         */
        private final String sourceClassName;

        public SendTTLRequestTask(final TTLRequest request, final float originCacheRadiusThreshold, final float destinationCacheRadiusThreshold, final long timeCacheThresholdMillis, final String sourceClassName) {
            this.request = request;
            this.originCacheRadiusThreshold = originCacheRadiusThreshold;
            this.destinationCacheRadiusThreshold = destinationCacheRadiusThreshold;
            this.timeCacheThresholdMillis = timeCacheThresholdMillis;
            this.sourceClassName = sourceClassName;
        }

        @Override
        public void run() {
            // Only the first task to register an equal request proceeds. A duplicate that finds
            // its request already in flight does nothing at all: no fetch, no audit and no
            // message.
            if (onAirTTLRequests.putIfAbsent(request, request) == null) {
                final RouteProviderMessage routeProviderMessage = new RouteProviderMessage();
                // The cache is checked again because another request may have filled it between
                // submission and this run.
                ResultData<RouteInfo> result = m_routeProviderCache.getRouteFromCache(request, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
                routeProviderMessage.setResultRouteInfo(result);
                final boolean isFromCache = (result != null);
                // On a cache hit the message's added-to-cache flag is set true; on a miss it is
                // replaced below by the cache's answer from the store.
                routeProviderMessage.setAddedToCache(isFromCache);
                if (result == null) {
                    // Runs the same send-and-map logic as the synchronous path, including storing
                    // the result in the cache.
                    final SendRecieveResult sendRecieveResult = sendAndReceiveTTL(request);
                    routeProviderMessage.setAddedToCache(sendRecieveResult.isAddedToCache());
                    routeProviderMessage.setResultRouteInfo(sendRecieveResult.getResultData());
                    result = sendRecieveResult.getResultData();
                }
                // The request leaves the in-flight set before the audit and message, so an equal
                // request queued afterwards can fetch again.
                onAirTTLRequests.remove(request);
                // Audits under the source given at submission; isFromCache reflects the recheck in
                // this task, not the caller's earlier lookup.
                routeProviderUsageUtil.sendAudit(result, isFromCache, null, request, sourceClassName);
                // Listeners receive the result wrapped in a GOT_ROUTE_RESPONSE message; this is
                // the only way the asynchronous caller gets it.
                internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.GOT_ROUTE_RESPONSE, routeProviderMessage));
            }
        }
    }


    /**
     * Background ETA fetch queued by the asynchronous getETA path; it mirrors the TTL task but
     * calls the ETA send method.
     */
    private class SendETARequestTask implements Runnable {
        private final ETARequest request;
        private final float originCacheRadiusThreshold;
        private final float destinationCacheRadiusThreshold;
        private final long timeCacheThresholdMillis;
        private final String sourceClassName;

        public SendETARequestTask(final ETARequest request, final float originCacheRadiusThreshold, final float destinationCacheRadiusThreshold, final long timeCacheThresholdMillis, final String sourceClassName) {
            this.request = request;
            this.originCacheRadiusThreshold = originCacheRadiusThreshold;
            this.destinationCacheRadiusThreshold = destinationCacheRadiusThreshold;
            this.timeCacheThresholdMillis = timeCacheThresholdMillis;
            this.sourceClassName = sourceClassName;
        }

        @Override
        public void run() {
            // Registers in the same in-flight map as the TTL task, so an equal request already
            // being handled makes this run a no-op.
            if (onAirTTLRequests.putIfAbsent(request, request) == null) {
                final RouteProviderMessage routeProviderMessage = new RouteProviderMessage();
                // Rechecks the cache on the pool thread; a hit skips the network call entirely.
                ResultData<RouteInfo> result = m_routeProviderCache.getRouteFromCache(request, originCacheRadiusThreshold, destinationCacheRadiusThreshold, timeCacheThresholdMillis);
                routeProviderMessage.setResultRouteInfo(result);
                final boolean isFromCache = (result != null);
                routeProviderMessage.setAddedToCache(isFromCache);
                if (result == null) {
                    // On a miss, the ETA send both fetches and caches, and its cache flag replaces
                    // the one set from the recheck.
                    final SendRecieveResult sendRecieveResult = sendAndRecieveETA(request);
                    routeProviderMessage.setAddedToCache(sendRecieveResult.isAddedToCache());
                    routeProviderMessage.setResultRouteInfo(sendRecieveResult.getResultData());
                    result = sendRecieveResult.getResultData();
                }
                // Removed before reporting, so the in-flight entry covers only the fetch itself.
                onAirTTLRequests.remove(request);
                // The ETA request goes in the audit's ETA slot, the reverse of the TTL task.
                routeProviderUsageUtil.sendAudit(result, isFromCache, request, null, sourceClassName);
                // Posts the outcome, whether it came from the cache or from the service, as a
                // GOT_ROUTE_RESPONSE message.
                internalMessageEngine.addMessage(new MessageImpl(InnerMessageType.GOT_ROUTE_RESPONSE, routeProviderMessage));
            }
        }
    }

}
