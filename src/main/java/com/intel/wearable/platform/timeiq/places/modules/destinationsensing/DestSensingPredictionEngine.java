package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;
import com.intel.wearable.platform.timeiq.events.TSOEventAttendanceType;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.places.modules.destinationsensing.exceptions.DestinationSensingException;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.ILocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one DestSensingState per user and drives the per-drive loop: collect candidates, compute a
 * calendar prior per candidate at drive start, then rescore each location sample against a
 * threshold. The state is persisted after each sample.
 */
public class DestSensingPredictionEngine implements IMappable {

    private static String TAG = DestSensingPredictionEngine.class.getSimpleName();

    public static final int ETA_ERROR_CODE = -1;
    public static final long MAX_ACCURACY_FOR_LOCATION = 250;
    public static final long MAX_AGE_FOR_LOCATION = 300000;//5 minutes in milliseconds
    public static final long MIN_TIME_FOR_PREDICTION = 3 * 60000;//3 minutes in milliseconds
    public static final long NEW_DRIVE_TOLERANCE = 10 * 60000;//after 10 minutes after we had the last fused sample the drive is considered new
    public static final double CLOSENESS_TO_ORIGIN_IN_M = 500;
    public static final double MINIMUM_PRIOR_PROBABILITY = 0.1;
    public static final double MAX_SCORE_POSSIBLE = 0.95;
    public static final double DESTINATION_THRESHOLD = 0.45;
    public static final double MAX_PRIOR_FOR_CALENDAR = 0.5;
    public static final double CALENDAR_MODEL_HOURS_AHEAD_NORMALIZATION = 2;
    private static final boolean USE_LOCATION_HISTORY_MODULE = true;

    public static long TIMEFRAME_FOR_FUTURE_MEETINGS = 4 * 60 * 60000L;//4 hours in milliseconds



    private DestSensingState currentState;
    private final DestSensingModule destSensingModule;
    private final ILocationHistoryModule locationHistoryModule;
    private final IAuditManager auditManager;
    private ITSOLogger logger;
    private ITSOTimeUtil timeUtil;
    private ITimeUtil_ISO8601 timeUtil_iso8601;
    private IBasicRouteProvider routeProvider;
    private final IAuthorizationManager authManager;
    private IGenericDaoImpl<DestSensingState> daoDestSensing;


    public DestSensingPredictionEngine(DestSensingModule destSensingModule, IAuditManager auditManager, ITSOLogger logger, ILocationHistoryModule locationHistoryModule, IAuthorizationManager authManager, ITSOTimeUtil timeUtil, IBasicRouteProvider routeProvider, ITimeUtil_ISO8601 timeUtil_iso8601) {
        this.destSensingModule = destSensingModule;
        this.auditManager = auditManager;
        this.logger = logger;
        this.currentState = new DestSensingState(logger);
        this.locationHistoryModule = locationHistoryModule;
        this.timeUtil = timeUtil;
        this.timeUtil_iso8601 = timeUtil_iso8601;
        this.routeProvider = routeProvider;
        this.authManager = authManager;

        daoDestSensing = DaoFactory.getDaoBySourceType(DestSensingState.class);
    }

    /**
     * Reactivates the state and refreshes the candidates if a new drive has started
     */
    public void onStateChanged() {
        currentState.setIsActive(true);
        // A gap of more than 10 minutes since the last fused sample counts as a new drive. This
        // method does not update the sample time itself.
        if (getCurrentTimeInMillis() - getLastFuseSampleTime() > NEW_DRIVE_TOLERANCE) {
            //In the event of a new drive, the previous history of removed candidates need not be kept
            //Likewise, the candidates are requested once more
            getCurrentState().clearRemovedCandidates();
            destSensingModule.updateCandidates();
        }
        store();
    }

    private void audit() {
        auditManager.audit(currentState, eAuditLabels.DEST_SENSING_AUDIT);
    }

