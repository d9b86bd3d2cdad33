/*
 * Schedules and recalculates time-to-leave alerts. Each added alert is stored in the repository,
 * and its calculation runs on a shared thread pool. calcAlert takes either a before-start path or
 * an after-start path, which works from the user's location and a route. Both paths work out a
 * notification time and a wake-up time and set approximate alarms keyed by action plus alert id.
 * onAlarm sends fired alarms back to calculation or notification, and notifyAlert reports the
 * trigger and then either recalculates for the next reminder or removes the alert. The
 * repository's AlertState chooses the path, and init must set the listener before any update or
 * trigger is delivered.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TimeFormatUtil;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertTriggeredResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TriggeredAlertResultType;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.UpdateAlertResultType;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextNotificationCalculator.INextNotificationCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator.INextWakeUpCalculator;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.AlertState;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.ITSOAlertsRepository;
import com.intel.wearable.platform.timeiq.ttlAlerts.repository.TSOAlertInner;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
Provides the ability to alert on a coming event according to a dynamically changing "Time To Leave".
*/

public class TSOAlertsProviderImpl implements ITSOAlarmListener, IAlertsOnMotChangeListener,ITSOAlertProvider {
    protected static final String TAG = "TSO "+TSOAlertsProviderImpl.class.getSimpleName();
    /**
     * Static, so one cached pool serves every instance of the provider; it starts threads as tasks
     * arrive and reuses idle ones, and each calculation and notification runs off the caller's
     * thread.
     */
    private static final ExecutorService m_threadPool = Executors.newCachedThreadPool();

    private final ITSOAlertsRepository m_alertRepository;
	protected final ITSOAlarmManager m_alarmManager;
    private final ITSOLogger m_logger;
    protected final ITSOTimeUtil m_timeUtil;

	private final INextNotificationCalculator m_nextAlertCalculator;
	private final INextWakeUpCalculator m_nextWakeUpCalculator;
	private final IRouteProviderInner m_routeProvider;
    private final IUserStateManagerModule m_userStateManager;

	/**
	 * Set only by init; until then it is null, and sendAlertUpdate and notifyAlert check it before
	 * calling out.
	 */
	protected ITSOAlertListener m_tsoAlertsListener;
	protected final ITSOAlertsMotChangeListener m_alertsMotChangeListener;
	/**
	 * The three action names also prefix the alarm keys, so an alert with id "A1" can have the
	 * alarms "wakeUpA1", "notifyA1" and "retryA1", which are the same keys cancelAlarm builds.
	 */
	protected static final String WAKE_UP_ACTION_WAKE_UP = "wakeUp";
	protected static final String WAKE_UP_ACTION_NOTIFY = "notify";
	protected static final String WAKE_UP_ACTION_RETRY = "retry";

    private ILocationProvider m_locationProvider;



    private final IAuditManager m_auditManager;

	/**
	 * Takes every dependency from ClassFactory except the logger, which comes from
	 * CommonClassPool.
	 */
	public TSOAlertsProviderImpl() {
		this(ClassFactory.getInstance().resolve(ITSOAlertsRepository.class),
             ClassFactory.getInstance().resolve(ITSOAlarmManager.class),
             CommonClassPool.getTSOLogger(),
				ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
             ClassFactory.getInstance().resolve(INextNotificationCalculator.class),
             ClassFactory.getInstance().resolve(INextWakeUpCalculator.class),
             ClassFactory.getInstance().resolve(IRouteProviderInner.class),
             ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
             ClassFactory.getInstance().resolve(ITSOAlertsMotChangeListener.class),
             ClassFactory.getInstance().resolve(ILocationProvider.class),
             ClassFactory.getInstance().resolve(IAuditManager.class)
		);
	}

