/*
 * Fires place triggers from two sources: visit changes reported by the user state manager, and
 * exact alarms scheduled at the start of each trigger's time range. When the start alarm fires,
 * ARRIVE triggers whose place is already among the current visits fire at once, and every other
 * trigger gets a new alarm at the end of its range, where ended triggers are marked overdue. The
 * manager subscribes to user state changes only while storage holds triggers; the m_isRegistered
 * flag and the static m_lock keep subscribe and unsubscribe from repeating. start must run before
 * alarms or state changes arrive, because the base class's listeners are set there.
 */
package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.ABaseTriggersManager;
import com.intel.wearable.platform.timeiq.triggers.IManagersListener;
import com.intel.wearable.platform.timeiq.triggers.ITriggerLifeCycleListener;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;
import com.intel.wearable.platform.timeiq.triggers.TriggersListenerList;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class PlacesTriggersManager extends ABaseTriggersManager<IPlacesTriggersStorage,PlaceTriggerInner> implements
		IUserStateChangeListener,
		ITSOAlarmListener,
		IPlacesTriggersManager {

	public static final String TAG =  "TSO " + PlacesTriggersManager.class.getSimpleName();
	/**
	 * Every alarm this class sets carries this action, for both start-of-range and end-of-range
	 * alarms, so onAlarm runs the start check and the end check together on each one.
	 */
	protected final static String TIME_PLACE_TRIGGER_ACTION = "timePlaceTrigger";
	/**
	 * Static, so one lock is shared by all instances; it guards the subscription flag and the
	 * start-of-range trigger scan.
	 */
	private static final Object m_lock = new Object();
	/**
	 * True while this instance is subscribed to user state changes; read and written only under
	 * m_lock, apart from the plain read in isRegistered and the unconditional reset in onDestroy.
	 */
	private boolean m_isRegistered = false;
	private final ITSOLogger logger;
	private IUserStateManagerModule m_userStateManager;
	private final ITSOAlarmManager alarmManager;
	private final ITSOTimeUtil timeUtils;

	private PlacesTriggersManager(IPlacesTriggersStorage storage, IUserStateManagerModule userStateManager, ITSOAlarmManager alarmManager,
								  ITSOTimeUtil timeUtils, ITSOLogger logger) {
		super(storage);
		m_userStateManager = userStateManager;
		this.alarmManager = alarmManager;
		this.timeUtils = timeUtils;
		this.logger = logger;
	}

	/**
	 * Resolves storage, user state manager, alarm manager, time utility and logger from the
	 * ClassFactory singleton.
	 */
	PlacesTriggersManager() {
		this(ClassFactory.getInstance());
	}

	private PlacesTriggersManager(ClassFactory classFactory) {
		this(
				classFactory.resolve(IPlacesTriggersStorage.class),
				classFactory.resolve(IUserStateManagerModule.class),
				classFactory.resolve(ITSOAlarmManager.class),
				classFactory.resolve(ITSOTimeUtil.class),
				classFactory.resolve(ITSOLogger.class)
		);
	}

	@Override
	public void start(IManagersListener triggerHandler, ITriggerLifeCycleListener triggerLifeCycleListener) {
		// The base start runs first so its listener fields are set before stored triggers are
		// re-armed and the subscription is checked.
		super.start(triggerHandler, triggerLifeCycleListener);

		registerTriggersFromStorage();

		registerUserStateIfNeeded();
	}

	@Override
	protected boolean onTriggerAdded(PlaceTriggerInner inner) {
		// Arms the start alarm and subscribes if this is the first stored trigger; always reports
		// success.
		onTriggerAddedInternal(inner);
		registerUserStateIfNeeded();
		return true;
	}

	@Override
	public void restartAfterRestore(IManagersListener triggerHandler, ITriggerLifeCycleListener triggerLifeCycleListener) {
		// After a restore the full start sequence runs again, then the lifecycle listener is told
		// about every ACTIVE trigger so it sees them as registered.
		start(triggerHandler, triggerLifeCycleListener);

		Collection<PlaceTriggerInner> allTriggersByStatus = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
		for (PlaceTriggerInner trigger : allTriggersByStatus) {
			m_triggerLifeCycleListener.onTriggerRegistered(trigger);
		}
	}

	private void onTriggerAddedInternal(PlaceTriggerInner inner) {
		// schedule an alarm for the start of the trigger's time range
		if (inner.getTimeRange() != null) {
			// The alarm manager takes a delay, not a time of day: a range starting 30 minutes from
			// now gives 1,800,000 ms. Triggers without a time range get no alarm and fire only
			// through visit changes.
			long triggerTime = inner.getTimeRange().getStart() - timeUtils.getCurrentTimeMillis();
			alarmManager.setExactAlarm(this, TIME_PLACE_TRIGGER_ACTION, inner.getAlarmId(), null, triggerTime);
		}
	}

	@Override
	public void cancelTrigger(PlaceTriggerInner inner) {
		// Cancels by the trigger's alarm id, then drops the state subscription if storage is now
		// empty.
		alarmManager.cancelAlarm(this, inner.getAlarmId());
		unRegisterUserStateIfNeeded();
	}

	@Override
	protected void onTriggerSetAsTriggered(PlaceTriggerInner trigger) {
		//cancel alarm
		alarmManager.cancelAlarm(this, trigger.getAlarmId());
		// Once fired, the trigger needs no end-of-range alarm, so its alarm is cancelled before
		// the subscription check.
		unRegisterUserStateIfNeeded();
		logger.d(TAG,"onTriggerSetAsTriggered trigger= " + trigger);
	}

	@Override
	protected void onTriggerSetAsOverdue(PlaceTriggerInner trigger) {
		unRegisterUserStateIfNeeded();
		logger.d(TAG,"onTriggerSetAsOverdue trigger= " + trigger);
	}

	@Override
	public void onAlarm(String oldAlarmAction, String oldMsg, String oldMsg2) {
		// Only alarms carrying this class's action are handled; any other action is ignored.
		if (oldAlarmAction.equals(PlacesTriggersManager.TIME_PLACE_TRIGGER_ACTION)) {
			logger.d(TAG,"onAlarm handleStartTimeRangeAlarm - check VIP or add alarm to end of timeRange ");
			// The start check runs before the end check, so a trigger whose range has just begun
			// can fire before overdue triggers are collected.
			handleStartTimeRangeAlarm();
			logger.d(TAG,"onAlarm handleEndTimeRangeAlarm - set as overdue");

			long currentTime = timeUtils.getCurrentTimeMillis();
			// Get specific triggers
			Collection<TriggersListenerList<PlaceTriggerInner>> triggersListeners = m_triggerStorage.getAllTriggersEndedForTime(currentTime);

			// No triggers have ended at this time, so nothing is marked overdue.
			if ((triggersListeners == null) || (triggersListeners.isEmpty())) {
				logger.d(TAG,"onAlarm getAllTriggersEndedForTime no triggers found.");
				return;
			} else {
				// The base class marks the ended triggers overdue and returns the lists the
				// overdue listener then receives.
				triggersListeners = super.setAsOverdue(triggersListeners);

				m_triggerListener.onTriggerOverdue(triggersListeners);
			}
		}
	}

	/**
	 * Runs entirely under m_lock. It collects the ARRIVE triggers that can fire now, re-arms an
	 * end alarm for every other timed trigger, then fires the collected ones grouped by listener.
	 */
	private void handleStartTimeRangeAlarm(){
		long currentTime = timeUtils.getCurrentTimeMillis();
		// Get specific triggers
		synchronized (m_lock) {
			final Collection<TriggersListenerList<PlaceTriggerInner>> triggersListeners = m_triggerStorage.getAllTriggersStartedForTime(currentTime);

			if ((triggersListeners == null) || (triggersListeners.isEmpty())) {
				logger.d(TAG, "onAlarm getAllTriggersStartedForTime no listener triggers found.");
			} else {
				List<PlaceTriggerInner> actualTriggers = new ArrayList<>();
				for (TriggersListenerList<PlaceTriggerInner> listenerTriggers : triggersListeners) {
					Collection<PlaceTriggerInner> triggers = listenerTriggers.getList();
					if (triggers == null) {
						logger.d(TAG, "onAlarm getAllTriggersStartedForTime no triggers found.");
						continue;
					} else {
						for (PlaceTriggerInner trigger : triggers) {
							if (trigger.getTimeRange() == null) {
								continue;
							}
							boolean vipFound = false;
							// Only an ARRIVE trigger whose range contains the current time can
							// fire here; LEAVE triggers and triggers outside their range fall
							// through to the end-of-range alarm.
							if (PlaceTriggerType.ARRIVE == trigger.getPlaceTriggerType() && trigger.getTimeRange().contains(currentTime)) {
								logger.d(TAG, "onAlarm getAllTriggersStartedForTime trigger is now in time range: " + trigger.getId());

								final UserState state = m_userStateManager.currentState();
								if (state != null && state.getVisits() != null && state.getVisits().getData() != null) {
									final VisitedPlaces visitedPlaces = state.getVisits().getData();

									// The user is already at the trigger's place when its range
									// opens, so no new visit change would arrive to fire it; it
									// fires here instead.
									if (visitedPlaces != null && trigger.getPlaceId() != null && visitedPlaces.contains(trigger.getPlaceId())) {
										logger.d(TAG, "onAlarm getAllTriggersStartedForTime found current VIP on trigger place! trigger should trigger now! placeId= " + trigger.getPlaceId() + " . triggerId= " + trigger.getId());
										vipFound = true;
										actualTriggers.add(trigger);
									}
								} else {
									logger.d(TAG, "onAlarm getAllTriggersStartedForTime didnt find any current VIP ");
								}
							} else {
								logger.d(TAG, "onAlarm getAllTriggersStartedForTime trigger is not in time range or type is not Arrive: " + trigger.getId());
							}
							if (!vipFound) {
								// Delay to the end of the range, e.g. an end at 18:00 checked at
								// 17:00 gives 3,600,000 ms. The same alarm id is reused, so the
								// end alarm can be cancelled like the start one.
								long nextRunTime = trigger.getTimeRange().getEnd();
								logger.d(TAG, "onAlarm getAllTriggersStartedForTime no VIP, adding alarm to end of timeRange: " + nextRunTime);
								long triggerTime = nextRunTime - timeUtils.getCurrentTimeMillis();
								alarmManager.setExactAlarm(this, TIME_PLACE_TRIGGER_ACTION, trigger.getAlarmId(), null, triggerTime);
							}
						}
					}
				}

				// The fired triggers are regrouped by listener before being marked triggered and
				// passed to the trigger listener.
				Collection<TriggersListenerList<PlaceTriggerInner>> correctTriggers = m_triggerStorage.splitToListeners(actualTriggers);
				if (correctTriggers != null && !correctTriggers.isEmpty()) {
					correctTriggers = super.setAsTriggered(correctTriggers);

					m_triggerListener.onTrigger(correctTriggers);
				}
			}
		}
	}

	private void registerTriggersFromStorage() {
		// A null or empty storage leaves no alarms to re-arm.
		if (m_triggerStorage == null || m_triggerStorage.isEmpty()) {
			return;
		}

		Collection<PlaceTriggerInner> triggers = m_triggerStorage.getAllTriggersByStatus(EnumSet.of(TriggerStatus.ACTIVE));
		for (PlaceTriggerInner trigger : triggers) {
			onTriggerAddedInternal(trigger);
		}
	}

	private void registerUserStateIfNeeded() {
		synchronized (m_lock) {
			// Subscribes only once and only when at least one trigger is stored.
			if (!m_isRegistered && !m_triggerStorage.isEmpty()) {
				register();
			}
		}
	}

	private void register() {
		m_userStateManager.registerForStateChanges(this);
		m_isRegistered = true;
	}

	private void unRegisterUserStateIfNeeded() {
		synchronized (m_lock) {
			// Unsubscribes only when the last stored trigger is gone, so remaining triggers keep
			// receiving visit changes.
			if (m_isRegistered && m_triggerStorage.isEmpty()) {
				unregister();
			}
		}
	}

	private void unregister() {
		m_userStateManager.unregisterForStateChanges(this);
		m_isRegistered = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every alarm on the alarm manager, then unregisters without checking
		// m_isRegistered.
		alarmManager.cancelAllAlarms();

		unregister();
	}

	@Override
	public void onStateChanged(UserState previousState, UserState currentState,UserStateChanges userStateChanges) {
		// Only visit changes matter here. Both the previous and current visits must be present, so
		// a change from no visit data to some visit data fires nothing.
		if (userStateChanges.isChanged(UserStateType.VISIT)) {

			UserStateData<VisitedPlaces> currentVisits = currentState == null ? null : currentState.getVisits();
			UserStateData<VisitedPlaces> previousVisits = previousState == null ? null : previousState.getVisits();
			VisitedPlaces currentVisitedPlaces =  currentVisits == null ? null : currentVisits.getData();
			VisitedPlaces previousVisitedPlaces = previousVisits == null ? null : previousVisits.getData();
			if (previousVisitedPlaces != null && currentVisitedPlaces != null) {
				VisitedPlaces diffResultFirst = new VisitedPlaces();
				VisitedPlaces diffResultSecond = new VisitedPlaces();

				// The first diff output is treated as newly visited places (ARRIVE) and the second
				// as places left (LEAVE).
				currentVisitedPlaces.getMutualDiff(previousVisitedPlaces, diffResultFirst, diffResultSecond);

				onVisitOrLeaveChange(diffResultFirst, PlaceTriggerType.ARRIVE);
				onVisitOrLeaveChange(diffResultSecond, PlaceTriggerType.LEAVE);
			}
		}

	}

	private void onVisitOrLeaveChange(VisitedPlaces visitedPlaces, PlaceTriggerType type) {
		if (visitedPlaces == null) {
			return;
		}

		// Storage returns only triggers of this type, at one of these places, whose time range
		// covers the current time.
		Collection<TriggersListenerList<PlaceTriggerInner>> triggers = this.m_triggerStorage.getTriggersWithTypeAndPlaceAndTimeRange(type, visitedPlaces, timeUtils.getCurrentTimeMillis());
		if (triggers == null || triggers.isEmpty())
		{
			return;
		}

		// Their alarms are cancelled before they are marked triggered, so no start or end alarm
		// acts on them later.
		cancelAlarm(triggers);

		triggers = super.setAsTriggered(triggers);

		m_triggerListener.onTrigger(triggers);
	}

	private void cancelAlarm(Collection<TriggersListenerList<PlaceTriggerInner>> triggers) {
		if (triggers != null){
			// Cancels under m_lock so it cannot overlap the start-of-range scan, which re-arms
			// alarms for the same triggers.
			synchronized (m_lock) {
				for (TriggersListenerList<PlaceTriggerInner> listenerTriggers : triggers) {
					Collection<PlaceTriggerInner> triggersInList = listenerTriggers.getList();
					if (triggersInList != null) {
						for (PlaceTriggerInner trigger : triggersInList) {
							alarmManager.cancelAlarm(this, trigger.getAlarmId());
						}
					}
				}
			}
		}
	}

	boolean isRegistered() {
		return m_isRegistered;
	}
}
