/*
 * Keeps a queue of composite events keyed by event ID, and for each newly queued ID it registers a
 * TTL alert with the alerts engine plus exact alarms for a general reminder, the event start and
 * the event end. Callers push changes through pushChanges, which routes each change to add, update
 * or remove; when the last instance under an ID is removed, every registration and its trigger
 * record are removed too. Alarm callbacks enter through onAlarm and are handled on a submitted
 * task, while TTL callbacks enter through onAlertTriggered and onAlertUpdated. Both paths end in
 * triggerAlert, which notifies the registered listeners and stamps the event as triggered so the
 * competing reminder is suppressed. The inner EventsAlertsData holds the event-to-alert maps and
 * the persisted trigger records that all these paths share, and preference changes re-register the
 * TTL alerts.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.EventActionType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.route.EtaRouteData;
import com.intel.wearable.platform.timeiq.api.route.IRouteData;
import com.intel.wearable.platform.timeiq.api.route.TtlRouteData;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IPrefsChangedListener;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.PersistenceUtil;
import com.intel.wearable.platform.timeiq.common.utils.SDKUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.events.audit.EventsAudit;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventAuditObjectFactory;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventMotAndTtlAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TSOEventTransportTypeChangeAuditObj;
import com.intel.wearable.platform.timeiq.events.audit.TransportTypeChangeSource;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;
import com.intel.wearable.platform.timeiq.internalApi.route.IRouteProviderInner;
import com.intel.wearable.platform.timeiq.internalApi.route.MotRecommenderData;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.AlertBuildException;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertListener;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.ITSOAlertsEngine;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.IllegalNumberException;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlert;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertTriggeredResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertUpdatedResult;
import com.intel.wearable.platform.timeiq.internalApi.ttlAlerts.TSOAlertsEngine;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.route.RouteProviderInnerImpl;
import com.intel.wearable.platform.timeiq.route.RouteUtils;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Eventsmanager should be used to manage events
 *
 */
public class EventsManager implements IPrefsChangedListener, ITSOAlarmListener, ITSOAlertListener {
  private static final String TAG = "EVENTS_EventsManager";

  /**
   * Floor for the general alarm delay: calcGeneralAlarmDelay never returns less than this, so a
   * reminder whose time has already passed fires about five seconds after registration instead of
   * getting a zero or negative delay.
   */
  private static final long MIN_DELAY = 1000 * 5; // 5 seconds

  /**
   * Action strings handed to setExactAlarm and compared in handleOnAlarm to pick the handler; the
   * general alarm uses the bare event ID as its alarm ID.
   */
  private static final String ALARM_ACTION = "EVENTS_MANAGER_GENERAL_ALARM";
  private static final String EVENT_START_ALARM_ACTION = "EVENT_START_ACTION";
  private static final String EVENT_END_ALARM_ACTION = "EVENT_END_ACTION";
  /**
   * Start and end alarms append these postfixes to the event ID, so the three alarms of one event
   * have distinct IDs and can be cancelled separately; handleOnAlarm cuts the ID at the first '#'
   * to get the event ID back.
   */
  private static final String EVENT_START_ALARM_POSTFIX = "#Start";
  private static final String EVENT_END_ALARM_POSTFIX = "#End";


  /**
   * Alerts engine that computes TTL alerts; the constructor hands it this instance as the listener
   * for triggered and updated alerts.
   */
  protected ITSOAlertsEngine ttlProvider;
  protected final IRouteProviderInner routeProvider;
  /**
   * Persistence for TriggeredEventDBObject records, used only through EventsAlertsData.
   */
  private PersistenceUtil eventsPersistence;
  /**
   * Shared alert and trigger bookkeeping; see EventsAlertsData.
   */
  protected final EventsAlertsData alertsData;
  protected final EventsAudit auditManager;
  protected final IUserStateManagerModule userStateManager;
  protected final ITSOAlarmManager alarmManager;
  protected final ITSOTimeUtil timerUtil;
  protected final ILocationProvider locationProvider;
  /**
   * Static, so each constructor call replaces the logger that every instance of this class writes
   * to.
   */
  private static ITSOLogger logger;
  protected final ISdkDefaultPrefs sdkDefaultPrefs;

  /**
   * Holds all composite events managed by this instance.
   */
  protected final EventsPriorityQueue<TSOCompositeEvent> events;

  /**
   * Listeners notified by triggerAlert; being a set, a listener that is equal to one already added
   * is kept once and notified once per trigger.
   */
  protected Set<IEventUpdateListener> listeners;


  /**
   * Resolves every dependency from the class pools and ClassFactory and delegates to the full
   * constructor.
   */
  public EventsManager() {
    this(EventsClassPool.getEventsPersistenceUtil(), ClassFactory.getInstance().resolve(IRouteProviderInner.class),
        EventsClassPool.getEventsAuditManager(), TSOAlertsEngine.getInstance(),
        ClassFactory.getInstance().resolve(ITSOTimeUtil.class), ClassFactory.getInstance().resolve(IUserStateManagerModule.class),
        ClassFactory.getInstance().resolve(ITSOAlarmManager.class), ClassFactory.getInstance().resolve(ILocationProvider.class),
        CommonClassPool.getTSOLogger(), ClassFactory.getInstance().resolve(ISdkDefaultPrefs.class));
  }

  /**
   * Creates an Events manager with the given dependencies.
   * 
   * @param eventsPersistence - persistent layer, must be provided
   * @param routeProvider - route provider
   * @param auditManager - audit manager
   * @param logger - logger
   */
  public EventsManager(PersistenceUtil eventsPersistence, IRouteProviderInner routeProvider, EventsAudit auditManager,
                       ITSOAlertsEngine ttlProvider, ITSOTimeUtil timerUtil, IUserStateManagerModule userStateManager,
                       ITSOAlarmManager alarmsManager, ILocationProvider locationProvider, ITSOLogger logger,
                       ISdkDefaultPrefs sdkDefaultPrefs) {
    // Trigger data is loaded from persistence before the alerts engine receives this listener, so
    // the records already exist when TTL callbacks start arriving.
    EventsManager.logger = logger;
    this.ttlProvider = ttlProvider;
    this.routeProvider = routeProvider;
    this.eventsPersistence = eventsPersistence;
    this.auditManager = auditManager;
    this.userStateManager = userStateManager;
    this.alarmManager = alarmsManager;
    this.timerUtil = timerUtil;
    this.locationProvider = locationProvider;
    this.sdkDefaultPrefs = sdkDefaultPrefs;
    listeners = new HashSet<>();

    alertsData = new EventsAlertsData();

    // Only trigger records are restored from persistence; the event queue itself starts empty and
    // is filled through pushChanges.
    events = new EventsPriorityQueue<>();
    alertsData.loadFromPersistence();
    this.ttlProvider.initAlertsProvider(this);
    // Registers for preference changes, which reach onChange.
    sdkDefaultPrefs.registerForChange(this);
  }


  /*
   * ***********************************************************************************************************
   * Public calls
   * ************************
   * ***********************************************************************************************************
   */

  public List<ITSOEvent> getEvents(EnumSet<TSOEventType> eventTypes) {
    // Walks composite events in queue order and flattens their inner events, keeping those whose
    // type is requested and whose end (arrival plus duration) is not before now. For example, an
    // event arriving at 10:00 lasting 30 minutes is still returned at 10:30 but not at 10:31.
    List<ITSOEvent> currentEvents = new ArrayList<>();
    for (TSOCompositeEvent cev : events.getAllEventsSorted()) {
      for (ITSOEvent event : cev.getEvents()) {
        // check event type
        if (eventTypes.contains(event.getEventType())) {
          // Current time is read per matching event, so a long scan compares later events against
          // a slightly later now.
          long now = timerUtil.getCurrentTimeMillis();
          if (event.getArrivalTime() + event.getDuration() >= now) {
            currentEvents.add(event);
          }
        }
      }
    }
    logger.d(TAG, "getCurrentEvents was called, returning " + currentEvents.size() + " events");
    return currentEvents;
  }