	/**
	 * Only stores the dependencies; registering for mot updates and setting the alert listener
	 * wait until init.
	 */
	public TSOAlertsProviderImpl(ITSOAlertsRepository alertRepository,
                                 ITSOAlarmManager alarmManager,
                                 ITSOLogger logger,
                                 ITSOTimeUtil timeUtil,
                                 INextNotificationCalculator nextAlertCalculator,
                                 INextWakeUpCalculator nextWakeUpCalculator,
                                 IRouteProviderInner routeProvider,
                                 IUserStateManagerModule userStateManager,
                                 ITSOAlertsMotChangeListener alertsMotChangeListener,
                                 ILocationProvider locationProvider,
                                 IAuditManager auditManager) {
		m_alertRepository = alertRepository;
		m_alarmManager = alarmManager;
		m_logger = logger;
		m_timeUtil = timeUtil;
        m_nextAlertCalculator = nextAlertCalculator;
		m_nextWakeUpCalculator = nextWakeUpCalculator;
		m_routeProvider = routeProvider;
        m_userStateManager = userStateManager;
		m_alertsMotChangeListener = alertsMotChangeListener;
        m_locationProvider = locationProvider;
        m_auditManager = auditManager;

    }

	/**
	 * init the listener
	 * @param alertsListener
	 */
	@Override
	public void init(ITSOAlertListener alertsListener) {
		m_tsoAlertsListener = alertsListener;
		// Registration happens here and again on every addAlert, so whether it happens at all is
		// left to the mot-change listener's own check.
		m_alertsMotChangeListener.registerUserStateIfNeeded(this);
	}

	/**
	 * add a new alert
	 * @param alertData the alert to add
	 */
	@Override
	public void addAlert(final TSOAlert alertData) {
		// A null alert is only logged; nothing is stored or scheduled.
		if (alertData != null) {
			m_logger.d(TAG, "+addAlert: " + alertData.toString());
			TSOAlertInner tsoAlertsInner = m_alertRepository.addAlert(alertData);
			//Registering with a specific user state listener to receive updates for mot change
			m_alertsMotChangeListener.registerUserStateIfNeeded(this);
            // The calculation is queued on the pool, so this method returns before any alarm is
            // set or any update is sent.
            calcAlertInThreadPool(tsoAlertsInner.getAlert().getId(), "add alert");
		} else {
			m_logger.e(TAG, "+ - addAlert: alertData is null");
		}

        m_logger.d(TAG, "-addAlert");
	}

    @Override
	public void onMotChange(String alertId) {
		cancelWakeUpAlarm(alertId);
        calcAlertInThreadPool(alertId,"mot change");
	}

    protected void calcAlertInThreadPool(String alertId, String reason) {
        m_logger.d(TAG,"+ calcAlertInThreadPool: ");
        // A null id is logged and nothing is queued.
        if (alertId != null) {
            m_threadPool.execute(new calcAlertRunnable(alertId, reason));
        }else {
            m_logger.d(TAG,"+ - calcAlertInThreadPool: alertData is null");
        }
    }

	/**
	 * execute the alert calcultions
	 * @param alertId
	 * @param reason
	 */
	protected void calcAlert(String alertId, String reason) {

        final TSOAlertInner alertDataWithId = m_alertRepository.getAlertDataWithId(alertId);
        // Starts with all three fields null; each calculation step fills in what it manages to
        // work out.
        CalcAlertData calcAlertData = new CalcAlertData();

        m_logger.d(TAG, "+calcAlert: " + (alertDataWithId == null ? "null" : alertDataWithId.toString()));

		// Unknown alerts and alerts already DONE are skipped with no update sent.
		if (alertDataWithId != null && alertDataWithId.getState() != AlertState.DONE) {
            boolean isRetrying=false;
            // Only an UN_REGISTERED alert goes through the before-start path; when that path sets
            // a future wake-up, the after-start calculation is put off until that alarm fires.
            if (alertDataWithId.getState().equals(AlertState.UN_REGISTERED)){
                isRetrying= calcAlertBeforeStartTime(alertId, alertDataWithId, calcAlertData);
            }
            if (!isRetrying) {
                calcAlertAfterStartTime(alertId, alertDataWithId, calcAlertData,reason);
            }

            //A done alert is only reported when its result is not a ttl update
            if ((alertDataWithId.getState() != AlertState.DONE || calcAlertData.updateAlertResultType != UpdateAlertResultType.TtlUpdated)) {
                // If no step set a result type it is still null here, and sendAlertUpdate then
                // sends nothing.
                sendAlertUpdate(alertDataWithId, calcAlertData.updateAlertResultType, calcAlertData.nextAlertTimeAsLong, calcAlertData.nextWakeUpTimeAsLong);
            }
        }
        m_logger.d(TAG,"-calcAlert: " + (alertDataWithId == null? " null" : alertDataWithId.toString()));
    }