    /**
     * Marks the beginning of a drive: sets the drive start time and origin and clears the removed candidate list
     */
    public void startNewDrive() {
        // Set the start time even when no fix exists. The 3-minute MIN_TIME_FOR_PREDICTION gate is
        // counted from here.
        currentState.setDriveStartTime(getCurrentTimeInMillis());
        TSOPosition currentLocation = getCurrentLocation();

        if (currentLocation != null) {//if there is no fixed location, origin will be set when a fix is eventually aquired
            DBLocationData locationData = new DBLocationData(getCurrentTimeInMillis(), currentLocation.getCoordinate().getLatitude(), currentLocation.getCoordinate().getLongitude(), currentLocation.getAccuracy(), 0);
            currentState.setOrigin(locationData);
        }

        // Removed candidates only block re-adding within one drive.
        currentState.clearRemovedCandidates();
        logger.d(TAG, "Starting new drive. driveStartTime = " + getDriveStartTime());
    }

    /**
     * Determines if the candidate should first be added to the list of candidates
     */
    boolean shouldAddCandidate(TSOPlace tsoPlace, long meetingTime, TSOEventAttendanceType attendanceType) {
        boolean shouldAdd = false;
        String placeName = (tsoPlace == null) ? null : getPlaceRepresentationForLogs(tsoPlace);

        // Checks run in order and the first match wins. A NOT_GOING or no-location place is
        // blacklisted for the drive, but a far-future meeting is not, so it can be added once it
        // falls within 4 hours.
        if (tsoPlace == null || tsoPlace.getCoordinate() == null) {//pre-defined location is required for the prediction to work
            logger.d(TAG, "Event " + placeName + " does not have a location. Not adding as candidate");
            if (tsoPlace != null) {
                addCandidateToRemovedList(tsoPlace, RemovalReason.NO_LOCATION);
            }
        } else if (attendanceType != null && attendanceType.equals(TSOEventAttendanceType.NOT_GOING)) {
            addCandidateToRemovedList(tsoPlace, RemovalReason.REMOVED_MANUALLY);
        } else if (meetingTime - getCurrentTimeInMillis() > TIMEFRAME_FOR_FUTURE_MEETINGS) {//events too far in the future are not added as candidates
            logger.d(TAG, "Event " + placeName + " will not happen soon (arrivalTime = " + meetingTime + "). Not adding as candidate");
        } else if (isNearOrigin(tsoPlace)) {//the event location is too close to a point in the location history
            if (tsoPlace.getCoordinate() != null) {
                logger.d(TAG, "Event place " + placeName + " (location = " + tsoPlace.getCoordinate() + ") too close to origin. Not adding as candidate");
            } else {
                logger.d(TAG, "Event place " + placeName + " too close to origin. Not adding as candidate");
            }
            addCandidateToRemovedList(tsoPlace, RemovalReason.CLOSE_TO_ORIGIN);
        } else if (isAlreadyCandidate(tsoPlace)) {//we don't want duplicate place location fields/calendars. A candidate is a single location
            logger.d(TAG, "Event place" + placeName + " is already a candidate. Not re-adding");
        } else if (wasRemoved(tsoPlace)) {//if the place-location was removed due to some reason, there is no reason to re ask/re-add the location
            logger.d(TAG, "Event place" + placeName + " was already removed. Not re-adding");
        } else {
            shouldAdd = true;
        }

        return shouldAdd;
    }

    /**
     * used when printing information regarding the place.  uses as many identifiers as possible (to be helpful for debug/logs)
     */
    private String getPlaceRepresentationForLogs(TSOPlace tsoPlace) {
        //tries so see if the TSOPlace object has at least some sort of identifier to describe it (in an ascending order of informative power)
        String placeName = null;
        if (tsoPlace.getName() == null) {
            placeName = tsoPlace.getAddress();
        } else {
            placeName = tsoPlace.getName();
        }

        if (placeName == null && tsoPlace.getCoordinate() != null) {
            placeName = tsoPlace.getCoordinate().toString();
        }

        if (placeName == null) {
            placeName = tsoPlace.getPlaceId().toString();
        }

        return placeName;
    }

    /**
     * The parameter carries whatever reason the caller passes, not only the close-to-origin one.
     */
    private void addCandidateToRemovedList(TSOPlace tsoPlace, RemovalReason close_to_origin) {
        DestinationCandidate removedCandidate = DestSensingUtils.PlaceToCandidate(tsoPlace, DestinationCandidateType.MEETING);
        removedCandidate.setRemovedReason(close_to_origin);
        currentState.addToRemovedCandidates(removedCandidate);
    }