  /**
   * Single-type form of the set-based lookup, with the same end-not-before-now filter.
   */
  public List<ITSOEvent> getEvents(TSOEventType eventType) {
    return getEvents(EnumSet.of(eventType));
  }

  /**
   * Gathers current events type by type, then keeps those overlapping the window: an event is
   * dropped when it ended before startTime or arrives after endTime. With a 12:00 to 14:00 window,
   * an event from 11:00 to 12:00 is kept because its end equals startTime, and one arriving at
   * 14:01 is dropped. Since each per-type lookup already drops events that ended before now, a
   * window lying fully in the past returns nothing, and a type listed twice adds its events twice.
   */
  public List<ITSOEvent> getEvents(List<TSOEventType> eventTypes, long startTime, long endTime) {

    List<ITSOEvent> eventsToKeep = new ArrayList<>();
    for (TSOEventType type : eventTypes) {
      List<ITSOEvent> typedEvents = this.getEvents(type);
      eventsToKeep.addAll(typedEvents);
    }
    List<ITSOEvent> ret = new ArrayList<>();
    for (ITSOEvent event : eventsToKeep) {

      if (event.getArrivalTime() + event.getDuration() < startTime) {
        continue;
      }
      if (event.getArrivalTime() > endTime) {
        continue;
      }
      ret.add(event);
    }
    return ret;
  }

  /**
   * Dispatches one change to add, update or remove and returns that operation's result; an ignored
   * event or an unrecognized mode returns false.
   */
  public boolean pushChanges(ITSOEvent event, TSOEventChangeType operationMode) {

    boolean result = false;
    logger.d(TAG, "pushChanges event:" + event.getEventId() + " type: " + operationMode);
    String buildEventChangeLog = "PushChanges was called for event, operation: " + operationMode + " " +
        (event != null ? EventsUtils.getEventDescriptionStr(event) : "");
    logger.d(TAG, buildEventChangeLog);
    // Calendar events that EventsUtils.isLongEvent classifies as long are ignored for every mode,
    // so a DELETE for such an event returns false as well.
    if (event.getEventType().equals(TSOEventType.CALENDAR) && EventsUtils.isLongEvent(event)) {
      logger.d(TAG, "pushChanges event. ignoring long event with duration: " + event.getDuration()
          + " allDay?: " + event.isAllDayEvent());
    } else {
      switch (operationMode) {
      case ADD:
        result = this.addToQueue(event);
        break;
      case UPDATE:
        result = this.updateQueue(event);
        break;
      case DELETE:
        // Removes only the instance of this event's type from the composite event; its alarms stay
        // registered while other instances remain under the same ID.
        result = this.removeFromQueue(event.getEventId(), event.getEventType());
        break;
      default:
        break;
      }
    }
    return result;
  }

  /*
   * ***********************************************************************************************************
   * Event Actions api
   * ************************
   * ***********************************************************************************************************
   */


  /**
   * Attach event to event trigger data. This way we could determine the event action type for specific event
   * 
   * @param eventId
   * @param eventActionType
   */
  public void setEventAction(String eventId, EventActionType eventActionType) {
    // Has effect only for an event whose trigger record already exists; setting TRIGGERED also
    // stamps the current time, which makes wasEventTriggered true for it.
    alertsData.setEventTriggerData(eventId, eventActionType);
  }

  /**
   * Get events list by its eventType and eventActionType
   * 
   * @param eventType
   * @param eventActionType
   * @return
   */
  public List<ITSOEvent> getEventsByEventAction(TSOEventType eventType, EventActionType eventActionType) {

    // Iterates the trigger records rather than the queue, so an event with no record is never
    // returned and a record whose event has left the queue contributes nothing. For each record
    // with the requested action, every inner event of the requested type in that composite event
    // is added.
    List<ITSOEvent> retEvents = new ArrayList<>();

    for (Map.Entry<String, EventTriggerData> entry : alertsData.eventIdToEventTriggerData.entrySet()) {
      if (entry.getValue() != null) {
        EventActionType entryEventActionType = entry.getValue().getEventActionType();
        if (entryEventActionType != null && entryEventActionType.equals(eventActionType)) {
          String id = entry.getKey();
          TSOCompositeEvent compositeEvent = events.getEventById(id);
          if (compositeEvent != null) {
            for (ITSOEvent event : compositeEvent.getEvents()) {
              if (event.getEventType().equals(eventType)) {
                retEvents.add(event);
              }
            }
          }
        }
      } else {
        // A record with a null value is logged and skipped.
        logger.e(TAG, "eventId= " + entry.getKey() + " is mapped to null EventTriggerData");
      }
    }

    return retEvents;
  }

  /**
   * The alert's event can be null when the alert is no longer mapped; auditPreferredMotForTTL
   * skips the MOT audit in that case on its own.
   */
  private void auditUpdateTTL(TSOAlertUpdatedResult alertUpdatedResult) {
    TSOAlert alert = alertUpdatedResult.getAlert();
    if (alert != null) {
      ITSOEvent event = alertsData.getEventByAlertId(alert.getId());
      TSOEventAuditObj auditObj =
          TSOEventAuditObjectFactory.getTSOEventAlertAuditObj(event, alert.getId(), alertUpdatedResult.getNextAlertTime(),
              alertUpdatedResult.getResultCode());
      this.auditManager.sendEventAudit(auditObj);

      auditPreferredMotForTTL(event, alertUpdatedResult);
    }
  }


  /*
   * ***********************************************************************************************************
   * Private calls
   * ************************
   * ***********************************************************************************************************
   */

  /**
   * If there's already a composite event for the given {@link ITSOEvent#getEventId()} the new event will be added to
   * the existing composite event
   * (only if eventType is not a duplicate), otherwise a new composite event will be created containing the given {@link
   * ITSOEvent}.
   *
   * @param event the event to add
   * @return true if the operation succeeded, false otherwise
   */
  private boolean addToQueue(ITSOEvent event) {
    // Only a brand-new composite event gets alarm registrations; an event merged into an existing
    // composite event reuses the registrations made for the first one.
    boolean operationSucceeded = false;

    TSOCompositeEvent compositeEvent = this.events.getEventById(event.getEventId());

    if (compositeEvent != null) {
      // canAddEvent decides whether the event counts as a duplicate of what the composite event
      // already holds; a duplicate makes the add return false.
      if (!compositeEvent.canAddEvent(event)) {
        logger.d(TAG, "trying to add an existing event, ignoring");
        operationSucceeded = false;
      } else {
        logger.d(TAG, "addToQueue eventId:" + event.getEventId() + " adding to currentEvent: " + compositeEvent);
        operationSucceeded = compositeEvent.add(event);
      }
    } else {
      logger.d(TAG, "Adding new event: " + event);
      compositeEvent = new TSOCompositeEvent(event);
      // The new composite event is queued before registering alarms, because the start and end
      // unregister paths later look it up in the queue.
      this.events.add(compositeEvent);
      operationSucceeded = true;

      // Added non existing event:
      // Register to TTL provider
      // Add event to the queue of eventId to register to alarm of leaving time.
      this.registerAlarms(event);
    }
    return operationSucceeded;
  }