    protected boolean calcAlertBeforeStartTime(String alertId, TSOAlertInner alertDataWithId, CalcAlertData calcAlertData) {
        //Before start time - set the waking up to start of alert
        boolean isReTry;
        // A non-null result means the first wake-up lies in the future and the alert was stored as
        // WAITING_BEFORE_START with a wake-up alarm.
        calcAlertData.nextWakeUpTimeAsLong = setNextWakeUp(m_nextWakeUpCalculator.calcFirstWakeUpTime(alertDataWithId),AlertState.WAITING_BEFORE_START,alertDataWithId.getAlert().getId());
        //If the wake up time is not null this means that the wake up alarm was set, and the state is set to waiting before start
        if (calcAlertData.nextWakeUpTimeAsLong != null) {
            isReTry = true;
        }else{
            //No future wake up was set - mark the alert as registered and calculate it now
            m_alertRepository.setAlertState(alertId, AlertState.REGISTERED);
            isReTry = false;
        }
        //calc the notification in fall back
        ResultData<Long> res = m_nextAlertCalculator.calcNotificationFallbackTime(alertDataWithId);
        if (res.isSuccess()) {
            calcAlertData.nextAlertTimeAsLong = res.getData();
            calcAlertData.updateAlertResultType=setNextNotify(calcAlertData.nextAlertTimeAsLong, alertId, calcAlertData.updateAlertResultType);
        }
       // True tells calcAlert to skip the after-start path for now.
       return isReTry;
    }

    protected void calcAlertAfterStartTime(String alertId, TSOAlertInner alertDataWithId, CalcAlertData calcAlertData, String reason ) {
        ResultData<TSOPosition> userLocationResultData = getUserLocation();
        m_logger.d(TAG, "calcAlert: userLocationResultData="+userLocationResultData);
        TSOCoordinate userLocation = null;
        // Only a SUCCESS result code counts; a null result or any other code leaves the location
        // null.
        if (userLocationResultData!=null && userLocationResultData.getResultCode().equals(ResultCode.SUCCESS)) {
            userLocation = userLocationResultData.getData().getCoordinate();
        }
        ResultData<TtlRouteData> ttlRoute = null;
        ResultData<Long> nextAlertTime = null;
        ResultData<Long> nextWakeUpTime = null;
        // Without a location no route or times are computed, and both results stay null, so
        // retryOrEndAlertIfNeeded sees a null location and schedules a retry.
        if (userLocation!=null) {
            //Calc route
            m_logger.d(TAG, "calcAlert: userLocation is NOT null");
            // The route result may be null or failed; it is still handed to both calculators,
            // which decide what to do with it.
            ttlRoute = getAndSetRoute(alertDataWithId.getAlert(), userLocation,reason);

            //Calc & set alert
            nextAlertTime = m_nextAlertCalculator.calcNextNotificationTime(alertDataWithId, ttlRoute);
            if (nextAlertTime.isSuccess())
            {
                calcAlertData.nextAlertTimeAsLong =nextAlertTime.getData();
                calcAlertData.updateAlertResultType=setNextNotify(calcAlertData.nextAlertTimeAsLong, alertId, calcAlertData.updateAlertResultType);
            }
            //Calc & set wake up
            nextWakeUpTime = m_nextWakeUpCalculator.calcNextWakeUpTime(alertDataWithId, ttlRoute, nextAlertTime);
            // The alert becomes WAITING only when a future wake-up was set; otherwise its state is
            // left as it was.
            calcAlertData.nextWakeUpTimeAsLong = setNextWakeUp(nextWakeUpTime, AlertState.WAITING, alertId);
        }
         //Schedule a retry if needed, otherwise end the alert on a non-retryable error
        calcAlertData.updateAlertResultType = retryOrEndAlertIfNeeded(alertDataWithId, userLocation, nextAlertTime, nextWakeUpTime, calcAlertData.updateAlertResultType);
    }