    /**
     * Candidates whose id is missing from the list are moved to the removed set, so the same drive
     * will not re-add them. iterator.remove() lets this mutate the live set while iterating
     * without ConcurrentModificationException.
     */
    void deleteOldCandidates(List<String> currentEventPlaceIds) {
        Iterator<DestinationCandidate> iterator = getCandidates().iterator();
        while (iterator.hasNext()) {
            DestinationCandidate candidate = iterator.next();
            if (!currentEventPlaceIds.contains(candidate.getId())) {//the candidate does not appear in the supplied meeting list. it should be removed
                logger.d(TAG, "Removing candidate " + candidate.getId() + " is not supplied by the EventsEngine.");
                candidate.setRemovedReason(RemovalReason.NOT_SUPPLIED_ANYMORE);
                getCurrentState().addToRemovedCandidates(candidate);
                iterator.remove();
            }
        }
    }

    /**
     * Determines if the place-location is on the list of removed candidates
     */
    private boolean wasRemoved(TSOPlace tsoPlace) {
        boolean contains = false;
        for (DestinationCandidate candidate : currentState.getRemovedCandidates()) {
            // Matching relies on TSOPlace.equals, so only an equal place object counts as the same
            // candidate.
            if (candidate.getPlace().equals(tsoPlace)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Determines if the place-location is already on the list of candidates
     */
    private boolean isAlreadyCandidate(TSOPlace tsoPlace) {
        boolean contains = false;
        for (DestinationCandidate candidate : currentState.getCandidates()) {
            if (candidate.getPlace().equals(tsoPlace)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * deterimes if the candidate is too close to a point in the location history
     */
    private boolean isNearOrigin(TSOPlace tsoPlace) {
        TSOCoordinate ownerCoordinate = tsoPlace.getCoordinate();
        return locationHistoryModule.isPointCloseToPointInHistory(ownerCoordinate, CLOSENESS_TO_ORIGIN_IN_M);
    }

    /**
     * Retrieves the current location only if the location is recent enough
     * @return null if a recent enough location was not found
     */
    private TSOPosition getCurrentLocation() {
        TSOPosition currentLocation = destSensingModule.getCurrentLocation(MAX_ACCURACY_FOR_LOCATION, MAX_AGE_FOR_LOCATION);
        // Drops a returned position whose timestamp is more than 10 minutes old, so a stale fix is
        // never taken as a new drive's origin.
        if (currentLocation == null || (getCurrentTimeInMillis() - currentLocation.getTimeStamp()) > NEW_DRIVE_TOLERANCE) {//if there was not a call for the interval of an entire drive, it must be a new drive (therefore the current location is INVALID)
            currentLocation = null;
        }
        return currentLocation;
    }

    /**
     * Invoked when a predicition session is to be re-continued
     */
    public void resume() {
        currentState.setIsActive(true);
    }

    private long getCurrentTimeInMillis() {
        return timeUtil.getCurrentTimeMillis();
    }

    /**
     * Updates the prediction model with a new location sample
     */
    public void updateModelWithLocationData(LocationBaseSensorData lastLocation) {
	    // Must be computed before the sample time is overwritten below; otherwise the gap would
	    // always be about zero and no new drive would ever be detected.
	    boolean isNewDrive = (getOrigin() == null || getCurrentTimeInMillis() - getLastFuseSampleTime() > NEW_DRIVE_TOLERANCE) ? true : false;
	    logger.d(TAG, "updateModelWithLocationData, isNewDrive = " + isNewDrive + " origin = " + getOrigin());
	    currentState.setLastFuseSampleTime(getCurrentTimeInMillis());
        ILocationData lastFuseLocation = (lastLocation == null) ? null : lastLocation.getLocationData();
        currentState.setLastFuseLocation(lastFuseLocation);

        // Candidates are refreshed before priors so new candidates get a drive time and prior in
        // the same call.
        destSensingModule.updateCandidates();
	    if (isNewDrive) {
		    // startNewDrive comes first so the origin is set. calculatePriors skips the origin
		    // distance and prior while the origin is null.
		    startNewDrive();
		    calculatePriors();
	    }

        //calculate current score
        reevaluateScorePerCandidate(lastLocation);

        store();//persist the state
	    audit();
    }

	private void calculatePriors() {
        for (DestinationCandidate candidate : currentState.getCandidates()) {
            try {
                // A failed ETA marks the candidate with ETA_ERROR_CODE. Scoring retries it on
                // every later sample.
                long eta = getRouteDurationInMinutes(candidate);
                candidate.setDriveTimeInMinutes((int) eta);

                if (currentState.getOrigin() != null) {
                    candidate.setDistanceFromOrigin(currentState.getOrigin());

                    if (candidate instanceof MeetingDestinationCandidate) {
                        double prior = getPrior((MeetingDestinationCandidate) candidate);
                        candidate.setPriorProbability(prior);
                    }
                }
            } catch (DestinationSensingException e) {
                logger.i(TAG, e.getMessage() + "\n" + e);
                candidate.setDriveTimeInMinutes(ETA_ERROR_CODE);
            }
        }
    }

    private void reevaluateScorePerCandidate(LocationBaseSensorData lastLocationSensorData) {
        DestinationCandidate winner = null;
        double maxScore = 0;

        for (DestinationCandidate candidate : currentState.getCandidates()) {

            double listenerScoreForCandidate = 0;
            try {
                // If the retry throws, the catch below keeps the error code, so it is tried again
                // on the next sample.
                if (candidate.getDriveTimeInMinutes() == ETA_ERROR_CODE) {//attempt to recalculate a failed prior
                    recalculatePrior(candidate);
                }

                //ignore the score for the currenta candidate in case the prior is very low
                if (!isPriorLow(candidate)) {
                    // Only meeting candidates with a usable location get a new score. Others keep
                    // their previous score and can never win.
                    if (candidate instanceof MeetingDestinationCandidate && lastLocationSensorData != null && lastLocationSensorData.getLocationData() != null) {//score prediction only for meeting candidates once a location sample exists
                        candidate.setDistanceFromCurrentLocation(lastLocationSensorData.getLocationData());
                        listenerScoreForCandidate = getScorePrediction(candidate);
                        candidate.setScore(listenerScoreForCandidate);

                        // Strictly greater: ties keep the first candidate in set iteration order,
                        // and a score of 0 never wins.
                        if (listenerScoreForCandidate > maxScore) {
                            winner = candidate;
                            maxScore = listenerScoreForCandidate;
                        }
                    }
                }
            } catch (Exception e) {
	            candidate.setDriveTimeInMinutes(ETA_ERROR_CODE);
                logger.i(TAG, e.getMessage() + "\n" + e);
            }
        }

        boolean minTimeForPredictionPassed = false;
        if ((getCurrentTimeInMillis() - currentState.getDriveStartTime()) > MIN_TIME_FOR_PREDICTION) {
            minTimeForPredictionPassed = true;
        }

        // A winner always exists here, because maxScore starts at 0 and only rises together with
        // an assignment to winner.
        if (maxScore > DESTINATION_THRESHOLD && minTimeForPredictionPassed) {
            logger.d(TAG, "Winner found. maxScore = " + maxScore + ". Winner = " + winner);
            winner.setIsDestination(true);
            destSensingModule.updateListeners(winner);
        } else {
            logger.d(TAG, "No winner found. maxScore = " + maxScore + ",  Did the min time for prediction pass = " + minTimeForPredictionPassed + ",  Time passed = " + (getCurrentTimeInMillis() - currentState.getDriveStartTime()) + ",  Current time = " + getCurrentTimeInMillis() + ", Setting current winner to null");

            // Flags are cleared before listeners hear null, so no candidate stays marked as the
            // destination.
            setIsDestinationFalse();
            destSensingModule.updateListeners(null);
        }
    }

    private void recalculatePrior(DestinationCandidate candidate) throws DestinationSensingException {
        long eta = getRouteDurationInMinutes(candidate);
        candidate.setDriveTimeInMinutes((int) eta);

        double prior = getPrior((MeetingDestinationCandidate) candidate);
        candidate.setPriorProbability(prior);
    }

    /**
     * prior = 0.5 - |arrival - meeting start| in hours / 2, floored at 0. Example: ETA 30 min and
     * meeting in 45 min gives delta 0.25 h and prior 0.375. An exact on-time arrival gives 0.5,
     * and a delta of 1 h or more gives 0. With a delta above 0.8 h the prior falls below
     * MINIMUM_PRIOR_PROBABILITY and the candidate is not scored.
     */
    public double getPrior(MeetingDestinationCandidate candidate) throws DestinationSensingException {
        double prior = 0;

        Long meetingTime = candidate.getMeetingStartTime();
        // A candidate without a meeting time gets prior 0, which isPriorLow then excludes from
        // scoring.
        if (meetingTime != null) {
            try {
                //get time until meeting
                double etaInMinutes = (double) candidate.getDriveTimeInMinutes();

                // Converts milliseconds to hours (3.6E06 ms per hour), so the arrival time and
                // meeting time share one scale.
                double timeToDestinationInHours = (etaInMinutes / 60) + (timeUtil.getCurrentTimeMillis() / 3.6E06);
                double delta = Math.abs((meetingTime.longValue() / 3.6E06) - timeToDestinationInHours);

                prior = 0.5 - delta / CALENDAR_MODEL_HOURS_AHEAD_NORMALIZATION;
                prior = Math.max(0, prior);//don't go below 0

                logger.d(TAG, "Prior score for candidate " + candidate.getId() + ". Prior = " + prior + ". Eta = " + etaInMinutes + ". delta = " + delta);
            } catch (Exception e) {
                throw new DestinationSensingException("Failed to extract prior", e);
            }
        }

        return prior;
    }


    /**
     * score = 1 - (1 + current distance) / (1 + distance at origin) + prior, clamped to [0, 0.95].
     * Example: origin distance 10000, current distance 4000 and prior 0.3 give about 0.6 + 0.3 =
     * 0.9. At the origin the ratio is 1, so the score equals the prior. Moving away pushes it
     * below 0, and it is clamped to 0.
     */
    public double getScorePrediction(DestinationCandidate candidate) throws DestinationSensingException {
        try {
            double currentHaversine = candidate.getDistanceFromCurrentLocation();
            double originHaversine = candidate.getDistanceFromOrigin();
            double priorProbability = candidate.getPriorProbability();

            double score = 1d - ((1d + currentHaversine) / (1d + originHaversine)) + priorProbability;
            if (score > MAX_SCORE_POSSIBLE) {
                score = MAX_SCORE_POSSIBLE;
            }

            if (score < 0) {
                score = 0;
            }

            logger.d(TAG, "Calculating score for candidate " + candidate.getPlace() + ". prior = " + priorProbability + ", haversine = " + currentHaversine + ", haversineAtStart = " + originHaversine + ". unnormalized score (road distance) = " + score);
            return score;
        } catch (Exception e) {
            if (candidate != null && candidate.getName() != null) {
                throw new DestinationSensingException("Failed to calculate score for candidate " + candidate.getName(), e);
            } else {
                throw new DestinationSensingException("Failed to calculate score for candidate", e);
            }
        }
    }

    /**
     * Determines if the prior for a location is very low. Used when attempting to retrieve a score for it
     */
    private boolean isPriorLow(DestinationCandidate candidate) {
        return candidate.getPriorProbability() < MINIMUM_PRIOR_PROBABILITY;
    }

    /**
     * Returns the car travel time in minutes from the drive origin, departing now.
     */
    private int getRouteDurationInMinutes(DestinationCandidate candidate) throws DestinationSensingException {
        //first check if there is a defined origin in the current state. If it doesn't exist (this is an invalid state) - use the last known location as origin
        ILocationData origin = currentState.getOrigin();
        // When no origin exists, the last known location is used and stored as the origin, so
        // later priors and distances share it.
        if (origin == null) {
            TSOPosition currentLocation = getLastKnownLocation();
            if (currentLocation == null) {
                throw new DestinationSensingException("Error retrieving last known location");
            }
            origin = new DBLocationData(getCurrentTimeInMillis(), currentLocation.getCoordinate().getLatitude(), currentLocation.getCoordinate().getLongitude(), currentLocation.getAccuracy(), 0);
            currentState.setOrigin(origin);
        }

        TSOCoordinate startingLocation = new TSOCoordinate(origin.getLatitude(), origin.getLongitude());
        String iso8601_departureTime = timeUtil_iso8601.millisAsISO(getCurrentTimeInMillis());

        //departure time is set to current time because we are getting ETA
        ResultData<RouteInfo> result = routeProvider.getETA(startingLocation, candidate.getPlace().getCoordinate(), iso8601_departureTime, MotType.CAR, false, "DestSensingPredictionEngine.java");
        if (result.isSuccess() && result.getData() != null) {
            logger.d(TAG, "Received ETA For candidate " + candidate + ". ETA = " + result.getData());
        } else {
            throw new DestinationSensingException("Failed to retrieve ETA for candidate " + candidate);
        }

        return result.getData().getTravelTimeMinutes();
    }

    public void stopPrediction() {
        logger.d(TAG, "stopPrediction(). isActive = false");
        currentState.setIsActive(false);
    }

    public boolean hasCandidates() {
        return currentState.getCandidates().size() > 0;
    }

    /**
     * Removes the candidate with the following id from the active list because it was removed manually by the user
     * @param placeIdToBlacklist
     */
    public void removeCandidateBasedOnId(String placeIdToBlacklist) {
        DestinationCandidate candidateToBeRemoved = getCandidateBasedOnId(placeIdToBlacklist);

        if (candidateToBeRemoved != null) {
            logger.d(TAG, "blacklisted candidate found in active candidates. removing candidate " + candidateToBeRemoved + " from active candidates");

            currentState.getCandidates().remove(candidateToBeRemoved);
            candidateToBeRemoved.setRemovedReason(RemovalReason.REMOVED_MANUALLY);
            currentState.getRemovedCandidates().add(candidateToBeRemoved);
        }
    }

    private DestinationCandidate getCandidateBasedOnId(String placeIdToBlacklist) {
        DestinationCandidate candidateToBeRemoved = null;

        for (DestinationCandidate destinationCandidate : currentState.getCandidates()) {
            if (destinationCandidate.getId().equals(placeIdToBlacklist)) {
                candidateToBeRemoved = destinationCandidate;
                break;
            }
        }

        return candidateToBeRemoved;
    }

    public void store() {
        try {
            // Update first and insert only when the record does not exist yet. The call blocks on
            // the DAO result. Any other failure is only logged, and the in-memory state stays as
            // it is.
            QueryResult<?> res = (QueryResult<?>) daoDestSensing.updateObject(currentState).get();
            DBResponse dbResponse = (DBResponse) res.getResult();
            if (dbResponse.getRetCode().equals(RetCode.NO_SUCH_ELEMENT)) {
                daoDestSensing.addObject(currentState);
            }
        } catch (Exception e) {
            logger.i(TAG, "ERROR: Failed to store state" + e);
        }
    }

    public void restore() {
        List<DestSensingState> orderedElementsByUserId;
        String store_userId = authManager.getUserInfo().getIdentifier();

        try {
            orderedElementsByUserId = daoDestSensing.getAllObjectsByUserId(store_userId);

            if (orderedElementsByUserId != null && !orderedElementsByUserId.isEmpty()) {
                // Only the first stored state is used. On an empty result or a DB error the
                // current in-memory state is kept.
                currentState = orderedElementsByUserId.get(0);
            }
        } catch (TSODBException e) {
            logger.i(TAG, "ERROR: Failed to restoreModule state" + e);
        }
    }

    private void setIsDestinationFalse() {
        //if there is to no longer be a destination (for example after the score comes back low or drive ended) then there is to be none
        for (DestinationCandidate candidate : currentState.getCandidates()) {
            candidate.setIsDestination(false);
        }
    }

    public Set<DestinationCandidate> getCandidates() {
        return currentState.getCandidates();
    }

    public Set<DestinationCandidate> getRemovedCandidates() {
        return currentState.getRemovedCandidates();
    }

    public ILocationData getLastFuseLocation() {
        return currentState.getLastFuseLocation();
    }

    public boolean isActive() {
        return currentState.isActive();
    }

    public long getDriveStartTime() {
        return currentState.getDriveStartTime();
    }

    public long getLastFuseSampleTime() {
        return currentState.getLastFuseSampleTime();
    }

    public ILocationData getOrigin() {
        return currentState.getOrigin();
    }

    public DestSensingState getCurrentState() {
        return currentState;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        currentState.initObjectFromMap(map);
    }

    @Override
    public Map<String, Object> objectToMap() {
        return currentState.objectToMap();
    }

    /**
     * Unlike getCurrentLocation, this applies no 10-minute staleness check.
     */
    public TSOPosition getLastKnownLocation() {
        return destSensingModule.getCurrentLocation(MAX_ACCURACY_FOR_LOCATION, MAX_AGE_FOR_LOCATION);
    }
}
