/*
 * Resolves free-text expressions into places, business phone numbers or meeting locations by
 * sending a request to the cloud resolver over HTTP. Each public entry point needs a logged-in
 * user id. It gives the call a fresh random request id and a flow type, then funnels into
 * handleResolveRequest, which builds the request, adds indoor content when that preference is on,
 * sends it and converts the reply. A server-error or null result is audited and sent again up to
 * two more times, and the final result is audited once more. Meeting calls also feed a shared call
 * counter that logs a stack trace when they arrive too often.
 */
package com.intel.wearable.platform.timeiq.resolver;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.calendar.AttendeeMeetingData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.resolver.ResolveBusinessPhoneResponse;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocation;
import com.intel.wearable.platform.timeiq.api.resolver.ResolvedLocationsResponse;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;
import com.intel.wearable.platform.timeiq.common.system.debug.IPlatformDebugUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AResolverResponse;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.AllowedContent;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.FlowType;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResolverSdkAuditObj;
import com.intel.wearable.platform.timeiq.resolver.dataobjects.ResultStatus;
import com.intel.wearable.platform.timeiq.resolver.requests.ResolveRequestV1;
import com.intel.wearable.platform.timeiq.resolver.responses.ResolveResponseV1;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Resolver Module:
 * Contains all logic needed for resolving expressions
 */
public class ResolverModule implements IResolverModule {
    /**
     * Result cap used when a caller gives none, and always by getAdditionalDetails.
     */
    public static final int DEFAULT_MAX_RESULTS = 20;
    /**
     * Phone lookups ask for a single result, because only one location is turned into the phone
     * response.
     */
    public static final int PHONE_DEFINED_RESULTS = 1;
    /**
     * Fixed coordinates sent as the user location for the DETAILS flow, which takes no location
     * from its caller.
     */
    public static final TSOPlace DEFAULT_LOCATION = new TSOPlace(40.732618, -73.999236);
    private static final String TAG = "ResolverModule";
    private final ITSOLogger logger;
    private final ITSOTimeUtil timeUtil;
    private final IUserPrefs userPrefs;
    private final IPlaceRepoModule placeRepo;
    /**
     * One counter per module instance, so every resolveMeeting call on this instance counts toward
     * the same 30-second window.
     */
    private final MonitorCalls monitorCalls;

    public ResolverModule() {
        // Takes all collaborators from the global ClassFactory.
        this(ClassFactory.getInstance());
    }

    public ResolverModule(ClassFactory classFactory) {
        // Collaborators are resolved once here. The audit manager, HTTP provider and authorization
        // manager are instead looked up again on every call.
        this(classFactory.resolve(IPlaceRepoModule.class), classFactory.resolve(ITSOTimeUtil.class), classFactory.resolve(ITSOLogger.class), classFactory.resolve(IUserPrefs.class), classFactory.resolve(IPlatformDebugUtils.class));
    }

    public ResolverModule(IPlaceRepoModule placeRepo, ITSOTimeUtil timeUtil, ITSOLogger logger, IUserPrefs userPrefs, IPlatformDebugUtils platformDebugUtils) {
        this.placeRepo = placeRepo;
        this.timeUtil = timeUtil;
        this.logger = logger;
        this.userPrefs = userPrefs;
        // The call monitor shares this module's clock and logger, so a test clock controls both.
        monitorCalls = new MonitorCalls(timeUtil, platformDebugUtils, logger);
    }