    protected UpdateAlertResultType setNextNotify(long nextNotify, String alertId, UpdateAlertResultType updateAlertResultType) {
        //Set notification
        long notifyDelay = nextNotify - m_timeUtil.getCurrentTimeMillis();
        if (notifyDelay <= 0) {
            //Notify immediately
            m_logger.d(TAG, "setNextNotify: "+"Notify NOW delay="+TimeFormatUtil.delayToStr(notifyDelay));
            // This runs synchronously and can recalculate the alert for its next reminder or
            // remove it before returning; the result type passed in is returned unchanged on this
            // path.
            notifyAlert(alertId);
        } else {
            //else set an alarm to notify
            m_logger.d(TAG, "setNextNotify: "+"setNotify delay="+TimeFormatUtil.delayToStr(notifyDelay));
            setAlarm(alertId, WAKE_UP_ACTION_NOTIFY, notifyDelay);
            updateAlertResultType = UpdateAlertResultType.TtlUpdated;
        }
        return updateAlertResultType;
    }


    protected ResultData<TtlRouteData> getAndSetRoute(TSOAlert tsoAlert, TSOCoordinate startLocation,String reason){
        UserStateData<MotType> mot=null;
        // The current mode of transport is optional; a missing user state or mot leaves motType
        // null for both route calls.
        UserState userState = m_userStateManager.currentState();
        if (userState!=null){
            mot= userState.getMot();
        }
        MotType motType = null;
        if (mot!=null){
            motType=mot.getData();
        }
        ResultData<TtlRouteData> ttlRouteResult=null;
        TSOCoordinate destLocation= tsoAlert.getAlertDestination().getCoordinate();
        long arrivalTime = tsoAlert.getAlertArrivalTime();
        TransportType preferredTransportType = tsoAlert.getPreferredTransportType();
        // A mot recommendation is asked for first, and its mot type, or null when it has no data,
        // is passed to getTTL next to the current mot.
        ResultData<MotRecommenderData> recResultData = m_routeProvider.getMotRecommendationForTTL(startLocation, destLocation, arrivalTime, preferredTransportType, motType);

        // With no recommendation result at all, no TTL route is requested and null is returned.
        if (recResultData != null) {
            ttlRouteResult = m_routeProvider.getTTL(
                    startLocation, destLocation, arrivalTime, motType
                    ,recResultData.getData() == null ? null : recResultData.getData().getMotType(), preferredTransportType, "TSOAlertsProviderImpl.java ("+reason+")");
        }

        // Only a successful route is stored as the alert's last route data; a failed result is
        // returned to the caller but not stored.
        if (ttlRouteResult!=null && ttlRouteResult.isSuccess()) {
            m_alertRepository.setLastRouteData(tsoAlert.getId(),ttlRouteResult);
            m_logger.d(TAG,"getAndSetRoute TTL Route:  " + (ttlRouteResult.getData()==null? "null":ttlRouteResult.getData().toString()));

         }


        return ttlRouteResult;
    }