  private void registerAlarms(ITSOEvent event) {
    // The reminder lead time is read from preferences on each registration, so later events use
    // the value current at the time they are added.
    long defaultReminderBeforeTTL = sdkDefaultPrefs.getLong("TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL");

    // The trigger record is created first so that setEventTriggerData finds it when any of the
    // alarms below fires; an existing record, such as one loaded from persistence, is kept.
    alertsData.initTriggerTime(event);

    // Four independent registrations follow; each one checks its own disable flags and timing, so
    // an event can end up with any subset of them.
    this.registerForTtl(event, defaultReminderBeforeTTL);
    this.registerGeneralAlarm(event);
    this.registerEventStart(event);
    this.registerEventEnd(event);
  }

  /**
   * removes an event of the given type from the events collection.
   * When no instances are left for the event ID, all its alerts are unregistered and the event is deleted.
   *
   * @param eventId the ID of the event to remove
   * @return true if the operation succeeded, false otherwise
   */
  private boolean removeFromQueue(String eventId, TSOEventType eventType) {
    // Returns false only when no composite event exists for the ID; removing a type that the
    // composite event does not hold still returns true.
    logger.d(TAG, "removeFromQueue event:" + eventId + " eventType: " + eventType);
    boolean operationSucceeded = false;

    TSOCompositeEvent compositeEvent = this.events.getEventById(eventId);
    if (compositeEvent == null) {
      logger.d(TAG, "trying to delete an non existing event, ignoring");
      operationSucceeded = false;
    } else {
      // The composite event decides which instance matches the given ID and type.
      compositeEvent.remove(eventId, eventType);
      logger.d(TAG, "Removed event of type: " + eventType + " from event ID: " + eventId);
      if (compositeEvent.isEmpty()) {
        logger.d(TAG, "Deleting Event and Unregistering all alerts : All instances were removed for event ID: "
            + eventId);
        // Alerts are unregistered before the event leaves the queue, because the start and end
        // unregister steps look the composite event up there to read its flags; the reverse order
        // would leave those alarms registered.
        this.unregisterAlerts(eventId);
        this.events.remove(eventId);
      }
      operationSucceeded = true;
    }

    return operationSucceeded;
  }

  /**
   * Cancels the TTL alert, the general alarm and the start and end alarms, then deletes the
   * trigger record in memory and in persistence. It must run while the composite event is still
   * queued.
   */
  private void unregisterAlerts(String eventId) {
    this.unregisterTtl(eventId);
    this.unregisterGeneralAlarm(eventId);
    this.unregisterStartEventAlarm(eventId);
    this.unregisterEndEventAlarm(eventId);
    this.alertsData.removeTriggeredInfo(eventId);

  }

  /**
   * The general alarm was registered with the bare event ID, so cancelling by that ID matches it.
   */
  private void unregisterGeneralAlarm(String eventId) {
    logger.d(TAG, "Unregister General alarm for event: " + eventId);
    alarmManager.cancelAlarm(this, eventId);
  }

  /**
   * Cancels only when the composite event says a start alarm was requested, mirroring the check
   * made at registration.
   */
  private void unregisterStartEventAlarm(String eventId) {
    TSOCompositeEvent currentEvent = this.events.getEventById(eventId);
    if (currentEvent != null && currentEvent.isAlertOnEventStart()) {
      logger.d(TAG, "Unregister start event alarm for event: " + eventId);
      alarmManager.cancelAlarm(this, eventId + EVENT_START_ALARM_POSTFIX);
    }
  }

  private void unregisterEndEventAlarm(String eventId) {
    TSOCompositeEvent currentEvent = this.events.getEventById(eventId);
    if (currentEvent != null && currentEvent.isAlertOnEventEnd()) {
      logger.d(TAG, "Unregister end event alarm for event: " + eventId);
      alarmManager.cancelAlarm(this, eventId + EVENT_END_ALARM_POSTFIX);
    }
  }

  /**
   * searches for an event already in the queue that has the same ID as the given event.<br>.
   * If such event exists it will be updated with, or replaced by, the given event.
   *
   * @param event the updated event (with the same event ID as the old event)
   * @return true if the operation succeeded, false otherwise
   */
  private boolean updateQueue(ITSOEvent event) {
    // Returns false when nothing is queued under the event's ID, so an update never creates a new
    // event.
    boolean operationSucceeded;

    String eventId = event.getEventId();

    // test if such event exists (identified by the event ID)
    TSOCompositeEvent compositeEvent = this.events.getEventById(eventId);
    if (compositeEvent == null) {
      logger.d(TAG, "trying to update an non existing event, ignoring");
      operationSucceeded = false;
    } else {
      logger.d(TAG, "updateQueue event:" + eventId + " currentEvent contains:: " + compositeEvent.getEvents().size());
      // A mergeable update goes through addToQueue's existing-event branch, so no alarms are
      // re-registered. Otherwise the whole composite event is replaced: its alerts and trigger
      // record are dropped and the add registers fresh ones from the new event's times, with a new
      // trigger record whose trigger time is 0, so the event can be triggered again.
      if (compositeEvent.canAddEvent(event)) {
        // the new event is due to existing event update
        operationSucceeded = this.addToQueue(event);
        logger.d(TAG, "Updating event: " + event.getEventId() + "succeeded = " + operationSucceeded);
      } else {
        // replace the existing composite event with a new one built from the given event
        logger.d(TAG, "updateQueue event:" + eventId + " removing composite event and creating a new one");
        // Unregistering first, while the old composite event is still in the queue, lets the start
        // and end alarms be found and cancelled.
        this.unregisterAlerts(eventId);
        this.events.remove(eventId);
        operationSucceeded = this.addToQueue(event);
      }
    }

    return operationSucceeded;
  }

  private void registerForTtl(ITSOEvent event, long defaultReminderBeforeTTL) {
    // Registers no alert when TTL alerts are disabled or the arrival time has already passed; an
    // arrival exactly equal to now still registers.
    long now = timerUtil.getCurrentTimeMillis();
    if (event.isDisableTTLAlerts() || now > event.getArrivalTime()) {
      logger.d(TAG, "No registration to TTL, event is finished or disabled alerts");
    } else {
      TSOPlace eventLocation = event.getLocation();
      long eventArriveTime = event.getArrivalTime();

      // An event without its own preferred transport falls back to the default from preferences;
      // the audit later reports which of the two applied.
      TransportType preferredTransportationType =
          event.getPreferredTransportType() != null ? event.getPreferredTransportType() :
              RouteUtils.getDefaultPreferredMot(sdkDefaultPrefs);

      try {
        TSOAlert alert =
            new TSOAlert.TSOAlertBuilder(eventLocation, eventArriveTime).setReminderBeforeTTL(defaultReminderBeforeTTL)
                .setPreferredTransportType(preferredTransportationType).build();
        this.ttlProvider.addAlert(alert);
        // The alert is mapped both ways: callbacks carry an alert ID and need the event, while
        // unregistering starts from the event ID.
        this.alertsData.addTtlAlert(event, alert);
        logger.d(TAG, "Registered TTL for event:" + event.getEventId() + " arrive time: " + eventArriveTime);
      } catch (AlertBuildException | IllegalNumberException e) {
        // On a build failure nothing is added to the engine or to the maps, so
        // isPendingTtlAlertForEvent reports false for this event.
        logger.w(TAG, "error in registerForTtl", e);
      }
    }

  }

  private void registerGeneralAlarm(ITSOEvent event) {

    // Skips registration once now reaches the event end time; until then an alarm is always set,
    // even when the reminder time itself has passed.
    long now = timerUtil.getCurrentTimeMillis();

    if (event.isDisableGeneralReminderAlerts() || now >= event.getEndTime()) {
      logger.d(TAG, "No registration to General alarm, event is finished or disabled alerts");
    } else {
      long delay = calcGeneralAlarmDelay(event);
      // The event ID doubles as the alarm ID, which handleOnAlarm uses to find the event.
      alarmManager.setExactAlarm(this, ALARM_ACTION, event.getEventId(), null, delay);
      logger.d(TAG, "Added General Alarm for event: " + event.getEventId() + "delay: " + delay);
    }
  }