    /**
     * Attempt to resolve a meeting expression with location resolver source.
     *
     * @param expression the search term to resolve
     * @param userLocation the user coordinates to be used for the search. null for no source.
     * @param eventTitle - the title of the meeting event
     * @param startTime  - the start time of the meeting event
     * @param endTime - the endTime time of the meeting event
     * @param organizerEmail - the organizer email of the meeting event
     * @param allAttandees - list of all attendees. Can be empty or null, then the organizer is used.
     * @return a list of possible Locations (without ranking here)
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace userLocation,
                                                                String eventTitle, long startTime, long endTime, String organizerEmail, List<AttendeeMeetingData> allAttandees,
                                                                Boolean isOnsiteMeeting, Boolean hasAudioConference, Boolean hasVideoConference) {
        // Uses DEFAULT_MAX_RESULTS, which is 20.
        return resolveMeeting(expression, userLocation, eventTitle, startTime, endTime, organizerEmail, allAttandees, isOnsiteMeeting,
                hasAudioConference, hasVideoConference, DEFAULT_MAX_RESULTS);
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveMeeting(String expression, TSOPlace userLocation,
                                                                String eventTitle, long startTime, long endTime, String organizerEmail, List<AttendeeMeetingData> allAttandees,
                                                                Boolean isOnsiteMeeting, Boolean hasAudioConference, Boolean hasVideoConference, int maxResults) {
        ResultData<ResolvedLocationsResponse> resultData;

        // A null id means no logged-in user. The call then returns GENERAL_MISSING_MANDATORY_FIELD
        // with no network request and no audit.
        String userId = getUserId();
        if (userId != null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.MEETING;

            List<AttendeeMeetingData> meetingAttandeesList = allAttandees;

            // With no attendees, a one-entry list holding the organizer, marked as organizer, is
            // built so the event always carries at least one attendee.
            if (allAttandees == null || allAttandees.isEmpty()) {
                AttendeeMeetingData organizer = new AttendeeMeetingData();
                organizer.setAttendeeEmail(organizerEmail);
                organizer.setOrginaizer(true);
                meetingAttandeesList = new ArrayList<>();
                meetingAttandeesList.add(organizer);
            }

            // The device time zone id goes into the event with the meeting details, so the server
            // sees times alongside the user's zone.
            String timezoneId = timeUtil.getTimeZoneId();
            UniqueCalendarEvent event = new UniqueCalendarEvent(eventTitle, startTime, endTime, organizerEmail,
                    expression, meetingAttandeesList, isOnsiteMeeting, hasAudioConference, hasVideoConference, timezoneId);

            // meeting resolve
            resultData = getResolvedExpressions(expression, userLocation, maxResults, userId, requestId, flowType,
                    event);

            // Counted after the request and its retries finish, whether or not they succeeded.
            monitorCalls.monitorCall();

            // Audits the final result, after any retries, under the same request id the retries
            // used.
            sendToAudit(expression, userLocation, maxResults, flowType, userId, requestId, resultData);
        } else {
            // Both message and data are null here, so callers must check the result code before
            // reading data.
            resultData = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD, null, null);
        }

        return resultData;
    }

    /**
     * Attempts to resolve a expression to a list of Locations.
     *
     * @param searchTerm   the user input for resolving
     * @param userLocation the user current location (can be null)
     * @return a list of possible Locations (without ranking here)
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String searchTerm, TSOPlace userLocation) {
        return resolveLocation(searchTerm, userLocation, DEFAULT_MAX_RESULTS);
    }

    @Override
    public ResultData<ResolvedLocationsResponse> resolveLocation(String expression, TSOPlace userLocation,
                                                                 int maxResults) {
        ResultData<ResolvedLocationsResponse> resultData;
        String userId = getUserId();
        if (userId != null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.LOCATION;

            // location resolve
            resultData = getResolvedLocations(expression, userLocation, maxResults, userId, requestId, flowType);

            // Only meeting calls go through monitorCalls. Location lookups are not counted.
            sendToAudit(expression, userLocation, maxResults, flowType, userId, requestId, resultData);
        } else {
            resultData = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD, null, null);
        }

        return resultData;
    }

    private ResultData<ResolvedLocationsResponse> getResolvedLocations(String expression, TSOPlace userLocation,
                                                                       int maxResults, String userId, String requestId, FlowType flowType) {
        // Same path as a meeting, but with no calendar event attached.
        return getResolvedExpressions(expression, userLocation, maxResults, userId, requestId, flowType, null);
    }

    private ResultData<ResolvedLocationsResponse> getResolvedExpressions(String expression, TSOPlace userLocation,
                                                                         int maxResults, String userId, String requestId, FlowType flowType, UniqueCalendarEvent event) {
        // The first attempt always happens, and its result may be replaced by up to two retries.
        ResultData<? extends AResolverResponse> resultData = handleResolveRequest(expression, userLocation, maxResults,
                flowType, userId, requestId, event);

        resultData = handleRetryIfNeeded(resultData, expression, userLocation, maxResults, flowType, userId, requestId, event);

        // The cast holds because handleResolveRequest always yields a ResolvedLocationsResponse
        // for non-phone flows.
        return new ResultData<>(resultData.getResultCode(), resultData.getMessage(),
                (ResolvedLocationsResponse) resultData.getData());
    }

    /**
     * Attempts to resolve a expression to a Phone number.
     *
     * @param expression   the user input for resolving
     * @param userLocation the user current location (can be null)
     * @return the resolved business phone response
     */
    @Override
    public ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhone(String expression, TSOPlace userLocation) {
        ResultData<ResolveBusinessPhoneResponse> resultData;
        String userId = getUserId();
        if (userId != null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.PHONE;

            // phone number resolve
            resultData = getResolveBusinessPhone(expression, userLocation, userId, requestId, flowType);

            // The audit records a cap of 1, matching the single result requested for phone
            // lookups.
            sendToAudit(expression, userLocation, PHONE_DEFINED_RESULTS, flowType, userId, requestId, resultData);
        } else {
            resultData = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD, null, null);
        }