    /**
     * Returns the absolute wake-up time when one was set, or null.
     */
    protected Long setNextWakeUp(ResultData<Long> nextWakeUpTimeResultData, AlertState nextState, String alertId) {
        //Set new wake up

        long currentTimeMillis = m_timeUtil.getCurrentTimeMillis();

        Long wakeUpTime = null;
        // The time must be strictly after now. Example: now is 10000 and the data is 70000, so
        // 70000 is stored with nextState and the alarm gets the relative delay 60000; a result of
        // 10000 or earlier sets nothing and returns null.
        if (nextWakeUpTimeResultData.isSuccess() &&
                nextWakeUpTimeResultData.getData() > currentTimeMillis) {
            //If ResultData.isSuccess and the time is bigger than now
            wakeUpTime = nextWakeUpTimeResultData.getData();
            long wakeUpDelay = wakeUpTime - currentTimeMillis;
            m_logger.d(TAG, "calcAlert: "+"setWkeUp delay="+TimeFormatUtil.delayToStr(wakeUpDelay)+" state="+nextState);
            m_alertRepository.setAlertWakeUp(alertId, wakeUpTime, nextState);
            setAlarm(alertId, WAKE_UP_ACTION_WAKE_UP, wakeUpDelay);
        }
        return wakeUpTime;

    }

    /**
     * This is an auxiliary method helping the calcAlert function implementation.
     * When the calculation failed in a way that may be solved by trying again, a retry alarm is set.
     * Otherwise the retry interval is reset, and if the notification time could not be calculated
     * the alert is marked as done.
     */
    protected UpdateAlertResultType retryOrEndAlertIfNeeded(TSOAlertInner alertDataWithId, TSOCoordinate userLocation, ResultData<Long> nextAlertTime, ResultData<Long> nextWakeUpTime, UpdateAlertResultType updateAlertResultType)  {
        //If the there is a failure possibility to re-try
        //This scenario can happen out of three reasons:
        //userLocation == null - means it was impossible to get user's location
        //nextAlertTime fail with result code SHOULD_RE_TRY
        //nextWakeUpTime fail with result code SHOULD_RE_TRY
        if (userLocation == null
                || (nextAlertTime!=null && !nextAlertTime.isSuccess() && nextAlertTime.getResultCode()==ResultCode.SHOULD_RE_TRY)
                || (nextWakeUpTime!=null && !nextWakeUpTime.isSuccess() && nextWakeUpTime.getResultCode()==ResultCode.SHOULD_RE_TRY)) {
            // The current interval is used first and only then advanced, so the next retry waits
            // for whatever interval nextRetryInterval produces.
            long retryDelay = alertDataWithId.getCurrentRetryInterval();
            m_logger.d(TAG, "calcAlert: "+"RE-TRY delay="+TimeFormatUtil.delayToStr(retryDelay));
            //If there is some problem the re-try mechanism will be used
            String alertId = alertDataWithId.getAlert().getId();
            m_alertRepository.setAlertWakeUp(alertId, retryDelay, AlertState.RETRYING);
            // The retry alarm fires as WAKE_UP_ACTION_RETRY, and onAlarm sends it back into
            // calcAlert on the pool.
            setAlarm(alertId, WAKE_UP_ACTION_RETRY, retryDelay);
            alertDataWithId.nextRetryInterval();
        }else{
            // Any outcome that needs no retry resets the interval, so a later failure starts again
            // from the first retry interval.
            alertDataWithId.resetRetryInterval();
            // Reached only with a location, so nextAlertTime is set here; a failure with any code
            // other than SHOULD_RE_TRY ends the alert and turns its result code into the update
            // type.
            if (nextAlertTime!=null && !nextAlertTime.isSuccess()){
                m_logger.d(TAG, "calcAlert: "+"there was some kind of error setting this route"+
                        ", this error cannot be solved via retry - set the reminder as done");
                m_alertRepository.setAlertState(alertDataWithId.getAlert().getId(), AlertState.DONE);
                updateAlertResultType = ResultEnumConverter.convert(nextAlertTime.getResultCode());
            }
        }
        return updateAlertResultType;
    }