  private void registerEventStart(ITSOEvent event) {

    // Skips null events, events not asking for a start alert, and events whose arrival is now or
    // already past.
    long now = timerUtil.getCurrentTimeMillis();
    if (event == null || !event.isAlertOnEventStart() || now >= event.getArrivalTime()) {
      return;
    }

    // For an arrival ten minutes away the delay is 600000 ms.
    long delay = event.getArrivalTime() - now;

    if (delay > 0) {
      alarmManager.setExactAlarm(this, EVENT_START_ALARM_ACTION, event.getEventId() + EVENT_START_ALARM_POSTFIX, null,
          delay);
      logger.d(TAG, "Added start event Alarm for event: " + event.getEventId() + "delay: " + delay);
    }
  }

  private void registerEventEnd(ITSOEvent event) {
    // Unlike the start alarm, no time check is made up front; the delay check below drops events
    // that have already ended.
    if (event == null || !event.isAlertOnEventEnd()) {
      return;
    }

    long now = timerUtil.getCurrentTimeMillis();
    // For an end time one hour away the delay is 3600000 ms; an end already reached gives zero or
    // less and no alarm.
    long delay = event.getEndTime() - now;
    if (delay > 0) {
      alarmManager.setExactAlarm(this, EVENT_END_ALARM_ACTION, event.getEventId() + EVENT_END_ALARM_POSTFIX, null, delay);
      logger.d(TAG, "Added end event Alarm for event: " + event.getEventId() + "delay: " + delay);
    }
  }


  /**
   * Treats the general alarm time as a lead before arrival. With arrival 60 minutes away and a
   * 15-minute lead, the delay is 2700000 ms; with a 70-minute lead the raw delay is -600000 ms and
   * is raised to MIN_DELAY.
   */
  private long calcGeneralAlarmDelay(ITSOEvent event) {
    long delay =
        event.getArrivalTime() - event.getGeneralAlarmTime() - timerUtil.getCurrentTimeMillis();
    return delay >= MIN_DELAY ? delay : MIN_DELAY;
  }

  private void unregisterTtl(String eventId) {
    // Does nothing when no TTL alert is mapped for the event; otherwise removes it from the engine
    // and then drops both mappings and its last TTL result.
    TSOAlert alertToRemove = this.alertsData.getAlertByEventId(eventId);
    if (alertToRemove != null) {
      this.ttlProvider.removeAlert(alertToRemove.getId());
      this.alertsData.removeByAlertId(alertToRemove.getId());
      logger.d(TAG, "unregister TTL: " + eventId);
    }
  }


  /*
   * ***********************************************************************************************************
   * alerts
   * ***********************************************************************************************************
   */

  @Override
  public void onAlertTriggered(TSOAlertTriggeredResult alertTriggeredResult) {

    // The event found here is the one stored by addTtlAlert when the alert was registered.
    ITSOEvent event = this.alertsData.getEventByAlertId(alertTriggeredResult.getAlert().getId());

    if (event != null) {
      MotType userCurrentCurrentMOT = getCurrentMot();
      logger.d(TAG, "TTL Triggered for event: " + event.getEventId() + " current mot is " + userCurrentCurrentMOT);
      // The TTL alert is passed on only when the current MOT is not CAR (an unknown MOT passes)
      // and no reminder has stamped the event yet; otherwise it is dropped.
      if (userCurrentCurrentMOT != MotType.CAR && !alertsData.wasEventTriggered(event.getEventId())) {
        triggerAlert(event, TriggeredEventType.TTL_FOR_EVENT, alertTriggeredResult.getRouteData());
      } else {
        logger.d(TAG,
            "TTL Alert triggered BUT either General alert was already sent or MOT is car - ignoring this alert alertId: "
                + alertTriggeredResult.getAlert().getId());
      }
    } else {
      logger.e(TAG, "TTL Alert triggered on an unknown event, alertId: " + alertTriggeredResult.getAlert().getId());
    }
  }

  /**
   * audit the preferred MOT (either explicit or default one) and whether it is explicitely set for the event or not
   * 
   * @param event
   * @param alertToTtl
   */
  private void auditPreferredMotForTTL(ITSOEvent event, TSOAlertUpdatedResult alertToTtl) {
    // Records the route's preferred transport, whether the event set its own preference (a
    // non-null value) or fell back to the default, and the route details of this TTL update.
    TtlRouteData routeData = alertToTtl.getRouteData();
    if (routeData != null && event != null) {
      TSOEventMotAndTtlAuditObj obj =
          new TSOEventMotAndTtlAuditObj(event.getArrivalTime(), routeData.getPreferredTransportType(),
              event.getPreferredTransportType() != null, alertToTtl.getTriggeredTime(), routeData.getMainMotType(),
              routeData.getRouteOrigin(), routeData.getRouteDestination(), routeData, event.getLocation());
      this.auditManager.sendMotAndTtlAudit(obj);
    }
  }

  /**
   * Listeners always receive the resolved event; the bookkeeping below applies only to the two
   * reminder kinds, while start and end alerts just notify.
   */
  private void triggerAlert(ITSOEvent event, TriggeredEventType alertType, IRouteData routeData) {
    ITSOEvent outgoingEvent = getActualEvent(event);

    if (outgoingEvent != null) {
      logger.d(TAG, "Sending Alert Message for event: " + outgoingEvent.getEventId() + " of type: " + outgoingEvent.getEventType());
      for (IEventUpdateListener listener : this.listeners) {
        listener.onTriggeredEvent(outgoingEvent, alertType, routeData);
      }

      // Stamping TRIGGERED sets the trigger time and persists it, which makes wasEventTriggered
      // true so the competing reminder path is skipped; the pending competitor is then also
      // cancelled.
      if (alertType == TriggeredEventType.GENERAL_REMINDER || alertType == TriggeredEventType.TTL_FOR_EVENT) {
        this.alertsData.setEventTriggerData(event.getEventId(),
            EventActionType.TRIGGERED);

        cancelPendingAlerts(event.getEventId(), alertType);
      }
    }
  }

  private ITSOEvent getActualEvent(ITSOEvent event) {
    // Picks which event listeners receive: a non-composite event passes through unchanged, and a
    // composite event holding one instance yields its reference event.
    ITSOEvent outgoingEvent = null;
    if (event instanceof TSOCompositeEvent) {
      TSOCompositeEvent compEvent = (TSOCompositeEvent) event;
      List<ITSOEvent> fusedEvents = compEvent.getEvents();
      // With several fused instances the first one of type BE is chosen; when none is of that type
      // the result is null and triggerAlert notifies nobody and records nothing.
      if (fusedEvents.size() == 1) {
        outgoingEvent = compEvent.getRefEvent();
      } else {
        for (ITSOEvent fusedEvent : fusedEvents) {
          if (fusedEvent.getEventType().equals(TSOEventType.BE)) {
            outgoingEvent = fusedEvent;
            break;
          }
        }
        if (outgoingEvent == null) {
          logger.e(TAG, "We couldn't find an appropriate event for this alert - NOT TRIGGERED!");
        }
      }
    } else {
      outgoingEvent = event;
    }
    return outgoingEvent;
  }

  /**
   * Whichever reminder fires first cancels the other: a TTL alert cancels the general alarm, and a
   * general reminder cancels the TTL alert.
   */
  private void cancelPendingAlerts(String eventId, TriggeredEventType alertType) {
    switch (alertType) {
    case TTL_FOR_EVENT:
      logger.d(TAG, "TTL Alert jumped - CANCEL the general alarm for event: " + eventId);
      this.unregisterGeneralAlarm(eventId);
      break;

    case GENERAL_REMINDER:
      logger.d(TAG, "General alarm jumped - CANCEL the TTL for event: " + eventId);
      this.unregisterTtl(eventId);
      break;

    default:
      logger.e(TAG, "Received RouteData of unsupported type - didn't cancel other alerts");
      break;
    }
  }