        return resultData;
    }

    /**
     * Attempts to resolve a expression to a list of Locations as part of search as you type.
     *
     * @param expression   the user input for resolving
     * @param userLocation the user current location (can be null)
     * @param maxResults   the maximum number of results required
     *@return a list of possible Locations (without ranking here)
     */
    @Override
    public ResultData<ResolvedLocationsResponse> resolveAsYouTypeLocation(String expression, TSOPlace userLocation,
                                                                          int maxResults) {
        ResultData<ResolvedLocationsResponse> resultData;

        String userId = getUserId();
        if (userId != null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.SEARCH_AS_YOU_TYPE;

            // location resolve
            resultData = getResolvedLocations(expression, userLocation, maxResults, userId, requestId, flowType);

            // Same path as resolveLocation. Only the flow type sent to the server and the audit
            // differ.
            sendToAudit(expression, userLocation, maxResults, flowType, userId, requestId, resultData);
        } else {
            resultData = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD, null, null);
        }

        return resultData;
    }

    /**
     * Attempts to resolve a expression to get additional data on a place in the response
     *
     * @param expression      the user input for resolving
     * @return a list of possible Locations (without ranking here)
     */
    @Override
    public ResultData<ResolvedLocationsResponse> getAdditionalDetails(String expression) {
        ResultData<ResolvedLocationsResponse> resultData;

        String userId = getUserId();
        if (userId != null) {
            String requestId = generateRequestId();
            FlowType flowType = FlowType.DETAILS;

            // location resolve
            resultData = getResolvedLocations(expression, DEFAULT_LOCATION, DEFAULT_MAX_RESULTS, userId, requestId,
                    flowType);

            // The audit records DEFAULT_LOCATION and DEFAULT_MAX_RESULTS, the values actually
            // sent, not anything from the caller.
            sendToAudit(expression, DEFAULT_LOCATION, DEFAULT_MAX_RESULTS, flowType, userId, requestId, resultData);
        } else {
            resultData = new ResultData<>(ResultCode.GENERAL_MISSING_MANDATORY_FIELD, null, null);
        }

        return resultData;
    }

    private ResultData<ResolveBusinessPhoneResponse> getResolveBusinessPhone(String expression, TSOPlace userLocation,
                                                                             String userId, String requestId, FlowType flowType) {
        // Fetches a location result capped at one entry, which is turned into the phone response
        // next.
        ResultData<ResolvedLocationsResponse> resultData = handleResolveRequest(expression, userLocation,
                PHONE_DEFINED_RESULTS, flowType, userId, requestId);

        // Converted before the retry check so that handleRetryIfNeeded sees a phone-shaped result,
        // like the ones it produces in its own PHONE branch.
        ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhoneResponseResultData = getResolveBusinessPhoneResponseResultData(resultData);

        // Uses the overload without an event, since phone lookups never carry a calendar event.
        ResultData<? extends AResolverResponse> tempResultData = handleRetryIfNeeded(
                resolveBusinessPhoneResponseResultData, expression, userLocation, PHONE_DEFINED_RESULTS, flowType,
                userId, requestId);

        // The cast holds because the initial result and every PHONE retry hold a
        // ResolveBusinessPhoneResponse.
        return new ResultData<>(tempResultData.getResultCode(), tempResultData.getMessage(),
                (ResolveBusinessPhoneResponse) tempResultData.getData());
    }

    private ResultData<? extends AResolverResponse> handleRetryIfNeeded(ResultData<? extends AResolverResponse> resultData, String expression, TSOPlace userLocation, int maxResults, FlowType flowType, String userId, String requestId) {
        return handleRetryIfNeeded(resultData, expression, userLocation, maxResults, flowType, userId, requestId, null);
    }

    /**
     * Sends the request again while the result is null or GENERAL_SERVER_ERROR, up to three
     * attempts in all. For example, with two server errors and then a success, the counter goes 1
     * to 2 to 3, and the success is returned after two retries.
     */
    private ResultData<? extends AResolverResponse> handleRetryIfNeeded(ResultData<? extends AResolverResponse> resultData, String expression, TSOPlace userLocation, int maxResults, FlowType flowType, String userId, String requestId, UniqueCalendarEvent event) {
        // Starts at 1 because the caller already made the first attempt, so the check
        // numberOfRetry < 3 allows two more.
        int numberOfRetry = 1;
        while (resolverInvalidResponse(resultData) && numberOfRetry < 3) {
            // Each failed attempt is audited before it is replaced, so every server error leaves
            // an audit record under the shared request id.
            sendToAudit(expression, userLocation, maxResults, flowType, userId, requestId, resultData);
            resultData = handleResolveRequest(expression, userLocation, maxResults, flowType, userId, requestId, event);
            // handleResolveRequest always returns location data, so PHONE results are converted
            // again here to keep the same shape as the caller's initial result.
            if (flowType.equals(FlowType.PHONE)) {
                ResultData<ResolvedLocationsResponse> tempResultData = new ResultData<>(resultData.getResultCode(), resultData.getMessage(),
                        (ResolvedLocationsResponse) resultData.getData());
                ResultData<ResolveBusinessPhoneResponse> resolveBusinessPhoneResponseResultData = getResolveBusinessPhoneResponseResultData(tempResultData);
                resultData = resolveBusinessPhoneResponseResultData;
            }
            numberOfRetry++;
        }
        return resultData;
    }

    private boolean resolverInvalidResponse(ResultData<? extends AResolverResponse> resultData) {
        // Only a null result or GENERAL_SERVER_ERROR triggers a retry. Other failure codes and
        // successful empty results are returned as they are.
        return resultData == null || resultData.getResultCode() == ResultCode.GENERAL_SERVER_ERROR;
    }

    private ResultData<ResolveBusinessPhoneResponse> getResolveBusinessPhoneResponseResultData(ResultData<ResolvedLocationsResponse> resultData) {
        // The location may be null when there is no data or no results. The phone response is
        // still built around it, keeping the original result code and message.
        ResolvedLocation location = getBusinessLocation(resultData.getData());
        ResolveBusinessPhoneResponse response = new ResolveBusinessPhoneResponse(location);

        return new ResultData<>(resultData.getResultCode(), resultData.getMessage(), response);
    }

    /**
     * Prefers the first definite result. It falls back to the first plausible one only when the
     * definite list is null or empty, and returns null if both are missing.
     */
    private ResolvedLocation getBusinessLocation(ResolvedLocationsResponse response) {
        ResolvedLocation location = null;
        if (response != null) {
            List<ResolvedLocation> definiteResults = response.getDefiniteResults();

            if (definiteResults != null && !definiteResults.isEmpty()) {
                location = definiteResults.get(0);
            } else {
                List<ResolvedLocation> plausibleResults = response.getPlausibleResults();

                if (plausibleResults != null && !plausibleResults.isEmpty()) {
                    location = plausibleResults.get(0);
                }
            }
        }
        return location;
    }

    private ResultData<ResolvedLocationsResponse> handleResolveRequest(String expression, TSOPlace userLocation,
                                                                       int maxResults, FlowType flowType, String userId, String requestId) {
        return handleResolveRequest( expression,  userLocation, maxResults,  flowType,  userId,  requestId, null);
    }

    private ResultData<ResolvedLocationsResponse> handleResolveRequest(String expression, TSOPlace userLocation,
                                                                       int maxResults, FlowType flowType, String userId, String requestId,
                                                                       UniqueCalendarEvent event) {
        // The converter receives the flow type and optional event, so one request type serves all
        // flows.
        ResolveRequestV1 request = ResolverImplTsoSdkConverter.convertToTsoRequest(expression, userLocation,
                maxResults, userId, requestId, flowType, event);

        // Both checks are needed: the key must exist and be true. Without the preference, no
        // allowed-contents list is set on the request.
        if (userPrefs.contains("IndoorPrefs.ENABLE_INDOOR_SERVICES")
                && userPrefs.getBoolean("IndoorPrefs.ENABLE_INDOOR_SERVICES")) {
            List<AllowedContent> allowedContents = new ArrayList<>();
            allowedContents.add(AllowedContent.INDOOR_SERVICES);
            request.setAllowedContents(allowedContents);
        }

        // sendToServer never returns null from its failure branch, so the converter receives a
        // response object even when the HTTP call fails.
        return ResolverImplTsoSdkConverter.convertToSdkResponse(sendToServer(request), placeRepo);
    }

    private void sendToAudit(String expression, TSOPlace place, int maxResults, FlowType flowType, String userId, String requestId, ResultData<?> resultData) {
        // Looked up from the global ClassFactory on each call, not injected in the constructor.
        IAuditManager auditManager = ClassFactory.getInstance().resolve(IAuditManager.class);
        // The runtime type of the data picks the audit slot: location data fills the first result
        // argument, and anything else, including null data, fills the phone argument.
        if (resultData.getData() instanceof ResolvedLocationsResponse) {
            ResultData<ResolvedLocationsResponse> myResultData = new ResultData<>(
                    resultData.getResultCode(), (ResolvedLocationsResponse) resultData.getData());
            auditManager.audit(new ResolverSdkAuditObj(expression, place, maxResults, flowType, userId, requestId,
                    myResultData, null, timeUtil.getCurrentTimeMillis()), eAuditLabels.RESOLVER_SDK_LABEL);
        } else {
            // Any data here is cast to ResolveBusinessPhoneResponse. A null value casts without
            // error.
            ResultData<ResolveBusinessPhoneResponse> myResultData = new ResultData<>(
                    resultData.getResultCode(), (ResolveBusinessPhoneResponse) resultData.getData());
            auditManager.audit(new ResolverSdkAuditObj(expression, place, maxResults, flowType, userId, requestId,
                    null, myResultData, timeUtil.getCurrentTimeMillis()), eAuditLabels.RESOLVER_SDK_LABEL);
        }
    }

    /**
     * Sends the request to the configured cloud resolver URL and returns the reply body only when
     * the HTTP result code is SUCCESS.
     */
    private ResolveResponseV1 sendToServer(ResolveRequestV1 request) {
        IHttpProvider httpProvider = ClassFactory.getInstance().resolve(IHttpProvider.class);
        ResultData<ResolveResponseV1> resultData = httpProvider.sendAndReceive(request, ResolveResponseV1.class,
                HttpProviderSettings.m_TSOCloudResolverURL);

        ResolveResponseV1 resolveResponseV1;
        // On any non-SUCCESS code, the error is logged with the expression, and a response with
        // ResultStatus.ERR_SERVER_ERROR is built so the caller always gets a response object.
        if (resultData.getResultCode() == ResultCode.SUCCESS) {
            resolveResponseV1 = resultData.getData();
        } else {
            logger.e(TAG, "Error while trying to resolve: " + request.getExpression() + " error: " +
                    resultData.getResultCode());
            resolveResponseV1 = new ResolveResponseV1("", ResultStatus.ERR_SERVER_ERROR);
        }

        return resolveResponseV1;
    }

    private String generateRequestId() {
        // Random UUID, so the initial attempt, retries and audits of one call share an id that
        // differs from every other call's.
        return UUID.randomUUID().toString();
    }

    /**
     * @return current user id if logged in
     */
    protected String getUserId() {
        // Stays null when no authorization manager is registered or no user info is available.
        String userId = null;
        IAuthorizationManager authorizationManager = ClassFactory.getInstance().resolve(IAuthorizationManager.class);
        // getUserInfo is called a second time after the null check, so the check relies on it
        // returning the same object each time.
        if (authorizationManager != null && authorizationManager.getUserInfo() != null) {
            userId = authorizationManager.getUserInfo().getIdentifier();
        }

        return userId;
    }

    /**
     * Counts resolveMeeting calls in a fixed window that starts at the first call after a gap. It
     * logs a monitor message with a stack trace once more than 10 calls land within 30 seconds of
     * that start.
     */
    private class MonitorCalls{
        /**
         * 30 seconds in milliseconds, which is 30000.
         */
        private final long MIN_TIME_GAP = TimeUnit.SECONDS.toMillis(30);
        /**
         * The log fires from the 11th call in a window onward, since the check is count > 10.
         */
        private static final int MIN_CALLS_IN_TIME_GAP = 10;
        final ITSOTimeUtil timeUtil;
        final IPlatformDebugUtils platformDebugUtils;
        final ITSOLogger logger;

        /**
         * Start of the current window. count is the number of calls since it began.
         */
        long timestamp;
        int count;

        MonitorCalls(ITSOTimeUtil timeUtil, IPlatformDebugUtils platformDebugUtils, ITSOLogger logger) {
            this.timeUtil = timeUtil;
            this.platformDebugUtils = platformDebugUtils;
            this.logger = logger;
            // The first window starts at construction, so calls soon after creating the module
            // count toward it.
            timestamp = timeUtil.getCurrentTimeMillis();
            count = 0;
        }

        synchronized void monitorCall() {
            long currentTime = timeUtil.getCurrentTimeMillis();
            // Measured from the window start, not from the previous call, so the window does not
            // slide.
            long timeDiff = currentTime - timestamp;
            count++;
            // Example: the window starts at t=0 and calls arrive every 2 seconds. The 11th, at
            // t=20000, logs. A call at t=30000 falls outside the window and starts a new one.
            if (timeDiff < MIN_TIME_GAP) {
                // Every call past the 10th in the same window logs again, not just the first.
                if (count > MIN_CALLS_IN_TIME_GAP) {
                    logger.monitor(TAG, "resolveMeeting stack trace " + platformDebugUtils.getSystemStackTrace());
                }
            } else {
                // The call that opens a new window counts as the first call in it.
                timestamp = currentTime;
                count = 1;
            }
        }
    }
}