	private void sendAlertUpdate(TSOAlertInner alertDataInner, UpdateAlertResultType updateAlertResultType, Long nextAlertTime, Long nextWakeupTime) {
        // With no listener the update is dropped and an error is logged; with a listener but a
        // null alert, inner alert or result type, it is dropped without a log.
        if (m_tsoAlertsListener != null) {
            if (alertDataInner != null && updateAlertResultType != null && alertDataInner.getAlert() != null) {
                long updatedAtTime = m_timeUtil.getCurrentTimeMillis();
                // Route data is attached only to a TtlUpdated update, and the negated flag tells
                // the receiver when the TTL was not updated.
                boolean isTtlUpdated = updateAlertResultType.equals(UpdateAlertResultType.TtlUpdated);
                TtlRouteData ttlRouteData = null;
                if (isTtlUpdated) {
                    ResultData<TtlRouteData> lastTtlRouteData = alertDataInner.getLastTtlRouteData();
                    ttlRouteData = lastTtlRouteData == null ? null : lastTtlRouteData.getData();
                }
                final TSOAlertUpdatedResult tsoAlertUpdatedResult =
                        new TSOAlertUpdatedResult(alertDataInner.getAlert(),
                                updatedAtTime,
                                //ttlRouteData is null if the ttl was not updated or there is no valid route
                                ttlRouteData, nextAlertTime, nextWakeupTime,
                                !isTtlUpdated,
                                updateAlertResultType);
                m_tsoAlertsListener.onAlertUpdated(tsoAlertUpdatedResult);
            }
        }else {
            m_logger.e(TAG, "tsoAlertInner or it's alert or updateAlertResultType are null");
        }
	}

    /*
    Get current user location.
    */
    protected ResultData<TSOPosition> getUserLocation() {
        // Asks for the same accuracy and maximum age that RouteProviderInnerImpl defines for user
        // location.
        LocationQualityInfo desiredLocationQuality = new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY,RouteProviderInnerImpl.USER_LOCATION_MAX_AGE);