  /**
   * Audits first, while the alert-to-event mapping is still intact, then stores the result as the
   * latest TTL for this alert ID, which getLastKnownTTLForEvent returns.
   */
  @Override
  public void onAlertUpdated(TSOAlertUpdatedResult alertUpdatedResult) {
    this.auditUpdateTTL(alertUpdatedResult);
    this.alertsData.updateTtl(alertUpdatedResult.getAlert().getId(), alertUpdatedResult);
    logger.d(TAG, "Updated TTL alert: " + alertUpdatedResult.getAlert().getId());
  }

  /*
   * ***********************************************************************************************************
   * alerts end
   * ***********************************************************************************************************
   */



  public void registerListener(IEventUpdateListener listener) {
    // Listeners are only ever added through this method; each one receives every triggered event
    // of this manager.
    this.listeners.add(listener);
  }


  /**
   * The alarm callback only submits a task, so the route lookups in handleOnAlarm do not run on
   * the alarm manager's thread.
   */
  @Override
  public void onAlarm(final String action, final String id, final String data) {
    // Any exception from the handler is logged and swallowed, so one failing alarm does not stop
    // the task.
    SDKUtils.submit(new Runnable() {
      @Override
      public void run() {
        try {
          handleOnAlarm(action, id, data);
        } catch (Exception e) {
          logger.e(TAG, "Exception:", e);
        }
      }
    });
  }

  private void handleOnAlarm(String action, String id, String data) {
    // For the general alarm the alarm ID is the event ID itself.
    if (action != null && action.equals(ALARM_ACTION)) {

      logger.d(TAG, "General alert is triggered for event id: " + id);

      ITSOEvent event = events.getEventById(id);
      EtaRouteData alternateRouteData = null;
      if (event != null) {
        // Skipped when a TTL alert has already stamped the trigger time, so at most one reminder
        // of the two kinds is delivered per trigger record.
        if (!this.alertsData.wasEventTriggered(event.getEventId())) {
          TransportType preferredTransportType =
              event.getPreferredTransportType() != null ? event.getPreferredTransportType() : RouteUtils
                  .getDefaultPreferredMot(sdkDefaultPrefs);
          // The ETA is computed toward the event location with the event's own transport
          // preference or else the default from preferences.
          ResultData<EtaRouteData> response = calcEtaData(event.getLocation().getCoordinate(), preferredTransportType);
          // When no ETA can be computed the reminder is still sent, with null route data.
          alternateRouteData = response != null ? response.getData() : null;
          triggerAlert(event, TriggeredEventType.GENERAL_REMINDER, alternateRouteData);
        } else {
          logger.d(TAG, "TTL alert was already sent - ignoring this alert");
        }
      } else {
        logger.e(TAG, "General alert for unknown alertId: " + id);
      }

    }

    // Start and end alarm IDs carry a postfix; for example "abc#Start" yields event ID "abc" after
    // cutting at the first '#'.
    if (EVENT_START_ALARM_ACTION.equals(action) || EVENT_END_ALARM_ACTION.equals(action)) {
      int endIndex = id.indexOf("#");
      String eventId = id.substring(0, endIndex);

      logger.d(TAG, "event start/end alert is triggered for id: " + id);

      ITSOEvent event = events.getEventById(eventId);
      if (event != null) {
        if (EVENT_START_ALARM_ACTION.equals(action)) {
          triggerAlert(event, TriggeredEventType.START_EVENT, null);
        } else if (EVENT_END_ALARM_ACTION.equals(action)) {
          triggerAlert(event, TriggeredEventType.END_EVENT, null);
        }
      } else {
        logger.w(TAG, "event start alert for unknown alertId: " + id);
      }
    }

  }

  /**
   * Returns null when the current location cannot be obtained, the MOT recommendation fails, or at
   * any other failed step; otherwise returns the route provider's ETA result.
   */
  public ResultData<EtaRouteData> calcEtaData(TSOCoordinate to, TransportType preferredTransportType) {

    ResultData<TSOPosition> locationResult = locationProvider
        .getCurrentLocation(new LocationQualityInfo(RouteProviderInnerImpl.USER_LOCATION_ACCURACY,
            RouteProviderInnerImpl.USER_LOCATION_MAX_AGE));

    // Location must come back with SUCCESS and non-null data before any route work starts.
    if (locationResult != null && locationResult.getResultCode().equals(ResultCode.SUCCESS)
        && locationResult.getData() != null) {
      TSOPosition currentLocation = locationResult.getData();

      UserState currentState = this.userStateManager.currentState();
      // Missing user state or MOT data leaves the current MOT null, which is passed on to the
      // route provider as is.
      UserStateData<MotType> userCurrentMotData = currentState != null ? currentState.getMot(): null;
      MotType userCurrentCurrentMOT = userCurrentMotData == null ? null : userCurrentMotData.getData();
      if (currentLocation != null) {
        ResultData<MotType> recommendedMOTData =
            getRecommendedMot(currentLocation.getCoordinate(), to, timerUtil.getCurrentTimeMillis(),
                userCurrentCurrentMOT, preferredTransportType);

        // try to calculate the ETA for event only in case the mot recommendation succeeded
        if (recommendedMOTData != null && recommendedMOTData.isSuccess()) {
          return getETA(currentLocation.getCoordinate(), to, timerUtil.getCurrentTimeMillis(), userCurrentCurrentMOT,
              recommendedMOTData.getData(), preferredTransportType);
        }
      }

    }
    return null;
  }

  /**
   * MOT recommendation according to current location, destination,time,userMot, event preferred MOT.
   */
  private ResultData<MotType> getRecommendedMot(TSOCoordinate currentLocation, TSOCoordinate to, long time,
                                                MotType currentUserMOT, TransportType eventPreferredMot) {
    // Asks for an ETA-type recommendation that takes the event's preferred transport into account.
    ResultData<MotRecommenderData> result = null;
    // taking into account event's preferred MOT in recommendations
    result = routeProvider.getMotRecommendationForETA(currentLocation, to, timerUtil.getCurrentTimeMillis(),
        eventPreferredMot, currentUserMOT);

    // Repackages the recommender result as a MotType result, keeping its code and message; a null
    // payload becomes a null MOT, and a null result stays null.
    ResultData<MotType> resultData =
        result == null ? null : new ResultData<>(result.getResultCode(), result.getMessage(), result.getData() != null ?
            result.getData().getMotType() : null);

    return resultData;
  }

  /**
   * Thin wrapper over the route provider that adds this class's file name as the caller tag.
   */
  public ResultData<EtaRouteData> getETA(TSOCoordinate from, TSOCoordinate destinationCoordinate, long timestamp,
                                         MotType recentDriveType, MotType recommendedMOTType,
                                         TransportType preferredTransportType) {

    return routeProvider.getETA(from, destinationCoordinate, timestamp, recentDriveType, recommendedMOTType,
        preferredTransportType, "EventsManager.java");
  }

  /**
   * Returns null when no TTL alert is mapped for the event or when the engine has not yet reported
   * an update for it.
   */
  public TSOAlertUpdatedResult getLastKnownTTLForEvent(String eventId) {
    TSOAlertUpdatedResult ret = null;
    TSOAlert alert = this.alertsData.getAlertByEventId(eventId);
    if (alert != null) {
      String alertId = alert.getId();
      ret = this.alertsData.getLastTTLForAlert(alertId);
    }
    return ret;
  }

  /**
   * Null when no TTL alert is currently registered for the event.
   */
  public String getLastKnownTTLAlertId(String eventId) {
    TSOAlert alert = this.alertsData.getAlertByEventId(eventId);
    if (alert != null) {
      return alert.getId();
    }

    return null;
  }

