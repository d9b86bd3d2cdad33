/*
 * Models one trip between two tasks and works out its place data, timing and route figures. The
 * constructor takes the places from the origin and destination tasks and computes the
 * straight-line distance. It also picks an anchor time: the destination's start for TTL or the
 * origin's end for ETA. It then classifies the trip as routable or one of several unspecified
 * kinds. updateMot chooses the mode of transport from task constraints and the recommender.
 * updateTravel sends that mode, the preferred transport type and stateMot to the route provider,
 * fills the minute durations from the route segments, and then sets the task's time interval from
 * them.
 */
package com.intel.wearable.platform.timeiq.sinc.tasks;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.RouteDataType;
import com.intel.wearable.platform.timeiq.api.route.RouteSegment;
import com.intel.wearable.platform.timeiq.api.route.SegmentType;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITravelTask;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.timeline.TravelType;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.internalApi.route.IMotRecommender;
import com.intel.wearable.platform.timeiq.internalApi.route.ISegmentedRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.routeprovider.routing.RouteInfo;
import com.intel.wearable.platform.timeiq.sinc.api.TravelTimeType;
import com.intel.wearable.platform.timeiq.sinc.constraints.MotConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TaskConstraints;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TravelTask extends ATask implements ITravelTask {
	/**
	 * Sentinels for unknown distance and time; the time sentinel equals the initial value of the
	 * time field, so the constructor detects a missing interval by comparing against it.
	 */
	public static final int DISTANCE_UNKNOWN = -1;
	public static final long TIME_UNKNOWN = -1;
	//the task associated with destination of travel.
	protected ATask destinationTask;

	//the task associated with origin of travel.
	protected ATask originTask;

	protected TSOPlace origin;
	protected TSOPlace destination;

	private IStay originStay;
	private IStay destinationStay;
    /**
     * Owned set whose contents setMotTasks replaces and getMotTasks copies out, so callers never
     * share this instance.
     */
    private Set<ATask> motTasks = new HashSet<>();

	//the preferred mot (what mot we got from the mot recommender)
	protected MotType mot = MotType.CAR;
	// the preferred transport type (what transport type we got from the mot recommender)
	protected TransportType preferredTransportType = null;
	protected String motReason = null;

	/**
	 * Stays -1 until a successful route fills it, and is reset to -1 whenever the route fails or
	 * is too far.
	 */
	protected long totalTime = -1;//in minutes
	protected long travelTime = -1;//in minutes
	protected long timeToCar = 0;//in minutes
	protected long timeToDoorOrigin = 0;//in minutes
	protected long timeToDoorDestination = 0;//in minutes
	protected int aerialDistance = -1;//in meters
	/**
	 * -1 here is the single marker hasValidRoute tests, so every reset path must put it back to
	 * -1.
	 */
	protected int travelDistance = -1;//in meters
	/**
	 * Milliseconds, rounded down to a whole minute by processRouteData; TTL travels use it as the
	 * start of their time interval.
	 */
	private long travelStartTime;
	private long parkTime;

	protected RouteDataType routeDataType;
	protected boolean fromStartTask = false;

	protected boolean fromHere = false;
	protected boolean endOfDay = false;

	private String auditString; //passed to the route provider as part of the audit string
	/**
	 * Passed unchanged to both the route provider and the mode recommender.
	 */
	protected MotType stateMot = null;

	//travel type indicator in case of travel is not reliable - we may miss destinations or time.
	TravelType travelType = TravelType.WITH_ROUTE;

	//travel time type - TTL or ETA.
	private TravelTimeType timeType;
	protected IRouteData routeData;
	protected boolean isDefinite;

	/**
	 * Null until updateTravel has queried a route; the two route-status checks treat null as
	 * neither an error nor waiting.
	 */
	protected ResultCode routeResultCode;

	/**
	 * Anchor time in milliseconds: arrival for TTL, departure for ETA, or -1 when the matching
	 * task has no interval.
	 */
	private long time = -1;

	public TravelTask(TaskConstraints constraints, String id, ATask origin, ATask destination,
			TravelTimeType timeType) {

		super(constraints, id);

		this.destinationTask = destination;
		this.originTask = origin;

		this.timeType = timeType;

		// A missing task leaves its place null, which later marks the travel as unspecified.
		this.origin = originTask != null ? originTask.getPlace() : null;
		this.destination = destinationTask != null ? destinationTask.getPlace() : null;

		//TODO check travel is valid
		if (this.destination != null && this.origin != null) {
			TSOCoordinate destinationCoordinate = this.destination.getCoordinate();
			TSOCoordinate originCoordinate = this.origin.getCoordinate();

			if (destinationCoordinate != null && originCoordinate != null) {
				// Definite only when both places have coordinates; otherwise aerialDistance keeps
				// -1.
				isDefinite = true;
				aerialDistance = TSOCoordinateUtils.getHaversineDistanceInMeters(originCoordinate, destinationCoordinate).intValue();
			}
		}

		// Checks use the constructor parameters, so a task with no interval leaves time at -1 and
		// sets the "no arrive/leave time" type.
		if(timeType == TravelTimeType.TTL)
		{
			if (destination != null && destination.getTimeInterval() != null)
			{
				time = destination.getTimeInterval().getStart();
			}

			if (time == TIME_UNKNOWN)
			{
				travelType = TravelType.UNSPECIFIED_NO_ARRIVE_TIME;
			}
		}
		else if(timeType == TravelTimeType.ETA)
		{
			//TODO what if destination is name of an airline etc - which has a time peroid and not a time point ?
			if (origin != null && origin.getTimeInterval() != null)
			{
				time = origin.getTimeInterval().getEnd();
			}

			if (time == TIME_UNKNOWN)
			{
				travelType = TravelType.UNSPECIFIED_NO_LEAVE_TIME;
			}
		}

		// Missing places override any time-based type; when both are missing, the destination
		// check wins and the type is UNSPECIFIED_NO_DESTINATION_PLACE.
		if (this.destination == null)
		{
			travelType = TravelType.UNSPECIFIED_NO_DESTINATION_PLACE;
		}
		else if (this.origin == null)
		{
			travelType = TravelType.UNSPECIFIED_NO_ORIGIN_PLACE;
		}
	}

	@Override
	public TaskType getType() {
		return TaskType.TRAVEL;
	}

	public MotType getStateMot() {
		return stateMot;
	}

	public void setStateMot(MotType stateMot) {
		this.stateMot = stateMot;
	}

	@Override
	public long getAerialDistance() {
		return aerialDistance;
	}

	@Override
	public boolean isUnReachable() {
		//we consider travel as unreachable if destination of task is unreachable.
		boolean isUnReachable = ((destinationTask != null) && (destinationTask.isUnReachable()));

		return isUnReachable;
	}

	@Override
	public String toString(){

		// Every mode other than WALK, including public transport, is labelled "drive".
		String motString = mot==MotType.WALK?"walk":"drive";
		if (isShortTravel()) motString = "(short)" + motString;

		String originString = toString(origin);

		// Prefers the destination task's current place, then the destination stay, so this can
		// differ from the destination field fixed in the constructor.
		TSOPlace destinationPlace = null;
		if(destinationTask != null) {
			destinationPlace = destinationTask.getPlace();
		} else if(destinationStay != null) {
			destinationPlace = destinationStay.getPlace();
		}
		String destinationString = toString(destinationPlace);

		String typeString = travelType.toString();

		String ret;
		// No-route is reported before too-far; only the final branch prints the minute figures.
		if (!hasValidRoute())
		{
			ret = String.format("Travel from %s to %s  (no valid route) type : %s",originString, destinationString, typeString);
		}
		else if (isTooFar())
		{
			ret = String.format("Travel from %s to %s  (too far to drive)",originString, destinationString);
		}
		else {
			String endOfDayText = "";
			if(isEndOfDayTravel()) {
				endOfDayText = " end of day travel";
			}
			ret = String.format(Locale.US,"%d min %s from %s to %s timeToDoorOrigin:%d timeToDoorDestination:%d timeToCar:%d parkTime:%d totalTime:%d type : %s" +endOfDayText,
					getTravelTime(),motString,
					originString, destinationString,
					getTimeToDoorOrigin(), getTimeToDoorDestination(),
					getTimeToCar(), getParkTime(), getTotalTime(),
					typeString);
		}

		return ret;
	}

	/**
	 * Falls back from name to coordinate text to "n/a".
	 */
	private String toString(TSOPlace place) {
		String placeString = "n/a";

		if (place != null){
			if (place.getName() != null){
				placeString = place.getName();
			} else if (place.getCoordinate() != null){
				placeString = place.getCoordinate().toString();
			}
		}

		return placeString;
	}

	public void setOrigin(TSOPlace origin)
	{
		this.origin = origin;
	}
	public TSOPlace getOrigin()
	{
		return origin;
	}

	@Override
	public MotType getMot() {
		return mot;
	}

    @Override
    public String getMotReason() { return motReason; }

    protected void setMot(MotType mot) {
		this.mot = mot;
	}

	public void setPreferredTransportType(TransportType preferredTransportType) {
		this.preferredTransportType = preferredTransportType;
	}

    protected void setMotReason(String reason) {
		this.motReason = reason;
	}

	public void setDestinationTask(ATask destinationTask) {
		this.destinationTask = destinationTask;
	}

	@Override
	public ATask getDestinationTask() {
		return destinationTask;
	}

	public TSOPlace getDestination()
	{
		return destination;
	}

	@Override
	public ATask getOriginTask() {
		return originTask;
	}

	@Override
	public IStay getOriginStay() {
		return originStay;
	}

	public void setOriginStay(IStay originStay) {
		this.originStay = originStay;
	}

	@Override
	public IStay getDestinationStay() {
		return destinationStay;
	}

	public void setDestinationStay(IStay destinationStay) {
		this.destinationStay = destinationStay;
	}

	/**
	 * Replaces the contents rather than keeping the caller's set.
	 */
	public void setMotTasks(Set<ATask> motTasks) {
		this.motTasks.clear();
		this.motTasks.addAll(motTasks);
	}
	@Override
	public Set<ITask> getMotTasks() {
		// Fresh copy per call, so edits by the caller do not reach this task.
		Set<ITask> motTasks = new HashSet<>(this.motTasks.size());

        motTasks.addAll(this.motTasks);

		return motTasks;
	}

	@Override
	public long getTravelTime() {
		return travelTime;
	}

	@Override
	public long getTimeToCar() {
		return timeToCar;
	}

	@Override
	public long getParkTime() {
		return parkTime;
	}

	@Override
	public long getTimeToDoorOrigin() {
		return timeToDoorOrigin;
	}

	@Override
	public long getTimeToDoorDestination() {
		return timeToDoorDestination;
	}

	@Override
	public int getTravelDistance() {
		return travelDistance;
	}

	@Override
	public boolean hasValidRoute() {
		// An at-destination route sets the distance to 0, which still counts as valid.
		return travelDistance != -1;
	}

	@Override
	public long getTotalTime() {
		return totalTime;
	}

	@Override
	public TravelType getTravelType() {
		return travelType;
	}

	@Override
	public boolean isDefinite()
	{
		return isDefinite;
	}

	@Override
	public IRouteData getRoute(){
		return routeData;
	}

	public boolean isUnspecificTravel()
	{
		// Any of these types makes updateMot skip the recommender and updateTravel skip the route
		// provider.
		return travelType ==TravelType.UNSPECIFIED_NO_ARRIVE_TIME ||
				travelType ==TravelType.UNSPECIFIED_NO_LEAVE_TIME ||
				travelType ==TravelType.UNSPECIFIED_NO_ORIGIN_PLACE ||
				travelType ==TravelType.UNSPECIFIED_NO_DESTINATION_PLACE ||
				travelType ==TravelType.UNSPECIFIED_DRIVING ||
				travelType ==TravelType.UNSPECIFIED_TRAVEL_TO_END ||
				travelType ==TravelType.UNSPESIFIC_NON_ACTIVE_MODE;
	}

	public void setTravelType(TravelType travelType)
	{
		this.travelType = travelType;
	}

	public void setAuditString(String auditString)
	{
		this.auditString = auditString;
	}

	@Override
	public boolean isShortTravel()
	{
		// Requires a valid route as well as a close-by route type.
		return hasValidRoute() &&
				(routeDataType == RouteDataType.DESTINATION_CLOSE_BY ||
						routeDataType == RouteDataType.DESTINATION_CLOSE_BY_WHILE_DRIVING ||
						routeDataType == RouteDataType.NEAR_DESTINATION);
	}

    /**
     * Builds the interval from the anchor time and the rounded travel minutes; with no valid route
     * the interval has zero length. ETA example: time 10:00 and travelTime 15 give 10:00–10:15.
     */
    protected void updateTimeInterval() {
        if(time != TIME_UNKNOWN){
            //the task represents a specific travel so we need to update its time interval
            long travelDuration = 0;
            if (hasValidRoute()){
                travelDuration = TimeUnit.MINUTES.toMillis(travelTime);
            }

            TimeRange travelTimeInterval = null;
            // TTL starts at the route's own travel start; ETA starts at the anchor time, except
            // public transport, which uses the route's travel start as well.
            if(timeType == TravelTimeType.TTL) {
                //the travel follows other task (ending with travel) so we align its start with the start of its successor task
                travelTimeInterval = new TimeRange(travelStartTime, travelStartTime+travelDuration);
            } else if (timeType == TravelTimeType.ETA) {
                //the travel precedes other task (starting with travel) so we align its end with the end of its successor task
                //for public transportation the travel should start immediately after stay
                long travelStartTime = mot.equals(MotType.PUBLIC_TRANSPORT) ? this.travelStartTime : time;
                travelTimeInterval = new TimeRange(travelStartTime, travelStartTime+travelDuration);
            }

            // A time type that is neither TTL nor ETA passes a null interval.
            setTimeInterval(travelTimeInterval);
        }
    }

	//gets the travel route by navigating from origin to destination according to task time.
	//this methods does not change any internal state and just provides the travel route response.
	private ResultData<? extends IRouteData> getRouteData(ISegmentedRouteProvider routeProvider, long baseTime, Float endPointRadius){
		ResultData<? extends IRouteData> result = null;

		boolean isTTL;

		// TTL is requested only while the arrival time is still ahead of baseTime; otherwise the
		// route is computed as an ETA.
		if(timeType == TravelTimeType.TTL && time > baseTime) {
			isTTL = true;
		} else {
			//if time is in the past we assume ETA
			isTTL = false;
		}

		StringBuilder sb = new StringBuilder();

		sb.append("TravelTask.java");

		// The audit text is "TravelTask.java", followed by the caller's audit string when one is
		// set.
		if (auditString != null && !auditString.isEmpty()){
			sb.append(" " + auditString);
		}

		String audit = sb.toString();

		if (isTTL) {
			if(endPointRadius == null) {
				// The radius overload is used only when a radius is supplied.
				result = routeProvider.getTTL(origin.getCoordinate(), destination.getCoordinate(), time, stateMot, mot, preferredTransportType, true, audit);
			} else {
				result = routeProvider.getTTL(origin.getCoordinate(), destination.getCoordinate(), time, stateMot, mot, preferredTransportType, endPointRadius.floatValue(), true, audit);
			}

			//if TTL failed, we try ETA - to find out if it was "TOO LATE" or reallay no route now.
			if (result.getResultCode() == ResultCode.TTL_CANNOT_REACH_DESTINATION_IN_TIME ||
					result.getResultCode() == ResultCode.ROUTE_REQUEST_FOR_TTL_IN_THE_PAST||
					result.getResultCode() == ResultCode.TTL_IS_OVERDUE)
			{
				// These TTL failures fall through to an ETA request, whose result replaces the
				// failed one.
				isTTL = false;
			}
		}

		if (!isTTL){
			// ETA travels depart at their anchor time; TTL travels that fell back depart at
			// baseTime.
			long departureTime = baseTime;
			if(timeType == TravelTimeType.ETA) {
				// travel with ETA always starts at it's predefined time
				departureTime = time;
			}

			if(endPointRadius == null) {
				result = routeProvider.getETA(origin.getCoordinate(), destination.getCoordinate(),
						departureTime , stateMot, mot, preferredTransportType, true, audit);
			} else {
				result = routeProvider.getETA(origin.getCoordinate(), destination.getCoordinate(),
						departureTime, stateMot, mot, preferredTransportType, endPointRadius.floatValue(), true, audit);
			}
		}

		return result;
	}

	//update travel info using routeProvider
	public void updateTravel(ISegmentedRouteProvider routeProvider, long baseTime, Float endPointRadius){

		// Unspecified travels reset the route figures without calling the provider, but they keep
		// any earlier routeData and routeResultCode.
		if (isUnspecificTravel())
		{
			travelDistance=-1;
			travelTime=-1;
			this.timeToCar = 0;
			timeToDoorOrigin=0;
			timeToDoorDestination=0;
			parkTime=0;
			totalTime=-1;
			this.routeDataType = null;
		}
		else
		{
			ResultData<? extends IRouteData> routeDataResult = getRouteData(routeProvider, baseTime, endPointRadius);
			routeResultCode = routeDataResult.getResultCode();
			IRouteData routeData = routeDataResult.getData();

			// Failure keeps aerialDistance and routeData from earlier calls and resets the rest;
			// hasRouteError and isWaitingForRoute then read routeResultCode.
			if (routeResultCode != ResultCode.SUCCESS) {
				// in case of failure to resolve segmentedRoute we keep the aerial distance and reset everything else.
				travelDistance = -1;
				travelTime = -1;
				this.timeToCar = 0;
				timeToDoorOrigin = 0;
				timeToDoorDestination = 0;
				parkTime = 0;
				totalTime = -1;
				this.routeDataType = null;
			} else {
				processRouteData(routeData);
			}

			// For the first travel of the plan, a too-far result also sets flag 8 on the
			// destination task.
			if(isFromStartTask() && isTooFar()){
				//if its the first travel, we want it to be clear.
				//this travel may be continued from last logged destination, what may be far from current place.
				destinationTask.setFlagsOn(8L);
			}
		}

		// Runs on every path, so the interval always reflects the figures just set.
		updateTimeInterval();
	}

    private void processRouteData(IRouteData routeData) {
        //if successful - we update route response in order to get update info of route
        //according to the new chosen mot
        this.routeData = routeData;
        routeDataType = routeData.getRouteDataType();

        // Only the success path reaches here; the route type decides which fields are filled.
        switch (routeDataType) {
            case TOO_FAR_FOR_DRIVING:
            case TOO_FAR_FOR_WALKING:
            {
                travelDistance = -1;
                travelTime = -1;
                this.timeToCar = 0;
                timeToDoorOrigin = 0;
                timeToDoorDestination = 0;
                parkTime = 0;
                totalTime = -1;
                // Too far: the figures are cleared as on failure, and flag 8 is set on this travel
                // itself.
                setFlagsOn(8L);
                break;
            }
            case AT_DESTINATION_WHILE_DRIVING:
            case AT_DESTINATION:
            {
                // Already there: every figure becomes 0, including aerialDistance, and a distance
                // of 0 makes hasValidRoute true.
                aerialDistance = 0;
                travelDistance = 0;
                travelTime = 0;
                this.timeToCar  = 0;
                timeToDoorOrigin  = 0;
                timeToDoorDestination = 0;
                totalTime = 0;
                parkTime = 0;
                break;
            }
            case DESTINATION_CLOSE_BY_WHILE_DRIVING:
            case DESTINATION_CLOSE_BY:
            case NEAR_DESTINATION:
            case WALK:
            case DRIVE:
            case DRIVE_WHILE_DRIVING:
            {
                // Only segment types present in the list are written; the others keep their values
                // from earlier calls.
                List<RouteSegment> routeSegments = routeData.getRouteSegments();

                if(routeSegments != null) {
                    for (RouteSegment routeSegment : routeSegments) {
                        if (routeSegment.getSegmentType() == SegmentType.TimeToCar) {
                            // Durations are truncated to whole minutes, e.g. 150000 ms becomes 2.
                            this.timeToCar = TimeUnit.MILLISECONDS.toMinutes(routeSegment.getSegmentDuration());
                        }
                        if (routeSegment.getSegmentType() == SegmentType.Travel) {
                            this.travelTime = TimeUnit.MILLISECONDS.toMinutes(routeSegment.getSegmentDuration());

                            // For TTL routes the truncated remainder moves the start later, so the
                            // rounded trip still ends on time. Example: 750000 ms gives 12 minutes
                            // and 30000 ms of error, so a start of 10:00:40 becomes 10:01:10, and
                            // the floor below makes it 10:01:00.
                            long travelTimeRoundErrorMilli = routeSegment.getSegmentDuration() - TimeUnit.MINUTES.toMillis(travelTime);
                            travelStartTime = routeSegment.getSegmentStartTime() + (routeData.isTtlRoute() ? travelTimeRoundErrorMilli : 0);

                            //rounding of start time down to whole minute
                            long minute = TimeUnit.MINUTES.toMillis(1);

                            travelStartTime = minute*(travelStartTime/minute);

                            RouteInfo routeInfo = routeSegment.getRouteInfo();

                            if (routeInfo != null) {
                                // Without route info, the distance keeps its earlier value and may
                                // stay -1.
                                travelDistance = routeInfo.getTravelDistanceMeters();
                            }
                        }
                        if (routeSegment.getSegmentType() == SegmentType.OriginInDoor) {
                            this.timeToDoorOrigin = TimeUnit.MILLISECONDS.toMinutes(routeSegment.getSegmentDuration());
                        }
                        if (routeSegment.getSegmentType() == SegmentType.DestinationInDoor) {
                            this.timeToDoorDestination = TimeUnit.MILLISECONDS.toMinutes(routeSegment.getSegmentDuration());
                        }
                        if (routeSegment.getSegmentType() == SegmentType.Park) {
                            this.parkTime =TimeUnit.MILLISECONDS.toMinutes(routeSegment.getSegmentDuration());
                        }
                    }

                    // Total time is the whole route duration, which includes the extra segments,
                    // not the sum of the rounded parts.
                    this.totalTime = TimeUnit.MILLISECONDS.toMinutes(routeData.getRouteDuration());
                }
                break;
            }
            // Other route types leave every figure as it was.
            default:
                break;
        }
    }

    /**
     * Picks the mode and the preferred transport type that route requests later send; falls back
     * to CAR when there are no constraints and no successful recommendation.
     */
    public void updateMot(IMotRecommender motRecommender, long baseTime) {
		MotType motResult = MotType.CAR;
		String motReason = null;

		//we prefer mot of EndOfTask over mot of StartOfTask
		MotConstraint motPreferences = null;
		// Only a RoutineTask origin may supply constraints, and only when the destination supplies
		// none.
		if (destinationTask!=null){
			motPreferences = destinationTask.getConstraints().getTransportConstraints();
		}
		if (motPreferences == null){
			if (originTask!=null && originTask instanceof RoutineTask){
				motPreferences = originTask.getConstraints().getTransportConstraints();
			}
		}
		TransportType transportType = null;
		if (motPreferences !=null){
			// The constrained mode becomes the default result and also the transport type hint
			// passed to the recommender.
			motResult = motPreferences.getMot();
            transportType = convertToTransportType(motResult);
		}

		//TODO:TOP - find a solution to the next case:
		//note that if there is only one mot available - we still need to call recommender
		//in order to promote mot specific auditing. (in case it was explicitly asked).
		//so we also need to make sure it is a valid travel - like maybe more than 1 minute :-)
		if (!isUnspecificTravel())
		{
			ResultData<MotRecommenderData> motRecommenderDataRes;
			// A future TTL asks for a TTL recommendation; everything else asks for ETA at the
			// later of time and baseTime.
			if (timeType == TravelTimeType.TTL && time > baseTime){
				motRecommenderDataRes = motRecommender.getMotRecommendationForTTL(origin.getCoordinate(), destination.getCoordinate(), time, transportType, stateMot);
			}
			else
			{
				long actualTime = time >= baseTime ? time : baseTime;
				motRecommenderDataRes = motRecommender.getMotRecommendationForETA(origin.getCoordinate(), destination.getCoordinate(), actualTime, transportType, stateMot);
			}

			// On a null or failed result, the constrained or CAR mode stays and the reason stays
			// null.
			if (motRecommenderDataRes != null && motRecommenderDataRes.getResultCode()== ResultCode.SUCCESS){
				motResult = motRecommenderDataRes.getData().getMotType();
				motReason = motRecommenderDataRes.getData().getReason();
			}
		}

		setMot(motResult);
		setPreferredTransportType(transportType);
		motReason = addSemanticInfoToMotReason(motReason);
		setMotReason(motReason);
	}

	/**
	 * Swaps the generic phrases in the recommender's reason for the origin and destination place
	 * names, when those names are non-empty.
	 */
	private String addSemanticInfoToMotReason(String motReason) {
		if (motReason != null && !motReason.isEmpty()) {
			TSOPlace originPlace = getOrigin();
			if (originPlace != null) {
				String originName = originPlace.getName();
				if (originName != null && !originName.isEmpty()) {
					motReason = motReason.replace("your current location", originName);
				}
			}

			ITask dest = getDestinationTask();
			if (dest != null) {
				TSOPlace destPlace = dest.getPlace();
				if (destPlace != null) {
					String destName = destPlace.getName();
					if (destName != null && !destName.isEmpty()) {
						motReason = motReason.replace("your next destination", destName);
					}
				}
			}
		}
		return motReason;
	}

    /**
     * Any mode other than WALK and PUBLIC_TRANSPORT maps to CAR.
     */
    private TransportType convertToTransportType(MotType motType){
        TransportType transportType;
        if(motType == MotType.WALK) {
            transportType = TransportType.WALK;
        } else if (motType == MotType.PUBLIC_TRANSPORT){
            transportType = TransportType.PUBLIC;
        } else {
            transportType = TransportType.CAR;
        }
        return transportType;
    }

	public void setFromHere(boolean fromHere) {
		this.fromHere = fromHere;
	}

	public void setFromStartTask(boolean fromStartingPoint) {
		this.fromStartTask = fromStartingPoint;
	}

	@Override
	public boolean isFromHere() {

		return this.fromHere;
	}

	public void setEndOfDay(boolean isEndOfDay) {
		this.endOfDay = isEndOfDay;
	}

	@Override
	public boolean isEndOfDayTravel() {

		return this.endOfDay;
	}

	@Override
	public boolean isFromStartTask() {
		return fromStartTask;
	}

	@Override
	public boolean hasRouteError(){
		// An asynchronous request still pending counts as waiting, not as an error.
		return routeResultCode != null && routeResultCode != ResultCode.SUCCESS && !isWaitingForRoute();
	}

	@Override
	public boolean isWaitingForRoute(){
		return routeResultCode != null && routeResultCode == ResultCode.ROUTE_ASYNCHRONOUS_REQUEST;
	}

	@Override
	public TravelTimeType getTimeType()
	{
		return timeType;
	}

	@Override
	public long getTravelStartTime()
	{
		return travelStartTime;
	}

	public void overwriteDepartureTime(long departureTime) {
		// Only ETA travels that have no route yet may change their departure; the time interval
		// and travel type are not recomputed here.
		if(timeType != TravelTimeType.ETA) {
			throw new IllegalStateException("trying to set departure time for non eta travel");
		}

		//only allowed while no route was calculated for this travel
		if(routeData != null) {
			throw new IllegalStateException("trying to set departure time for travel with calculate route");
		}

		this.time = departureTime;
	}
}