        // The result may be null or unsuccessful; calcAlertAfterStartTime treats both as having no
        // location.
        ResultData<TSOPosition> location = m_locationProvider.getCurrentLocation(desiredLocationQuality);
        return location;
    }

    /**
     * Sets alarm in the alarm manager
     * @param alertId identifies the relevant alert
     * @param action id of the current action
     * @param delay delay to alarm
     */
	protected void setAlarm(final String alertId, final String action, final long delay) {
        long currentTime = m_timeUtil.getCurrentTimeMillis();

        m_logger.d(TAG, "setAlarm: "+"alertId="+alertId + " action="+action+ " delay="+delay +" currentTime="+TimeFormatUtil.timeToStr(currentTime));
        // The alert id goes in as the internal id that onAlarm gets back, and the key is the
        // action plus the id, so cancelAlarm can find the alarm by building the same string.
        m_alarmManager.setApproximateAlarm(this, action, action + alertId, alertId, delay);
	}

	/**
	 * execute all alarm triggered tasks
	 * @param action		the action name
	 * @param data			the alarm's key
	 * @param internalId   the alert id
	 */
	@Override
	public void onAlarm(final String action, final String data, final String internalId) {
		// Alarms with a null action, internal id or data are ignored, as are actions other than
		// the three known ones.
		if (action != null && internalId != null) {
			m_logger.d(TAG, "\n\nonAlarm: action="+action+" data="+internalId);
            if (data !=null) {
                if (action.equals(WAKE_UP_ACTION_NOTIFY)) {
                    // Notification runs on the pool, not on the thread the alarm manager calls
                    // back on.
                    notifyInThreadPool(internalId);
                } else if (action.equals(WAKE_UP_ACTION_WAKE_UP)) {
                    // Wake-up and retry alarms both lead to a full recalculation; they differ only
                    // in the reason text passed along.
                    calcAlertInThreadPool(internalId, "wake up action " + "wake up");
                } else if (action.equals(WAKE_UP_ACTION_RETRY)) {
                    calcAlertInThreadPool(internalId, "wake up action " + "retry");
                }
            }
		}
	}

    protected void notifyInThreadPool(String alertId) {
        m_threadPool.execute(new notifyRunnable(alertId));
    }

	/**
	 * notify the alert
	 * @param alertId the alert to notify
	 * @return true if the alert was found
	 */
    protected boolean notifyAlert(final String alertId) {
        // Stays false only when the alert is not in the repository; any alert that is found leads
        // to true.
        boolean res = false;
        final TSOAlertInner alertDataInner = m_alertRepository.getAlertDataWithId(alertId);
        if (alertDataInner != null) {
            m_logger.d(TAG, "=== NOTIFY === " + alertDataInner.toString());
            long actualTime = m_timeUtil.getCurrentTimeMillis();
            // Stays 0 when no route was stored or the stored result holds no data.
            long expectedTtl = 0;
            TtlRouteData routeData = null;
            ResultData<TtlRouteData> lastTtlRouteData = alertDataInner.getLastTtlRouteData();
            if (lastTtlRouteData != null) {
                routeData = lastTtlRouteData.getData();
                if (routeData != null) {
                    long expectedTtd = routeData.getDepartureTime();
                    // Positive when notifying after the planned departure. Example: departure at
                    // 1000 and now at 1300 gives 300 ms.
                    expectedTtl = actualTime - expectedTtd;
                }
            }

            long notifyDiff = m_alertRepository.getNextReminderTimeDiff(alertId);
            // A negative diff gives TimeToLeaveAlert; zero or positive gives LateAlert.
            TriggeredAlertResultType triggeredAlertResultType = notifyDiff < 0 ? TriggeredAlertResultType.TimeToLeaveAlert : TriggeredAlertResultType.LateAlert;
            boolean isLastReminder = !m_alertRepository.hasNextReminder(alertId);
            // The last reminder is marked DONE before the listener is called, so the check after
            // the callback skips moveToNextReminder for it.
            if (isLastReminder) {
                m_alertRepository.setAlertState(alertDataInner.getAlert().getId(), AlertState.DONE);
            }
            TSOAlertTriggeredResult tsoAlertTriggeredResult =
                    new TSOAlertTriggeredResult(alertDataInner.getAlert(),
                            triggeredAlertResultType,
                            actualTime,
                            notifyDiff,
                            expectedTtl,
                            routeData, isLastReminder);
            if (m_tsoAlertsListener != null) {
                // The listener runs synchronously here, before the alert is advanced or removed.
                m_tsoAlertsListener.onAlertTriggered(tsoAlertTriggeredResult);
            } else {
                m_logger.e(TAG, "m_tsoAlertsListener is null");
            }
            // The alert is read again after the callback because the listener may have removed it
            // or changed its state.
            TSOAlertInner retInner = m_alertRepository.getAlertDataWithId(alertId);
            // moveToNextReminder is called only for an alert that still exists and is not DONE,
            // because of short-circuit evaluation.
            if (retInner != null && retInner.getState() != AlertState.DONE && m_alertRepository.moveToNextReminder(alertId)) {
                //There is another notify to handle
                m_logger.d(TAG, "notify: there is another reminder to handle - so calcAlert again");

                //Need to set the state to allow onAlarm to do it's job
                m_alertRepository.setAlertState(alertId, AlertState.UN_REGISTERED);
                // Recalculates at once on this thread; because the state was just set to
                // UN_REGISTERED, the before-start path runs first.
                calcAlert(alertId, "notify alert");
                res = true;
            } else {
                //There are no other notifications to handle - this alert phase is complete
                if (retInner == null) {
                    m_logger.d(TAG, "notify: alertDataInner is null, it was probably removed - try to remove the alert anyway");
                } else {
                    m_logger.d(TAG, "notify: there is no other reminders to handle - remove the alert alertsState = " + retInner.getState().name());
                }
                // Removes the alert even when it has already left the repository, so any alarms
                // still keyed to its id are cancelled.
                removeAlert(alertId);
                res = true;
            }
        }
        return res;
	}

	/**
	 * get all alerts
	 * @return	a list of all the relevant alerts
	 */
	@Override
	public List<TSOAlert> getAllAlerts() {
		return m_alertRepository.getAllAlerts();
	}

	/**get alert by ID
	 * @param alertId the alert id to get
	 * @return the alert with this id
	 */
	@Override
	public TSOAlert getAlertWithId(String alertId) {
		return m_alertRepository.getAlertWithId(alertId);
	}

	/**
	 * remove an alert by id
	 * @param alertId the alert id to remove
	 */
	@Override
	public boolean removeAlert(String alertId) {
       // All three alarms are cancelled before the delete, while the id is still at hand.
       cancelAlarm(alertId);
		boolean res = m_alertRepository.deleteAlert(alertId);
		//Checking if there are any other alerts to handle after removal of this one, and unregister from mot updates if no more alerts
		m_alertsMotChangeListener.unRegisterUserStateIfNeeded();
		return res;
	}

	/**
	 * remove all alerts
	 */
	@Override
	public boolean removeAllAlerts() {
		//Canceling all alarms - even for later alerts that may still have alarms even that they are just waiting with Un_registed state
		List<TSOAlert> allAlerts = m_alertRepository.getAllAlerts();
		// The list is read before deleteAll because the ids are needed to build the alarm keys to
		// cancel.
		for (TSOAlert alert : allAlerts) {
			cancelAlarm(alert.getId());
		}
		m_alertRepository.deleteAll();
		// Unregisters without checking, unlike removeAlert, since no alerts are left.
		m_alertsMotChangeListener.unregister();
		return true;
	}

    /**
     * Cancels the wake-up, notify and retry alarms for the alert, using the same action-plus-id
     * keys that setAlarm creates.
     */
    private void cancelAlarm(final String alertId) {
        cancelWakeUpAlarm(alertId);
		m_alarmManager.cancelAlarm(this, WAKE_UP_ACTION_NOTIFY + alertId);
		m_alarmManager.cancelAlarm(this, WAKE_UP_ACTION_RETRY + alertId);
	}

    /**
     * Package-private; onMotChange uses it to drop only the wake-up before recalculating.
     */
    void cancelWakeUpAlarm(String alertId) {
        m_alarmManager.cancelAlarm(this, WAKE_UP_ACTION_WAKE_UP + alertId);
    }

	/**
	 * on destroy - handles cleanup & disconnection from services
	 */
	@Override
	public void onDestroy() {
		m_logger.d(TAG, "onDestroy");
		// Cancels every alarm and clears the repository as well as unregistering.
		removeAllAlerts();
        m_alertsMotChangeListener.unregister();
	}

    @Override
    public Long getNextReminderTimeDiff(final String alertId){
       return m_alertRepository.getNextReminderTimeDiff(alertId);
    }

    /**
     * Holds the id and reason so that calcAlert runs with them on a pool thread.
     */
    private class calcAlertRunnable implements Runnable {
        private final String m_alertId;
        private final String m_reason;
        calcAlertRunnable(final String alertId, final String reason){
            m_alertId=alertId;m_reason=reason;
        }
        @Override
        public void run() {
            calcAlert(m_alertId, m_reason);
        }
    }


    /**
     * Holds the id so that notifyAlert runs on a pool thread; its boolean result is ignored.
     */
    private class notifyRunnable implements Runnable {
        private final String m_alertId;
        notifyRunnable(final String alertId){
            m_alertId =alertId;
        }
        @Override
        public void run() {
            notifyAlert(m_alertId);
        }
    }

    /**
     * Mutable carrier passed through the calculation steps; each step reads the result type and
     * overwrites the fields it computes, and calcAlert reads the final values for the update.
     */
    protected static class CalcAlertData {
        protected UpdateAlertResultType updateAlertResultType;
        protected Long nextAlertTimeAsLong;
        protected Long nextWakeUpTimeAsLong;

        /**
         * Used by calcAlert to start with all fields null.
         */
        private CalcAlertData() {}
        CalcAlertData(UpdateAlertResultType updateAlertResultType, Long nextAlertTimeAsLong, Long nextWakeUpTimeAsLong) {
            this.updateAlertResultType=updateAlertResultType;
            this.nextAlertTimeAsLong=nextAlertTimeAsLong;
            this.nextWakeUpTimeAsLong=nextWakeUpTimeAsLong;
        }
    }
}