  /**
   * Computes a fresh TTL for the event's arrival time from the caller-supplied location; returns
   * null when the event is not queued, the location or its coordinate is missing, or the
   * recommendation fails.
   */
  public ResultData<TtlRouteData> getCurrentTTLForEvent(String eventId, TSOPosition currentLocation) {
    logger.d(TAG, "got 'getCurrentTTLForEvent' request with event id: " + eventId);

    ITSOEvent event = this.events.getEventById(eventId);
    ResultData<TtlRouteData> routeData = null;

    if (event != null && currentLocation != null) {

      TSOCoordinate currentLocationCoordinate = currentLocation.getCoordinate();
      if (currentLocationCoordinate != null) {
        long arrivalTime = event.getArrivalTime();
        TSOCoordinate eventLocation = event.getLocation().getCoordinate();

        // get current user MOT
        UserState currentState = this.userStateManager.currentState();
        UserStateData<MotType> userCurrentMotData = currentState == null ? null : currentState.getMot();
        MotType userCurrentMOT = userCurrentMotData == null ? null : userCurrentMotData.getData();

        // the preferred transport type associated with this event - can be null.
        TransportType eventPreferredTransportType = event.getPreferredTransportType();

        ResultData<MotRecommenderData> motRecommendation =
            routeProvider.getMotRecommendationForTTL(currentLocationCoordinate, eventLocation, arrivalTime,
                eventPreferredTransportType, userCurrentMOT);

        // Only a successful recommendation leads to a TTL request, using the recommended MOT
        // together with the event's own preference.
        if (motRecommendation.isSuccess()) {
          // get TTL with preferred/recommended transport type.
          routeData = routeProvider.getTTL(currentLocationCoordinate, eventLocation, arrivalTime, userCurrentMOT,
              motRecommendation.getData().getMotType(),
              eventPreferredTransportType, "EventsManager.java");
        }

      }
    }

    return routeData;
  }

  /**
   * Null when there is no user state or the state carries no MOT data.
   */
  private MotType getCurrentMot() {

    MotType currentMot = null;

    UserState currentState = this.userStateManager.currentState();
    if (currentState != null) {
      UserStateData<MotType> userCurrentMotData = currentState.getMot();
      currentMot = userCurrentMotData == null ? null : userCurrentMotData.getData();
    }
    return currentMot;
  }

  /**
   * Same flow as getCurrentTTLForEvent but asks for an ETA, using the current time rather than the
   * event's arrival time.
   */
  public ResultData<EtaRouteData> getCurrentETAForEvent(String eventId, TSOPosition currentLocation) {
    logger.d(TAG, "got 'getCurrentETAForEvent' request with event id: " + eventId);

    ITSOEvent event = this.events.getEventById(eventId);
    ResultData<EtaRouteData> eta = null;

    if (event != null && currentLocation != null) {

      TSOCoordinate currentLoc = currentLocation.getCoordinate();
      if (currentLoc != null) {
        // The current time stands for the time of the supplied location.
        long timeOfLocation = timerUtil.getCurrentTimeMillis();
        TSOCoordinate eventLocation = event.getLocation().getCoordinate();

        // get current user MOT
        UserState currentState = this.userStateManager.currentState();
        UserStateData<MotType> userCurrentMotData = currentState == null ? null : currentState.getMot();
        MotType userCurrentMOT = userCurrentMotData == null ? null : userCurrentMotData.getData();

        // the preferred transport type associated with this event - can be null.
        TransportType eventPreferredTransportType = event.getPreferredTransportType();

        ResultData<MotRecommenderData> motRecommendation =
            routeProvider.getMotRecommendationForETA(currentLoc, eventLocation, timeOfLocation,
                eventPreferredTransportType, userCurrentMOT);

        if (motRecommendation.isSuccess()) {
          // get ETA with preferred/recommended transport type.
          eta = routeProvider.getETA(currentLoc, eventLocation, timeOfLocation, userCurrentMOT,
              motRecommendation.getData().getMotType(),
              eventPreferredTransportType, "EventsManager.java");
        }

      }
    }

    return eta;
  }

  /**
   * True while a TTL alert is registered: false before registration, after a general reminder
   * cancelled it, when it was skipped because arrival had already passed, or when building the
   * alert failed.
   */
  public boolean isPendingTtlAlertForEvent(String eventId) {
    TSOAlert alert = this.alertsData.getAlertByEventId(eventId);
    return alert != null;
  }

  /**
   * Membership is by event ID in the composite queue, regardless of how many instances the
   * composite event holds.
   */
  public boolean contains(String eventId) {
    return this.events.contains(eventId);
  }

  /**
   * Lists every event ID with a non-zero trigger time, whether or not the event is still queued.
   */
  public Collection<String> getTriggeredEventIds() {
    Collection<String> result = new ArrayList<>();
    Map<String, EventTriggerData> eventIdToEventTriggerDataCopy = alertsData.eventIdToEventTriggerData;
    if (eventIdToEventTriggerDataCopy != null) {
      for (Map.Entry<String, EventTriggerData> entry : eventIdToEventTriggerDataCopy.entrySet()) {
        // An entry counts only with a non-empty key and a record whose trigger time is non-zero.
        if (entry != null && entry.getKey() != null && !entry.getKey().toString().isEmpty() && entry.getValue() != null && entry.getValue().getTriggerTime() != 0L) {
          result.add(entry.getKey().toString());
        }
      }
    }
    return result;
  }

  /**
   * Separates null and empty IDs and unknown IDs by result code; a known but untriggered event
   * returns SUCCESS with trigger time 0.
   */
  public ResultData<Long> getTriggeredTimeForEvent(String eventId) {
    Long eventTriggeredTime = null;
    ResultCode resultCode = ResultCode.SUCCESS;

    if (eventId != null) {
      if (!eventId.isEmpty()) {
        EventTriggerData eventTriggerData = alertsData.getEventTriggerData(eventId);
        if (eventTriggerData != null) {
          eventTriggeredTime = eventTriggerData.getTriggerTime();
        } else {
          resultCode = ResultCode.ERROR_EVENT_ID_NOT_FOUND;
        }
      } else {
        resultCode = ResultCode.ERROR_EVENT_ID_EMPTY;
      }
    } else {
      resultCode = ResultCode.ERROR_EVENT_ID_NULL;
    }

    return new ResultData<>(resultCode, eventTriggeredTime);
  }

  /**
   * Null for a null ID, an unknown ID, or a record whose action was never set.
   */
  public EventActionType getTriggeredEventActionType(String eventId) {
    EventActionType eventActionType = null;

    if (eventId != null) {
      EventTriggerData eventTriggerData = alertsData.getEventTriggerData(eventId);
      if (eventTriggerData != null) {
        eventActionType = eventTriggerData.getEventActionType();
      }
    }

    return eventActionType;
  }

  /**
   * Returns SUCCESS even when no record exists for the ID, in which case nothing changes; a found
   * record is changed in memory only and nothing is written to persistence here.
   */
  public ResultCode setTriggerTime(String eventId, long triggeredTime) {
    ResultCode resultCode = ResultCode.SUCCESS;
    if (eventId != null) {
      if (!eventId.isEmpty()) {
        EventTriggerData eventTriggerData = alertsData.getEventTriggerData(eventId);
        if (eventTriggerData != null) {
          eventTriggerData.setTriggerTime(triggeredTime);
        }
      } else {
        resultCode = ResultCode.ERROR_EVENT_ID_EMPTY;
      }
    } else {
      resultCode = ResultCode.ERROR_EVENT_ID_NULL;
    }

    return resultCode;
  }

  @Override
  public void onChange(String key, final Object oldValue) {

    // The reminder lead is read before the key is checked, so both branches use the value
    // currently stored in preferences.
    if (key != null) {
      long defaultReminderBeforeTTL = sdkDefaultPrefs.getLong("TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL");
      if (key.equals("TimelinePrefs.DEFAULT_PREFERRED_MOT")) {
        // The value passed in is parsed as a TransportType name; a name that matches no constant
        // makes valueOf throw.
        String newTransportType = (String) oldValue;
        TransportType defaultPreferredMot = TransportType.valueOf(newTransportType);
        if (defaultPreferredMot != null) {
          logger.d(TAG, "DEFAULT TRANSPORT TYPE changed to: " + defaultPreferredMot + ". Updating Events TTL");
          for (TSOCompositeEvent tsoCompositeEvent : this.events.getAllEventsSorted()) {
            // Each composite event is re-registered through its reference event, which becomes the
            // event mapped to the new alert.
            ITSOEvent event = tsoCompositeEvent.getRefEvent();

            // skip events whose preferred transport type already equals the new default
            TransportType preferredTransportType = event.getPreferredTransportType();
            // Events whose own preferred transport equals the new default are left untouched; all
            // others, including those without a preference, get their TTL alert rebuilt. An event
            // whose arrival has passed loses its alert, since registerForTtl skips it.
            if (preferredTransportType == null || !preferredTransportType.equals(defaultPreferredMot)) {
              this.unregisterTtl(event.getEventId());
              this.registerForTtl(event, defaultReminderBeforeTTL);
              logger.d(TAG, "Event TTL Changed. Event id: " + event.getEventId());
            }
          }

          // One audit is sent per change, after all events have been processed.
          this.auditManager.sendTransportTypeChangeAudit
              (new TSOEventTransportTypeChangeAuditObj(TransportTypeChangeSource.SETTINGS, defaultPreferredMot));

        }
      } else if (key.equals("TTLPrefs.DEFAULT_REMINDER_TIME_BEFORE_TTL")) {
        // A new reminder lead rebuilds the TTL alerts for current BE and calendar events.
        this.updateTTLForEvents(defaultReminderBeforeTTL);
      }
    }
  }

  /**
   * Rebuilds the TTL alert of every current BE or calendar instance with the given lead. When one
   * ID holds several such instances, each iteration unregisters the alert made by the previous
   * one, so the last instance processed is the one left registered and mapped.
   */
  public void updateTTLForEvents(long defaultReminderBeforeTTL) {
    List<ITSOEvent> tsoEvents = getEvents(EnumSet.of(TSOEventType.BE, TSOEventType.CALENDAR));
    for (ITSOEvent event : tsoEvents) {
      this.unregisterTtl(event.getEventId());
      this.registerForTtl(event, defaultReminderBeforeTTL);
      logger.d(TAG, " event " + event.getEventId() + " updated time before ttl alert in minutes to "
          + TimeUnit.MILLISECONDS.toMinutes(defaultReminderBeforeTTL));
    }
  }

  /**
   * Holds the TTL alerts registered for events, their last TTL results and the persisted trigger data of events.
   */
  public class EventsAlertsData {

    /**
     * At most one alert per event ID; a later addTtlAlert for the same ID replaces the entry.
     */
    protected Map<String, TSOAlert> eventIdToAlert = new HashMap<>(); // for every event, only one alert
    /**
     * Reverse map used by TTL callbacks, which identify only the alert.
     */
    private Map<String, ITSOEvent> alertIdToEvent = new HashMap<>();
    /**
     * Latest update reported by the alerts engine, per alert ID; cleared when the alert is
     * removed.
     */
    private Map<String, TSOAlertUpdatedResult> alertIdToTtl = new HashMap<>();
    /**
     * In-memory copy of the persisted trigger records, keyed by event ID; a trigger time of 0
     * means not triggered yet.
     */
    protected Map<String, EventTriggerData> eventIdToEventTriggerData = new HashMap<>();


    /**
     * load the persistent layer to get all previous set of triggered events.
     */
    public void loadFromPersistence() {
      // Replaces the in-memory records with everything persisted; the earlier map contents are
      // discarded.
      List<TriggeredEventDBObject> list = eventsPersistence.getFromPersistence(TriggeredEventDBObject.class);
      // Cleared only after the read, so the persisted list is fetched before the map is emptied.
      eventIdToEventTriggerData.clear();
      if (list != null) {
        for (TriggeredEventDBObject trigger : list) {
          eventIdToEventTriggerData.put(trigger.getId(), trigger.getEventTriggerData());
        }
      }
    }

    /**
     * load the event trigger data for all ids currently in the feed.
     * this methods assumes eventIdToEventTriggerData does not holds any old values
     * 
     * @param eventIds - list of all ids currently in the feed.
     */
    void loadFromPersistenceBackup(List<String> eventIds) {
      // Keeps only records whose ID is in the given list and deletes the others from persistence;
      // the map is not cleared here, so existing entries stay.
      List<TriggeredEventDBObject> list = eventsPersistence.getFromPersistence(TriggeredEventDBObject.class);
      if (list != null) {
        for (TriggeredEventDBObject trigger : list) {
          // insert only if id exists in feed
          if (eventIds.contains(trigger.getId())) {
            eventIdToEventTriggerData.put(trigger.getId(), trigger.getEventTriggerData());

          } else {
            eventsPersistence.removeFromPersistence(trigger);
          }
        }
      }
    }

    /**
     * Mark that event is triggered for event.
     * 
     * @param eventId
     * @param eventActionType
     */
    public void setEventTriggerData(String eventId, EventActionType eventActionType) {
      // Needs a record created earlier by initTriggerTime or loaded from persistence; without one,
      // nothing is set and an error is logged.
      EventTriggerData eventTriggerData = eventIdToEventTriggerData.get(eventId);
      if (eventTriggerData != null)
      {
        eventTriggerData.setEventActionType(eventActionType);
        // Only TRIGGERED stamps the current time; other actions leave any earlier trigger time as
        // it was.
        if(eventActionType.equals(EventActionType.TRIGGERED)) {
          eventTriggerData.setTriggerTime(timerUtil.getCurrentTimeMillis());
        }
        // The same record object is written back and then persisted, so memory and storage hold
        // the same values.
        eventIdToEventTriggerData.put(eventId, eventTriggerData);
        TriggeredEventDBObject triggeredEventDBObject = new TriggeredEventDBObject(eventId, eventTriggerData);
        eventsPersistence.updatePersistence(triggeredEventDBObject);
      } else {
        logger.e(TAG, "setEventTriggerData used before init! This might indicate problem with persistency");
      }
    }

    public EventTriggerData getEventTriggerData(String eventId) {
      return eventIdToEventTriggerData.get(eventId);
    }

    /**
     * False when no record exists or its trigger time is 0; any non-zero time counts as triggered.
     */
    public boolean wasEventTriggered(String eventId) {
      return eventIdToEventTriggerData.get(eventId) != null ? eventIdToEventTriggerData.get(eventId).getTriggerTime() != 0 : false;
    }

    public void updateTtl(String alertId, TSOAlertUpdatedResult alertUpdatedResult) {
      this.alertIdToTtl.put(alertId, alertUpdatedResult);
    }

    /**
     * Fills both directions so the event can be found from the alert ID and the alert from the
     * event ID.
     */
    public void addTtlAlert(ITSOEvent event, TSOAlert alert) {
      this.eventIdToAlert.put(event.getEventId(), alert);
      this.alertIdToEvent.put(alert.getId(), event);
    }

    public void initTriggerTime(ITSOEvent event) {
      // An existing record is left as is, so a trigger loaded from persistence survives the event
      // being added again.
      if (!eventIdToEventTriggerData.containsKey(event.getEventId())) { 


        // A new record starts with no action and trigger time 0, and is added to persistence right
        // away.
        EventTriggerData eventTriggerData = new EventTriggerData(null, 0L);
        eventIdToEventTriggerData.put(event.getEventId(), eventTriggerData);
        TriggeredEventDBObject triggeredEventDBObject = new TriggeredEventDBObject(event.getEventId(), eventTriggerData);
        eventsPersistence.addToPersistence(triggeredEventDBObject);
        logger.d(TAG, "Added new eventId = " + event.getEventId() + " to eventIdToEventTriggerData");
      } else {
        logger.d(TAG, "eventId = " + event.getEventId() + " not added to eventIdToEventTriggerData as it already contains this eventId");
      }

    }

    public TSOAlertUpdatedResult getLastTTLForAlert(String alertId) {
      return this.alertIdToTtl.get(alertId);
    }

    /**
     * An unknown alert ID is a no-op; otherwise the alert's entries in all three maps are removed
     * together.
     */
    public void removeByAlertId(String alertId) {
      ITSOEvent event = this.alertIdToEvent.get(alertId);
      if (event != null) {
        this.alertIdToEvent.remove(alertId);
        this.eventIdToAlert.remove(event.getEventId());
        this.alertIdToTtl.remove(alertId);
      }
    }

    public ITSOEvent getEventByAlertId(String alertId) {
      return this.alertIdToEvent.get(alertId);
    }

    /**
     * Null when the event has no alert or the engine has not yet reported an update for it.
     */
    public TSOAlertUpdatedResult getLastTTLForEvent(String eventId) {
      TSOAlert alert = this.eventIdToAlert.get(eventId);
      TSOAlertUpdatedResult result = null;
      if (alert != null) {
        result = getLastTTLForAlert(alert.getId());
      }

      return result;
    }

    public TSOAlert getAlertByEventId(String eventId) {
      return this.eventIdToAlert.get(eventId);
    }

    /**
     * These accessors expose and replace the map objects themselves; the replaced maps are the
     * ones all later lookups use.
     */
    public Map<String, ITSOEvent> getAlertIdToEvent() {
      return alertIdToEvent;
    }

    public void setAlertIdToEvent(Map<String, ITSOEvent> alertIdToEvent) {
      this.alertIdToEvent = alertIdToEvent;
    }

    public Map<String, TSOAlertUpdatedResult> getAlertIdToTtl() {
      return alertIdToTtl;
    }

    public void setAlertIdToTtl(Map<String, TSOAlertUpdatedResult> alertIdToTtl) {
      this.alertIdToTtl = alertIdToTtl;
    }

    public Map<String, TSOAlert> getEventIdToAlert() {
      return eventIdToAlert;
    }

    public void setEventIdToAlert(Map<String, TSOAlert> eventIdToAlert) {
      this.eventIdToAlert = eventIdToAlert;
    }

    /**
     * The record is dropped from memory and a DB object built around the event ID is removed from
     * persistence; its trigger data is null when no record existed.
     */
    public void removeTriggeredInfo(String eventId) {
      EventTriggerData eventTriggerData = eventIdToEventTriggerData.remove(eventId);
      TriggeredEventDBObject triggeredEventDBObject = new TriggeredEventDBObject(eventId, eventTriggerData);
      eventsPersistence.removeFromPersistence(triggeredEventDBObject);
    }
  }

  
  /**
   * Class that holds the trigger data of an event: the event action type and the time the event was triggered
   * ({@code 0} when not triggered yet).
   */
  public static class EventTriggerData implements IMappable {
    /**
     * A null action means none has been set yet; a trigger time of 0 means the event has not been
     * triggered.
     */
    EventActionType eventActionType;
    long triggerTime;

    /**
     * Used when a record is rebuilt from a persisted map.
     */
    public EventTriggerData() {

    }

    public EventTriggerData(EventActionType eventActionType, long triggerTime) {
      this.eventActionType = eventActionType;
      this.triggerTime = triggerTime;
    }

    public EventTriggerData(EventActionType eventActionType) {
      this.eventActionType = eventActionType;
      this.triggerTime = 0L;
    }    

    public EventActionType getEventActionType() {
      return eventActionType;
    }

    public void setEventActionType(EventActionType eventActionType) {
      this.eventActionType = eventActionType;
    }

    public long getTriggerTime() {
      return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
      this.triggerTime = triggerTime;
    }

    /**
     * Keys that are absent leave the field unchanged; the trigger time is read through Number so
     * any stored numeric type converts to long, and an unknown action name makes valueOf throw.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
      if (map != null) {
        String eventActionTypeString = (String) map.get("eventActionType");
        if (eventActionTypeString != null) {
          eventActionType = EventActionType.valueOf(eventActionTypeString);
        }

        // Reading through Number avoids a cast error when storage returns the value as an Integer
        // or Double rather than a Long.
        Number n = (Number) map.get("triggerTime");

        if (n != null) {
          this.triggerTime = n.longValue();
        }
      }
    }

    /**
     * The action is stored by enum name and left out when null; the trigger time is always
     * written, 0 included.
     */
    @Override
    public Map<String, Object> objectToMap() {
      Map<String, Object> map = new HashMap<>();
      if (eventActionType != null) {
        map.put("eventActionType", eventActionType.name());
      }
      map.put("triggerTime", triggerTime);
      return map;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("EventTriggerData{");
      sb.append("eventActionType=").append(eventActionType);
      sb.append(", triggerTime=").append(triggerTime);
      sb.append('}');
      return sb.toString();
    }
  }
  
  /**
   * Persisted form of one event's trigger record, with the event ID as the object ID.
   */
  public static class TriggeredEventDBObject extends ATSOSyncDbObject {
    private EventTriggerData eventTriggerData;

    public TriggeredEventDBObject() {
    }

    public TriggeredEventDBObject(String eventId, EventTriggerData eventTriggerData) {
      // The second argument of the parent constructor is passed as null for every record.
      super(eventId, null);
      this.eventTriggerData = eventTriggerData;
    }

    /**
     * The object ID is fixed at construction, so any later attempt to set it throws.
     */
    @Override
    public void setObjectId(String objectId) {
      throw new UnsupportedOperationException();
    }

    public String getId() {
      return super.getObjectId();
    }

    public EventTriggerData getEventTriggerData() {
      return eventTriggerData;
    }

    public void setEventTriggerData(EventTriggerData eventTriggerData) {
      this.eventTriggerData = eventTriggerData;
    }

    /**
     * Reads the trigger data under "eventTriggerData" first and uses the other key only when that
     * one is missing; a map with neither key leaves the trigger data unchanged.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
      if (map != null) {
        super.initObjectFromMap(map);
        // The nested value is cast to a map without a check, so a value of any other type fails
        // with a ClassCastException.
        if (map.containsKey("eventTriggerData")) {
          this.eventTriggerData = new EventTriggerData();
          this.eventTriggerData.initObjectFromMap((Map<String, Object>) map.get("eventTriggerData"));
        } else if (map.containsKey("eventIdToEventTriggerData")) { // older key of the trigger data
          this.eventTriggerData = new EventTriggerData();
          this.eventTriggerData.initObjectFromMap((Map<String, Object>) map.get("eventIdToEventTriggerData"));
        }
      }
    }

    /**
     * Only the "eventTriggerData" key is written, so a record read from the fallback key is saved
     * under the current key the next time it is written.
     */
    @Override
    public Map<String, Object> objectToMap() {
      Map<String, Object> map = super.objectToMap();
      if (this.eventTriggerData != null) {
        map.put("eventTriggerData", eventTriggerData.objectToMap());
      }
      return map;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("TriggeredEventDBObject{");
      sb.append("eventTriggerData=").append(eventTriggerData);
      sb.append('}');
      return sb.toString();
    }
  }
}
