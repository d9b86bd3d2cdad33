package com.intel.wearable.platform.timeiq.sinc.managers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.destinationhandler.DestinationType;
import com.intel.wearable.platform.timeiq.api.destinationhandler.IDestinationData;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLineParams;
import com.intel.wearable.platform.timeiq.api.timeline.StayNameSource;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateData;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.api.userstate.VisitedPlaces;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.WorkMode;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InnerMessageType;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmListener;
import com.intel.wearable.platform.timeiq.common.timer.ITSOAlarmManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlaceSource;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationChangeListener;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.ISemanticModule;
import com.intel.wearable.platform.timeiq.places.modules.semanticlocationmodule.ISolModuleListener;
import com.intel.wearable.platform.timeiq.places.repo.IPlaceRepoModule;
import com.intel.wearable.platform.timeiq.places.repo.PlaceChangeTagMsg;
import com.intel.wearable.platform.timeiq.route.RouteProviderMessage;
import com.intel.wearable.platform.timeiq.semanticlocation.POI;
import com.intel.wearable.platform.timeiq.sinc.messages.SincExternalMessage;
import com.intel.wearable.platform.timeiq.sinc.messages.SincFutureTimelineMessage;
import com.intel.wearable.platform.timeiq.sinc.messages.SincInternalMessage;
import com.intel.wearable.platform.timeiq.sinc.providers.FutureDayTasksProvider;
import com.intel.wearable.platform.timeiq.sinc.providers.TasksProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.ATask;
import com.intel.wearable.platform.timeiq.sinc.timeline.FutureDayTimeLineParamsFactoryImpl;
import com.intel.wearable.platform.timeiq.sinc.timeline.IFutureDayTimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.IMultiDayTimeLineProcessor;
import com.intel.wearable.platform.timeiq.sinc.timeline.ITimeLineParamsFactory;
import com.intel.wearable.platform.timeiq.sinc.timeline.MultiDayTimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLine;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineParams;
import com.intel.wearable.platform.timeiq.sinc.timeline.TimeLineProcessorInfo;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The TasksManager provides information about the current state of the user's timeline.<br>
 * It uses information from the providers, and calculates the timeline accordingly.<br>
 * <br>
 * <p/>Events that trigger a timeline update:
 * <ul>
 * <li>A message from a provider that its data has been updated</li>
 * <li>Switch from background to active work mode</li>
 * <li>Destination updated in the destinations handler</li>
 * <li>User state or location change</li>
 * <li>An alarm triggered by the algorithm itself</li>
 * </ul>
 */
public class TaskManager implements IMessageListener, IUserStateChangeListener, ITSOAlarmListener, ILocationChangeListener, ISolModuleListener {

      private static final String TAG = "TaskManager";
      /**
       * Alarm name for the self-scheduled recalculation: createTimeLine cancels it and re-arms it
       * at the new timeline's next update time, and onAlarm matches on it to dispatch a job.
       */
      private static final String CALCULATE_TIMELNE = "com.intel.wearable.platform.timeiq.sinc.managers.TaskManager.calculateTimeLine";
      /**
       * Alarm name for the periodic reset: resetManager arms it and onAlarm calls resetManager
       * when it fires, so each reset schedules the next one.
       */
      private final String RESET_TASK_MANAGERS = "com.intel.wearable.platform.timeiq.sinc.managers.TaskManager.reset";

      private final IExternalMessageEngine externalMessageEngine;
      private final IInternalMessageEngine internalMsgHandler;
      private final IUserStateManagerModule userStateManagerModule;
      private final TasksProvider tasksProvider;
      private final FutureDayTasksProvider futureTasksProvider;
      private final IMultiDayTimeLineProcessor timeLineProcessor;
      private final IFutureDayTimeLineProcessor futureDayTimeLineProcessor;
      private final ITimeLineParamsFactory timeLineParamsFactory;
      private final ITimeLineParamsFactory futureTimeLineParamsFactory;
      private final ITSOTimeUtil tsoTimeUtil;
      private final ILocationProvider locationProvider;
      private final IPlaceRepoModule placeRepoModule;
      private final ISemanticModule semanticModule;
      private final ITSOLogger logger;
      private final IAuditManager auditManager;
      private final ITSOAlarmManager alarmManager;
      /**
       * Set only by initialize, and every dispatch submits to it, so dispatchTimeLine relies on
       * initialize having run.
       */
      private ExecutorService executorService;
      /**
       * Latest user state, written by listener callbacks and explicit refreshes, and read on the
       * worker thread when timelines are built and by the location registration logic.
       */
      private AtomicReference<UserState> currentUserState = new AtomicReference<>();
      /**
       * Result of the last createTimeLine run. The getters return it without recomputing,
       * onStateChanged takes the previous current place from it, and future-day jobs reuse it
       * instead of rebuilding today's timeline.
       */
      private AtomicReference<IMultiDayTimeLine> lastMultiDayTimeline = new AtomicReference<>();
      /**
       * Starts in background and changes only through switchWorkMode; in background the location
       * listener is unregistered.
       */
      private WorkMode workMode = WorkMode.BACKGROUND;
      private List<ATask> lastUsedTasks;
      /**
       * Refreshed on each resetManager call. A day whose start lies after this range's end counts
       * as a future day, and calculateTimeLine resets the tasks provider with this range.
       */
      private TimeLineRange providersTimeRange;
      /**
       * Day chosen by the last getFutureDayTimeLine request, or null when none is selected; a job
       * builds a future timeline only while this is set.
       */
      private AtomicReference<Calendar> futureDayTimelineDate = new AtomicReference<>();
      /**
       * Future-day timeline built for futureDayTimelineDate. It is cleared to null when the date
       * changes or is reset, and stays null until the next job fills it.
       */
      private AtomicReference<ITimeLine> futureDayTimeline = new AtomicReference<>();
      /**
       * Whether this object is listening to the semantic module, so
       * checkSemanticModuleRegistration registers or unregisters only when the wanted state
       * differs.
       */
      private boolean registeredToSemanticModule = false;

      /**
       * Last applied location-provider registration, compared with the newly computed state so the
       * same registration is not repeated.
       */
      private LocationProviderRegistrationState currentLocationProviderRegistrationState = LocationProviderRegistrationState.UNREGISTERED;
      /**
       * Number of outstanding ACTIVE requests made through switchWorkMode.
       */
      private int activeWorkModeCounter;
      /**
       * Serializes createTimeLine so that the alarm cancel, provider read, stored result and alarm
       * re-arm of two calculations do not interleave.
       */
      private Object timelineCalcLock = new Object();

      /**
       * ctor
       *
       * @param externalMessageEngine
       * @param internalMsgHandler
       * @param tasksProvider
       * @param futureTasksProvider
       * @param userStateManagerModule
       * @param timeLineProcessor
       * @param futureDayTimeLineProcessor
       * @param timeLineParamsFactory
       * @param futureTimeLineParamsFactory
       * @param alarmManager
       * @param tsoTimeUtil
       * @param locationProvider
       * @param placeRepoModule
       * @param logger
       * @param auditManager
       * @param semanticModule
       */
      public TaskManager(IExternalMessageEngine externalMessageEngine,
                         IInternalMessageEngine internalMsgHandler,
                         TasksProvider tasksProvider, FutureDayTasksProvider futureTasksProvider,
                         IUserStateManagerModule userStateManagerModule,
                         IMultiDayTimeLineProcessor timeLineProcessor,
                         IFutureDayTimeLineProcessor futureDayTimeLineProcessor,
                         ITimeLineParamsFactory timeLineParamsFactory,
                         ITimeLineParamsFactory futureTimeLineParamsFactory,
                         ITSOAlarmManager alarmManager,
                         ITSOTimeUtil tsoTimeUtil,
                         ILocationProvider locationProvider,
                         IPlaceRepoModule placeRepoModule,
                         ITSOLogger logger,
                         IAuditManager auditManager,
                         ISemanticModule semanticModule) {
            // Only stores the collaborators; nothing is registered, scheduled or computed until
            // initialize is called.
            this.externalMessageEngine = externalMessageEngine;
            this.internalMsgHandler = internalMsgHandler;
            this.tasksProvider = tasksProvider;
            this.futureTasksProvider = futureTasksProvider;
            this.userStateManagerModule = userStateManagerModule;
            this.timeLineProcessor = timeLineProcessor;
            this.futureDayTimeLineProcessor = futureDayTimeLineProcessor;
            this.timeLineParamsFactory = timeLineParamsFactory;
            this.futureTimeLineParamsFactory = futureTimeLineParamsFactory;
            this.alarmManager = alarmManager;
            this.tsoTimeUtil = tsoTimeUtil;
            this.locationProvider = locationProvider;
            this.placeRepoModule = placeRepoModule;
            this.logger = logger;
            this.auditManager = auditManager;
            this.semanticModule = semanticModule;
      }

      /**
       * Default/Empty ctor
       */
      public TaskManager() {
            // Resolves every collaborator from the shared ClassFactory instance.
            this(ClassFactory.getInstance());
      }

      /**
       * @param classFactory
       */
      public TaskManager(ClassFactory classFactory) {
            // The future-day params factory is resolved by its concrete
            // FutureDayTimeLineParamsFactoryImpl class, while today's factory comes from the
            // ITimeLineParamsFactory binding, so the two can be different objects.
            this(classFactory.resolve(IExternalMessageEngine.class),
                    classFactory.resolve(IInternalMessageEngine.class),
                    classFactory.resolve(TasksProvider.class),
                    classFactory.resolve(FutureDayTasksProvider.class),
                    classFactory.resolve(IUserStateManagerModule.class),
                    classFactory.resolve(IMultiDayTimeLineProcessor.class),
                    classFactory.resolve(IFutureDayTimeLineProcessor.class),
                    classFactory.resolve(ITimeLineParamsFactory.class),
                    classFactory.resolve(FutureDayTimeLineParamsFactoryImpl.class),
                    classFactory.resolve(ITSOAlarmManager.class),
                    classFactory.resolve(ITSOTimeUtil.class),
                    classFactory.resolve(ILocationProvider.class),
                    classFactory.resolve(IPlaceRepoModule.class),
                    classFactory.resolve(ITSOLogger.class),
                    classFactory.resolve(IAuditManager.class),
                    classFactory.resolve(ISemanticModule.class));
      }

      /**
       * Refreshes the provider range and user state, clears a future day that is no longer ahead
       * of the refreshed range, dispatches a recalculation and arms the next reset. It runs from
       * initialize and again each time the reset alarm fires.
       */
      void resetManager() {
            logger.d(TAG, "resetting manager");
            // Built from the current time with the arguments 0 and 1, the same day offsets that
            // createTimeLine uses for its two params; isFutureDay compares against this range's
            // end.
            providersTimeRange = new TimeLineRange(tsoTimeUtil, tsoTimeUtil.getCurrentTimeMillis(), 0, 1);
            ResultData<UserState> currentUserStateResultData = userStateManagerModule.getCurrentState();
            // A null or failed state lookup keeps the previously stored user state and its
            // location registration.
            if (currentUserStateResultData != null && currentUserStateResultData.isSuccess()) {
                  updateCurrentUserState(currentUserStateResultData.getData());
            }
            tasksProvider.resetProvider(providersTimeRange);
            Calendar futureDayTimelineDateVal = futureDayTimelineDate.get();
            // A stored future day whose start is no longer after the refreshed range end fails
            // isFutureDay, so it is cleared through resetFutureDayTimeLine, which also sends the
            // reset message to external listeners.
            if (futureDayTimelineDateVal != null && !isFutureDay(futureDayTimelineDateVal, providersTimeRange)) {
                  resetFutureDayTimeLine();
            }
            dispatchTimeLine(new TimeLineCreateInfo("reset task manager"));
            // The reset delay is the length that getRange reports for the range built with offset
            // 0; when the alarm fires, onAlarm re-enters resetManager.
            TimeLineRange timeLineRange = new TimeLineRange(tsoTimeUtil, 0);
            alarmManager.setApproximateAlarm(this, RESET_TASK_MANAGERS, RESET_TASK_MANAGERS, null, timeLineRange.toTimeRange().getRange());
      }

      @Override
      public void onReceive(IMessage message) {
            // Null messages are ignored.
            if (message == null) {
                  return;
            }
            // Each branch casts getData to the payload type that belongs to its message type and
            // dispatches a job tagged with a cause string; message types not listed here are
            // ignored.
            Enum type = message.getType();
            if (InnerMessageType.SINC_PROVIDER_UPDATE.equals(type)) {
                  SincInternalMessage sincInternalMessage = (SincInternalMessage) message.getData();
                  // A provider update flagged as future-day produces a future-day job, which skips
                  // rebuilding today's timeline when one already exists.
                  boolean isFutureDay = sincInternalMessage.isFutureDay();
                  logger.d(TAG, "got tasks provider updated message, future is " + isFutureDay);
                  dispatchTimeLine(new TimeLineCreateInfo("provider update " + sincInternalMessage.getSource(), isFutureDay));
            } else if (InnerMessageType.DESTINATION_INFO.equals(type)) {
                  logger.d(TAG, "got user destination updated message");
                  IDestinationData data = (IDestinationData) message.getData();
                  DestinationType destinationType = data.getDestinationType();
                  //update timeline only for definite, reliable or user defined destinations
                  if (destinationType == DestinationType.DEST_DEFINITE ||
                          destinationType == DestinationType.DEST_DS_VALIDITY_HIGH ||
                          destinationType == DestinationType.DEST_NOT_ON_THE_WAY ||
                          destinationType == DestinationType.DEST_USER_DEFINED) {
                        dispatchTimeLine(new TimeLineCreateInfo("user destination update "));
                  }
            } else if (InnerMessageType.PLACE_UPDATED_TAG.equals(type)) {
                  logger.d(TAG, "got update semantic tag message");
                  PlaceChangeTagMsg data = (PlaceChangeTagMsg) message.getData();
                  // Only home and work tag changes trigger a rebuild; these are the tags
                  // isBetterPlace weighs when choosing the current place.
                  SemanticTag semanticTag = data.getSemanticTag();
                  //call calc for changes in work and home
                  if (semanticTag == SemanticTag.PLACE_SEMATIC_HOME || semanticTag == SemanticTag.PLACE_SEMATIC_WORK) {
                        dispatchTimeLine(new TimeLineCreateInfo("home or work update"));
                  }
            } else if (InnerMessageType.GOT_ROUTE_RESPONSE.equals(type)) {
                  logger.d(TAG, "got ttl response message");
                  RouteProviderMessage data = (RouteProviderMessage) message.getData();
                  // A response that added nothing to the route cache is logged and dropped without
                  // a rebuild.
                  if (data.isAddedToCache()) {
                        //got a new route, regenerate timeline
                        dispatchTimeLine(new TimeLineCreateInfo("got ttl response"));
                  } else {
                        logger.d(TAG, "no route was added to cache - ignoring");
                  }
            } else if (InnerMessageType.NEW_BLOCKED_ROUTINES.equals(type)) {
                  logger.d(TAG, "got new blocked routines message");
                  dispatchTimeLine(new TimeLineCreateInfo("new blocked routines"));
            } else if (InnerMessageType.ROUTINE_CHANGE_TRANSPORT_TYPE.equals(type)) {
                  logger.d(TAG, "got  routine transport type change message");
                  dispatchTimeLine(new TimeLineCreateInfo("routine transport type change"));
            } else if (InnerMessageType.HOME_BASE_CHANGED.equals(type)) {
                  logger.d(TAG, "got home base changed message");
                  dispatchTimeLine(new TimeLineCreateInfo("home base changed"));
            } else if (InnerMessageType.NEW_BLOCKED_SUGGESTION.equals(type)) {
                  logger.d(TAG, "got new blocked suggestion message");
                  dispatchTimeLine(new TimeLineCreateInfo("new blocked suggestion"));
            }
      }


      @Override
      public void onStateChanged(UserState oldState, UserState newState, UserStateChanges changes) {
            // A job is dispatched only when at least one relevant change is found, but the new
            // user state is stored in every case.
            boolean shouldDispatchTimeline = false;
            String dispatchCause = "user state change ";
            if (changes.hasChanges()) {
                  logger.d(TAG, "state changed");
                  boolean visitsChanged = false;
                  boolean motChanged = false;
                  boolean carLocationChanged = false;
                  // If the last timeline's current place is still among the new visits, a rebuild
                  // happens only when the new best visit beats it by isBetterPlace. If there was
                  // no current place, or it left the visits, a rebuild happens. A null visits
                  // wrapper leaves visitsChanged false.
                  if (changes.isChanged(UserStateType.VISIT)) {
                        // Causes are appended without separators; for example, a VISIT plus MOT
                        // change gives the cause "user state change vipmot".
                        dispatchCause += "vip";
                        UserStateData<VisitedPlaces> visitedPlacesUserStateData = newState.getVisits();
                        if (visitedPlacesUserStateData != null) {
                              VisitedPlaces newVisitedPlaces = visitedPlacesUserStateData.getData();
                              // Comes from the params of the first timeline of the last
                              // calculation, so it is null before any calculation has finished.
                              TSOPlace lastUserPlace = getLastUserPlace();
                              if (newVisitedPlaces != null && lastUserPlace != null && newVisitedPlaces.contains(lastUserPlace.getPlaceId())) {
                                    TSOPlace newVisitedPlace = extractBestVisit(newState);
                                    visitsChanged = isBetterPlace(lastUserPlace, newVisitedPlace);
                              } else {
                                    visitsChanged = true;
                              }
                              logger.d(TAG, "change in visits, newVisitedPlaces : " + newVisitedPlaces + " rebuildTime: " + visitsChanged);
                        }
                  }
                  if (changes.isChanged(UserStateType.MOT)) {
                        dispatchCause += "mot";
                        UserStateData<MotType> oldMotWrapper = oldState != null ? oldState.getMot() : null;
                        UserStateData<MotType> newMotWrapper = newState != null ? newState.getMot() : null;
                        MotType oldMot = oldMotWrapper != null ? oldMotWrapper.getData() : null;
                        MotType newMot = newMotWrapper != null ? newMotWrapper.getData() : null;
                        //re-create timeline when MOT is set for first time (old is NULL and new is not null)
                        //and also on transition from driving to stationary or walking and reverse
                        if ((newMot != null && oldMot == null) ||
                                ((oldMot == MotType.CAR || oldMot == MotType.PUBLIC_TRANSPORT) && (newMot == MotType.STATIONARY || newMot == MotType.WALK)) ||
                                        ((newMot == MotType.CAR || newMot == MotType.PUBLIC_TRANSPORT) && (oldMot == MotType.STATIONARY || oldMot == MotType.WALK))) {
                              // Examples: null to WALK, CAR to STATIONARY and WALK to
                              // PUBLIC_TRANSPORT set the flag, while WALK to STATIONARY, CAR to
                              // PUBLIC_TRANSPORT and CAR to UNKNOWN do not.
                              motChanged = true;
                        }

                  }
                  if (changes.isChanged(UserStateType.CAR_LOCATION)) {
                        dispatchCause += "car location";
                        // Any car location change triggers a rebuild, with no further comparison.
                        carLocationChanged = true;
                  }
                  shouldDispatchTimeline = visitsChanged || motChanged || carLocationChanged;
            }
            // Stored even when nothing relevant changed, so the location registration follows the
            // latest visits and MOT.
            updateCurrentUserState(newState);
            if (shouldDispatchTimeline) {
                  dispatchTimeLine(new TimeLineCreateInfo(dispatchCause));
            }
      }

      @Override
      public void OnLocationChanged(TSOPosition oldTSOPosition, TSOPosition newTSOPosition) {
            // Each update from the provider triggers a rebuild; how often updates come depends on
            // the distance chosen in switchLocationProviderRegistrationIfNeeded.
            logger.d(TAG, "location changed");
            dispatchTimeLine(new TimeLineCreateInfo("location change"));
      }

      /**
       * MOT mapping when active and not visiting: CAR and PUBLIC_TRANSPORT give REGISTERED_LONG
       * and STATIONARY gives UNREGISTERED. WALK, UNKNOWN, a missing MOT, any unlisted MOT value or
       * a missing user state keep the REGISTERED_SHORT default.
       */
      private LocationProviderRegistrationState calcLocationProviderRegistrationState() {
            //never registered in background mode or while the user visits a place.
            //otherwise the registration distance depends on the user's mot
            LocationProviderRegistrationState registerState = LocationProviderRegistrationState.REGISTERED_SHORT;
            if (workMode == WorkMode.BACKGROUND) {
                  registerState = LocationProviderRegistrationState.UNREGISTERED;
            } else {
                  UserState userState = currentUserState.get();
                  if (userState != null) {
                        UserStateData<VisitedPlaces> visitsState = userState.getVisits();
                        boolean isInPlace = false;
                        if (visitsState != null) {
                              VisitedPlaces visitedPlaces = visitsState.getData();
                              if (visitedPlaces != null && !visitedPlaces.isEmpty()) {
                                    isInPlace = true;
                              }
                        }
                        if (isInPlace) {
                              registerState = LocationProviderRegistrationState.UNREGISTERED;
                        } else {
                              UserStateData<MotType> motState = userState.getMot();
                              if (motState != null) {
                                    MotType currentMot = motState.getData();
                                    if (currentMot != null) {
                                          switch (currentMot) {
                                                case CAR:
                                                case PUBLIC_TRANSPORT:
                                                      registerState = LocationProviderRegistrationState.REGISTERED_LONG;
                                                      break;
                                                case STATIONARY:
                                                      registerState = LocationProviderRegistrationState.UNREGISTERED;
                                                      break;
                                                case WALK:
                                                case UNKNOWN:
                                                      registerState = LocationProviderRegistrationState.REGISTERED_SHORT;
                                                      break;
                                          }
                                    }
                              }
                        }
                  }
            }
            return registerState;
      }

      /**
       * Synchronized so that state and work-mode updates from different threads apply
       * registrations one at a time. A change to UNREGISTERED removes the listener; either
       * registered state registers with a distance of 500 for REGISTERED_SHORT or 3000 for
       * REGISTERED_LONG.
       */
      private synchronized void switchLocationProviderRegistrationIfNeeded() {
            LocationProviderRegistrationState newState = calcLocationProviderRegistrationState();
            if (newState != currentLocationProviderRegistrationState) {
                  if (newState == LocationProviderRegistrationState.UNREGISTERED) {
                        logger.d(TAG, "no need to be registered to location provider - can unregister");
                        locationProvider.unRegisterLocationChangeListener(this);
                  } else {
                        long distance = (newState == LocationProviderRegistrationState.REGISTERED_SHORT) ? 500L : 3000L;
                        logger.d(TAG, "need to be registered to location provider with distance : " + distance);
                        ResultData<TSOPosition> resultData = locationProvider.registerContinuousLocationChangeListener(this, distance);
                        // A failed registration is only logged. The new state is still recorded
                        // below, so registration is not attempted again until the computed state
                        // changes.
                        if (resultData == null || !resultData.isSuccess()) {
                              logger.e(TAG, "failed to register to location provider");
                        }
                  }
                  currentLocationProviderRegistrationState = newState;
            }
      }

      /**
       * Current place recorded in today's params of the last calculation, or null when there is
       * none.
       */
      private TSOPlace getLastUserPlace() {
            ITimeLineParams timeLineParams = getLastParams();
            return timeLineParams != null ? timeLineParams.getCurrentPlace() : null;
      }

      /**
       * Same lookup as getLastUserPlace, for the MOT recorded in today's params.
       */
      private MotType getLastMotType() {
            ITimeLineParams timeLineParams = getLastParams();
            return timeLineParams != null ? timeLineParams.getCurrentMot() : null;
      }

      private ITimeLineParams getLastParams() {
            // Index 0 is today's timeline, matching the first entry of the params list that
            // createTimeLine passes to the processor.
            List<ITimeLine> lastTimeLines = lastMultiDayTimeline.get() != null ? lastMultiDayTimeline.get().getTimeLines() : null;
            if (lastTimeLines != null && !lastTimeLines.isEmpty()) {
                  ITimeLine lastTimeLine = lastTimeLines.get(0);
                  return lastTimeLine.getParams();
            }
            return null;
      }

      @Override
      public void onAlarm(String owner, String alarmName, String bundle) {
            // The two alarm names are checked independently, and any other alarm name is ignored.
            if (CALCULATE_TIMELNE.equals(alarmName)) {
                  dispatchTimeLine(new TimeLineCreateInfo("alarm"));
            }
            if (RESET_TASK_MANAGERS.equals(alarmName)) {
                  resetManager();
            }
      }

      /**
       * Calculates today's and tomorrow's timeline from the current tasks and user state,<br>
       * and schedules an alarm for the next update time.
       */
      private MultiDayTimeLine createTimeLine() {
            // Holding timelineCalcLock keeps the cancel, compute, store and re-arm steps of one
            // calculation from overlapping another calculation.
            synchronized (timelineCalcLock) {
                  // The pending recalculation alarm is cancelled first, so only the next update
                  // time of the timeline built here stays scheduled.
                  alarmManager.cancelAlarm(this, CALCULATE_TIMELNE);
                  Set<ATask> tasks = tasksProvider.getTasks();
                  logger.d(TAG, "calculating time line for " + tasks.size() + " tasks, mode=" + workMode);
                  UserState userState = currentUserState.get();
                  // Tasks, place and MOT are read when the job runs, so a job that waited in the
                  // queue still uses the latest state.
                  TSOPlace currentPlace = extractBestVisit(userState);
                  MotType currentMot = extractMot(userState);
                  long now = tsoTimeUtil.getCurrentTimeMillis();
                  // Offsets 0 and 1 give today's and tomorrow's params; both share the same
                  // current place, MOT and work mode.
                  TimeLineParams firstTimelineParams = timeLineParamsFactory.createTimeLineParams(currentPlace, currentMot, workMode, new TimeLineRange(tsoTimeUtil, 0));
                  TimeLineParams secondTimlineParams = timeLineParamsFactory.createTimeLineParams(currentPlace, currentMot, workMode, new TimeLineRange(tsoTimeUtil, 1));
                  MultiDayTimeLine multiDayTimeLine = timeLineProcessor.createTimeLine(now, tasks, Arrays.asList(firstTimelineParams, secondTimlineParams));
                  // Stored before the alarm and registration steps, so the getters already return
                  // the new timeline while those steps run.
                  lastMultiDayTimeline.set(multiDayTimeLine);
                  long nextEventTime = multiDayTimeLine.getNextUpdateTime();
                  // 0 and Long.MAX_VALUE both mean no scheduled update. Example: a next update at
                  // 10:30 with the clock at 10:00 arms the alarm with a delay of 1,800,000 ms.
                  if (nextEventTime != 0 && nextEventTime != Long.MAX_VALUE) {
                        long diffTime = nextEventTime - tsoTimeUtil.getCurrentTimeMillis();
                        alarmManager.setApproximateAlarm(this, CALCULATE_TIMELNE, CALCULATE_TIMELNE, null, diffTime);
                  }
                  checkSemanticModuleRegistration(multiDayTimeLine);
                  return multiDayTimeLine;
            }
      }

      /**
       * Looks only at today's first stay; with no timeline for today, or no stays, the listener is
       * removed if it was registered. The registered flag keeps register and unregister calls
       * paired.
       */
      private void checkSemanticModuleRegistration(IMultiDayTimeLine multiDayTimeLine) {
            List<IStay> currentDateStays = null;
            ITimeLine currentDayTimeline = multiDayTimeLine.getTimeLine(0);
            if (currentDayTimeline != null) {
                  currentDateStays = currentDayTimeline.getStays();
            }
            boolean shouldListenToSolFix = false;
            if (currentDateStays != null && currentDateStays.size() > 0) {
                  IStay firstStay = currentDateStays.get(0);
                  //currently listening to SOL fix only in case current stay is not in the car, and it has no name or it has a semantic name
                  if (!firstStay.isDrivingStay() && (firstStay.getName() == null || firstStay.getNameSource() == StayNameSource.SEMANTIC)) {
                        shouldListenToSolFix = true;
                  }
            }
            if (shouldListenToSolFix) {
                  if (!registeredToSemanticModule) {
                        semanticModule.registerListener(this);
                        registeredToSemanticModule = true;
                  }
            } else {
                  if (registeredToSemanticModule) {
                        semanticModule.unregisterListener(this);
                        registeredToSemanticModule = false;
                  }
            }
      }

      /**
       * The selected future day is stamped onto the info so the audit record shows which day the
       * job will also build. The info is audited here in the created state and again by the job
       * after it runs.
       */
      private void dispatchTimeLine(TimeLineCreateInfo createInfo) {
            Calendar futureDayTimelineCal = futureDayTimelineDate.get();
            if (futureDayTimelineCal != null) {
                  createInfo.setFutureDayTime(futureDayTimelineCal);
            }
            auditManager.audit(createInfo, eAuditLabels.TIMELINE_CREATE);
            logger.d(TAG, "crate time line : " + createInfo);
            // Submission happens on the caller's thread; the timeline itself is built later on the
            // executor's worker.
            executorService.execute(new CreateTimeLineJob(createInfo));
      }

      /**
       * Under bursts, a job submitted while one runs and another waits goes to
       * TaskManagerQueuePolicy, which keeps at most one waiting job.
       */
      public void initialize() {
            //a single worker with room for one queued job
            initialize(new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1), new TaskManagerQueuePolicy()));
      }

      /**
       * Order matters: the providers are initialized first, then the executor is set because
       * resetManager dispatches a job, and only then are the state and message listeners
       * registered, so their callbacks arrive after the executor exists.
       */
      public void initialize(ExecutorService executorService) {
            TimeLineRange timeRange = new TimeLineRange(tsoTimeUtil, tsoTimeUtil.getCurrentTimeMillis(), 0, 1);
            tasksProvider.initialize(timeRange);
            // The future-day provider starts with a null range; it gets a real range only when
            // createFutureTimeLine resets it for a chosen day.
            futureTasksProvider.initialize(null);
            this.executorService = executorService;
            resetManager();
            userStateManagerModule.registerForStateChanges(this);
            internalMsgHandler.register(this);
      }

      /**
       * @return returns the time line last time it was calculated without re-preforming the calculation
       */
      public IMultiDayTimeLine getLastTimeLine() {
            return lastMultiDayTimeline.get();
      }

      /**
       * Index 0 of the last calculation, or null before the first job has finished.
       */
      public ITimeLine getTodaysTimeLine() {
            IMultiDayTimeLine multiDayTimeLine = lastMultiDayTimeline.get();
            return multiDayTimeLine != null ? multiDayTimeLine.getTimeLine(0) : null;
      }

      /**
       * Index 1 of the last calculation, or null before the first job has finished.
       */
      public ITimeLine getTomorrowsTimeLine() {
            IMultiDayTimeLine multiDayTimeLine = lastMultiDayTimeline.get();
            return multiDayTimeLine != null ? multiDayTimeLine.getTimeLine(1) : null;
      }

      /**
       * activates the algorithm and notifies when new information is available
       */
      public Result calculateTimeLine() {
            // Refreshes the user state and the tasks provider on the caller's thread, then returns
            // SUCCESS at once; the new timeline arrives later as ON_SINC_TIMELINE_CREATED.
            ResultData<UserState> currentUserStateResultData = userStateManagerModule.getCurrentState();
            if (currentUserStateResultData != null && currentUserStateResultData.isSuccess()) {
                  updateCurrentUserState(currentUserStateResultData.getData());
            }
            tasksProvider.resetProvider(providersTimeRange);
            dispatchTimeLine(new TimeLineCreateInfo("explicit call"));
            return Result.SUCCESS;
      }

      private void updateCurrentUserState(UserState userState) {
            // The registration check runs after the store, so it reads the new state.
            currentUserState.set(userState);
            switchLocationProviderRegistrationIfNeeded();
      }

      /**
       * A null state, a null wrapper or a null value all yield null.
       */
      private MotType extractMot(UserState userState) {
            MotType currentMot = null;
            if (userState != null) {
                  UserStateData<MotType> userStateMot = userState.getMot();
                  currentMot = userStateMot != null ? userStateMot.getData() : null;
            }
            return currentMot;
      }

      /**
       * A null state, a null wrapper or a null value all yield null.
       */
      private VisitedPlaces extractVisitedPlaces(UserState userState) {
            VisitedPlaces currentVisits = null;
            if (userState != null) {
                  UserStateData<VisitedPlaces> visits = userState.getVisits();
                  currentVisits = visits != null ? visits.getData() : null;
            }
            return currentVisits;
      }

      /**
       * Looks up each visited place in the repository and skips failed lookups, null places and
       * places whose manual source is HERE. It keeps the best remaining place according to
       * isBetterPlace and returns null when no visit qualifies.
       */
      private TSOPlace extractBestVisit(UserState userState) {
            //extract visits from user state and extract current place from visits
            TSOPlace bestVisit = null;
            VisitedPlaces currentVisits = extractVisitedPlaces(userState);
            if (currentVisits != null) {
                  for (PlaceID visitPlaceId : currentVisits) {
                        TSOPlace place = null;
                        ResultData<TSOPlace> tsoPlaceResultData = placeRepoModule.getPlace(visitPlaceId);
                        if (tsoPlaceResultData != null && tsoPlaceResultData.isSuccess()) {
                              place = tsoPlaceResultData.getData();
                              logger.d(TAG, "got visit in place: " + place);
                              if (place != null && place.getManualPlaceSource() != ManualPlaceSource.HERE && isBetterPlace(bestVisit, place)) {
                                    bestVisit = place;
                              }
                        }
                  }
            } else {
                  logger.d(TAG, "no visited places");
            }
            return bestVisit;
      }

      //a new place is better when the old one is missing, the new one gains a name,
      //or the new one is home/work while the old one is not
      private boolean isBetterPlace(TSOPlace oldPlace, TSOPlace newPlace) {
            // Example: for visits in the order unnamed A, named B, unnamed home H, A beats null, B
            // beats A because it adds a name, and H beats B because H is home and B has neither
            // tag, so H is kept. An old home or work place loses only when it is unnamed and the
            // new one is named.
            boolean isBetterPlace = true;
            if (oldPlace == null) {
                  isBetterPlace = newPlace != null;
            } else if (oldPlace.getName() != null || newPlace.getName() == null) {
                  if (oldPlace.getSemanticTag() == SemanticTag.PLACE_SEMATIC_WORK || oldPlace.getSemanticTag() == SemanticTag.PLACE_SEMATIC_HOME ||
                          (newPlace.getSemanticTag() != SemanticTag.PLACE_SEMATIC_HOME && newPlace.getSemanticTag() != SemanticTag.PLACE_SEMATIC_WORK)) {
                        isBetterPlace = false;
                  } else {
                        isBetterPlace = true;
                  }
            }
            return isBetterPlace;
      }

      /**
       * Runs with the switchWorkMode lock held. The registration is recomputed for the new mode,
       * and only the background-to-active transition dispatches a job.
       */
      private synchronized void switchWorkModeInternal(WorkMode newMode) {
            WorkMode oldMode = workMode;
            workMode = newMode;
            switchLocationProviderRegistrationIfNeeded();
            if (oldMode == WorkMode.BACKGROUND && newMode == WorkMode.ACTIVE) {
                  dispatchTimeLine(new TimeLineCreateInfo("switch from background to foreground"));
            }
      }

      /**
       * Switches the work mode of the algorithm between background and active<br>
       * Active requests are counted; the mode becomes active on the first request<br>
       * and returns to background when all active requests were released.
       *
       * @param newWorkMode - the requested mode
       * @return the current WorkMode
       */
      public synchronized WorkMode switchWorkMode(WorkMode newWorkMode) {
            // Example: ACTIVE, ACTIVE, BACKGROUND leaves the counter at 1 and the mode active; a
            // second BACKGROUND brings it to 0 and switches to background; a BACKGROUND at 0 is
            // ignored. Any requested mode other than ACTIVE counts as a release.
            if (newWorkMode == WorkMode.ACTIVE) {
                  if (activeWorkModeCounter++ == 0) {
                        switchWorkModeInternal(WorkMode.ACTIVE);
                  }
            } else if (activeWorkModeCounter > 0 && --activeWorkModeCounter == 0) {
                  switchWorkModeInternal(WorkMode.BACKGROUND);
            }
            // Returns the resulting mode, which differs from the requested one while other ACTIVE
            // requests remain.
            return workMode;
      }

      /**
       * Does not wait. A new day clears the stored timeline and dispatches a future-day job, so
       * the first call for a day returns SUCCESS with whatever is stored at that moment, normally
       * null. Later calls return the built timeline once ON_SINC_FUTURE_TIMELINE_CREATED has been
       * sent.
       */
      public synchronized ResultData<ITimeLine> getFutureDayTimeLine(Calendar requestedDay) {
            // Only days whose start lies after the provider range end are accepted; any other day
            // fails with GENERAL_ILLEGAL_PARAMETER_VALUE and changes nothing.
            if (!isFutureDay(requestedDay, providersTimeRange)) {
                  logger.e(TAG, "trying to get future day timeline for illegal date: " + requestedDay);
                  return new ResultData<ITimeLine>(ResultCode.GENERAL_ILLEGAL_PARAMETER_VALUE, null);
            }
            Calendar currentFutureDayCal = futureDayTimelineDate.get();
            //check if the requested day is different from the current future day
            if (!sameDay(requestedDay, currentFutureDayCal)) {
                  //reset the time line and request to update it
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTime(requestedDay.getTime());
                  futureDayTimelineDate.set(calendar);
                  futureDayTimeline.set(null);
                  dispatchTimeLine(new TimeLineCreateInfo("get new future day timeline", true));
            }
            // A repeated request for the same day dispatches nothing and returns the cached
            // timeline.
            return new ResultData<ITimeLine>(ResultCode.SUCCESS, futureDayTimeline.get());
      }

      /**
       * Clears the selected day and its timeline, resets the future provider with a null range and
       * tells external listeners. Jobs that run afterwards skip the future-day step.
       */
      public synchronized void resetFutureDayTimeLine() {
            logger.d(TAG, "reset future day timeline");
            futureDayTimelineDate.set(null);
            futureDayTimeline.set(null);
            futureTasksProvider.resetProvider(null);
            MessageImpl<MessageType, Void> message = new MessageImpl<>(MessageType.ON_SINC_FUTURE_TIMELINE_RESET, null);
            externalMessageEngine.addMessage(message);
      }

      private boolean sameDay(Calendar day, Calendar currentFutureDay) {
            // Null on either side counts as different, so the first request after a reset always
            // selects a new day.
            if (day == null || currentFutureDay == null) {
                  return false;
            }
            // Example: 09:00 and 22:00 on the same date reduce to the same start-of-day value and
            // compare equal.
            long dayStartOfDay = tsoTimeUtil.startOfDayTime(day.getTimeInMillis());
            long currentFutureDayForStartOfDay = tsoTimeUtil.startOfDayTime(currentFutureDay.getTimeInMillis());
            return dayStartOfDay == currentFutureDayForStartOfDay;
      }

      private boolean isFutureDay(Calendar day, TimeLineRange timeLineRange) {
            // Example: if the range ends at the last millisecond of tomorrow, the day after
            // tomorrow starts later and is a future day, while tomorrow starts earlier and is not.
            long dayStartOfDay = tsoTimeUtil.startOfDayTime(day.getTimeInMillis());
            long timeLineEndTime = timeLineRange.getEnd();
            return (dayStartOfDay > timeLineEndTime);
      }

      /**
       * Resets the future provider to the chosen day's range before reading its tasks. It then
       * builds the day from the future params factory, the current place, MOT and work mode, and
       * the last multi-day timeline, which run builds first when none exists.
       */
      private ITimeLine createFutureTimeLine(Calendar futureDay) {
            TimeLineRange futureDayRange = new TimeLineRange(tsoTimeUtil, futureDay, 0);
            futureTasksProvider.resetProvider(futureDayRange);
            Set<ATask> tasks = futureTasksProvider.getTasks();
            UserState userState = currentUserState.get();
            TSOPlace currentPlace = extractBestVisit(userState);
            MotType currentMot = extractMot(userState);
            TimeLineParams params = futureTimeLineParamsFactory.createTimeLineParams(currentPlace, currentMot, workMode, futureDayRange);
            IMultiDayTimeLine lastMultiDayTimelineVal = lastMultiDayTimeline.get();
            return futureDayTimeLineProcessor.createTimeLine(params, tasks, (MultiDayTimeLine) lastMultiDayTimelineVal);
      }

      @Override
      public void onSolChanged(POI poi) {
            //a new SOL fix arrived
            dispatchTimeLine(new TimeLineCreateInfo("SOL change"));
      }

      /**
       * A thread pool policy for the task manager, where the todays timeline job has higher preference over future day job.
       */
      class TaskManagerQueuePolicy implements RejectedExecutionHandler {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                  // Called when the worker is busy and the single queue slot is taken. A rejected
                  // future-day job is dropped. A rejected today job replaces a waiting future-day
                  // job, and is dropped if the waiting job is itself for today. Little is lost,
                  // because each job reads the latest state and also rebuilds any selected future
                  // day.
                  if (!e.isShutdown()) {
                        // dispatchTimeLine submits only CreateTimeLineJob instances, which this
                        // cast relies on.
                        CreateTimeLineJob currentJob = (CreateTimeLineJob) r;
                        //if new job is for today
                        if (!currentJob.info.futureDay) {
                              //check the queued job, if its a future day then remove it and add this one
                              BlockingQueue<Runnable> queue = e.getQueue();
                              CreateTimeLineJob queuedJob = (CreateTimeLineJob) queue.peek();
                              if (queuedJob != null) {
                                    if (queuedJob.info.futureDay) {
                                          //keep only todays jobs in the queue - as they are more important
                                          queue.poll();
                                          // The poll freed the queue slot, so this execute
                                          // normally queues the job instead of being rejected
                                          // again.
                                          e.execute(r);
                                    }
                              }
                        }
                  }
            }
      }

      /**
       * Timeline calculation and sending job
       */
      class CreateTimeLineJob implements Runnable {
            /**
             * Audit record for this job; run fills in its timings and processor infos.
             */
            private final TimeLineCreateInfo info;

            private CreateTimeLineJob(TimeLineCreateInfo info) {
                  this.info = info;
            }

            @Override
            public void run() {
                  try {
                        long start = tsoTimeUtil.getCurrentTimeMillis();
                        //a future day job skips todays timeline creation unless there is no todays timeline yet
                        if (!info.futureDay || lastMultiDayTimeline.get() == null) {
                              MultiDayTimeLine multiDayTimeLine = createTimeLine();
                              //TODO wrap exceptions in invoker!!!
                              SincExternalMessage output = new SincExternalMessage(multiDayTimeLine);
                              MessageImpl<MessageType, SincExternalMessage> message = new MessageImpl<>(MessageType.ON_SINC_TIMELINE_CREATED, output);
                              logger.d(TAG, "sending timeline on external message engine");
                              long externalMessageStart = tsoTimeUtil.getCurrentTimeMillis();
                              externalMessageEngine.addMessage(message);
                              // When both timelines are sent, the later future-day send overwrites
                              // this timing.
                              info.setExternalMessageTime(tsoTimeUtil.getCurrentTimeMillis() - externalMessageStart);
                              setTimeLineInfo(info, multiDayTimeLine);
                        }
                        // Checked on every job, so a today job also refreshes the selected future
                        // day.
                        Calendar fetureDayVal = futureDayTimelineDate.get();
                        if (fetureDayVal != null) {
                              //create a new timeline
                              ITimeLine futureTimeline = createFutureTimeLine(fetureDayVal);
                              // A null result leaves the previous future timeline in place and
                              // sends nothing.
                              if (futureTimeline != null) {
                                    futureDayTimeline.set(futureTimeline);
                                    // The message carries its own Calendar copy of the day,
                                    // separate from the stored date.
                                    Calendar futureDay = Calendar.getInstance();
                                    futureDay.setTime(fetureDayVal.getTime());
                                    SincFutureTimelineMessage futureTimelineMessage = new SincFutureTimelineMessage(futureDay, futureTimeline);
                                    //send external message
                                    MessageImpl<MessageType, SincFutureTimelineMessage> futureMessage = new MessageImpl<>(MessageType.ON_SINC_FUTURE_TIMELINE_CREATED, futureTimelineMessage);
                                    logger.d(TAG, "sending future timeline on external message engine");
                                    long externalMessageStart = tsoTimeUtil.getCurrentTimeMillis();
                                    externalMessageEngine.addMessage(futureMessage);
                                    info.setExternalMessageTime(tsoTimeUtil.getCurrentTimeMillis() - externalMessageStart);
                              }
                        }
                        long end = tsoTimeUtil.getCurrentTimeMillis();
                        // Marks the info as executed and audits it a second time, with the total
                        // run time.
                        if (info != null) {
                              info.setAsExecuted(end - start);
                              auditManager.audit(info, eAuditLabels.TIMELINE_CREATE);
                        }
                  } catch (Exception e) {
                        // The failure is printed and logged, then rethrown. The remaining steps,
                        // including the executed audit, are skipped, and the executor receives the
                        // exception.
                        e.printStackTrace();
                        logger.e(TAG, "failed to create timeline", e);
                        throw e;
                  }
            }

            /**
             * Copies each raw timeline's processor info, in timeline order, into the array that
             * objectToMap writes for the audit.
             */
            private void setTimeLineInfo(TimeLineCreateInfo info, MultiDayTimeLine multiDayTimeLine) {
                  List<TimeLine> timeLines = multiDayTimeLine.getRawTimeLines();
                  List<TimeLineProcessorInfo> timeLineProcessorInfos = new ArrayList<>();
                  for (TimeLine timeLine : timeLines) {
                        timeLineProcessorInfos.add(timeLine.getTimeLineProcessorInfo());
                  }
                  info.timeLineProcessorInfos = timeLineProcessorInfos.toArray(new TimeLineProcessorInfo[0]);
            }
      }

      /**
       * Audit record for one timeline job. It is written once on dispatch in the created state and
       * again after running in the executed state; objectToMap and initObjectFromMap use the same
       * keys.
       */
      static class TimeLineCreateInfo implements IMappable {
            private static final String CREATED = "created";
            private static final String EXECUTED = "executed";

            private String cause;
            private boolean futureDay;
            /**
             * Milliseconds of the selected future day's Calendar, or null when no future day was
             * set at dispatch.
             */
            private Long futureDayTime;
            private String state;

            /**
             * Stay null until setAsExecuted and setExternalMessageTime run; boxed so the map
             * records their absence as null.
             */
            private Long executionTime;
            private Long externalMessageTime;
            private TimeLineProcessorInfo[] timeLineProcessorInfos;

            /**
             * The empty constructor lets initObjectFromMap fill an instance from a map.
             */
            public TimeLineCreateInfo() {
            }

            public TimeLineCreateInfo(String cause, boolean futureDay) {
                  this.cause = cause;
                  this.futureDay = futureDay;
                  this.state = CREATED;
            }

            public TimeLineCreateInfo(String cause) {
                  this(cause, false);
            }

            public void setFutureDayTime(Calendar futureDayTime) {
                  this.futureDayTime = futureDayTime.getTimeInMillis();
            }

            public void setAsExecuted(long executionTime) {
                  this.state = EXECUTED;
                  this.executionTime = executionTime;
            }

            public void setTimeLineProcessorInfos(TimeLineProcessorInfo[] timeLineProcessorInfos) {
                  this.timeLineProcessorInfos = timeLineProcessorInfos;
            }

            public void setExternalMessageTime(long externalMessageTime) {
                  this.externalMessageTime = externalMessageTime;
            }

            @Override
            public void initObjectFromMap(Map<String, Object> map) {
                  this.cause = (String) map.get("cause");
                  // A missing futureDay key reads as false; the long values are read through
                  // MapConversionUtils.getLong.
                  this.futureDay = MapConversionUtils.getBoolean(map, "futureDay", false);
                  this.futureDayTime = MapConversionUtils.getLong(map, "futureDayTime");
                  this.state = (String) map.get("state");
                  this.executionTime = MapConversionUtils.getLong(map, "executionTime");
                  this.externalMessageTime = MapConversionUtils.getLong(map, "externalMessageTime");
                  this.timeLineProcessorInfos = MapConversionUtils.getArray(map, "timeLineProcessorInfos", TimeLineProcessorInfo.class);
            }

            @Override
            public Map<String, Object> objectToMap() {
                  Map<String, Object> map = new HashMap<String, Object>();
                  map.put("cause", cause);
                  map.put("futureDay", futureDay);
                  map.put("futureDayTime", futureDayTime);
                  map.put("state", state);
                  map.put("executionTime", executionTime);
                  map.put("externalMessageTime", externalMessageTime);
                  // The processor infos are stored as a list of their own maps, and the key is
                  // left out when there are none.
                  if (this.timeLineProcessorInfos != null) {
                        List<Map<String, Object>> timeLineProcessorInfosList = new ArrayList<>();
                        for (TimeLineProcessorInfo timeLineProcessorInfo : this.timeLineProcessorInfos) {
                              timeLineProcessorInfosList.add(timeLineProcessorInfo.objectToMap());
                        }
                        map.put("timeLineProcessorInfos", timeLineProcessorInfosList);
                  }
                  return map;
            }

            @Override
            public String toString() {
                  final StringBuilder sb = new StringBuilder("TimeLineCreateInfo{");
                  sb.append("cause='").append(cause).append('\'');
                  sb.append(", futureDay=").append(futureDay);
                  sb.append(", futureDayTime=").append(futureDayTime);
                  sb.append(", state='").append(state).append('\'');
                  sb.append(", executionTime=").append(executionTime);
                  sb.append(", externalMessageTime=").append(externalMessageTime);
                  sb.append(", timeLineProcessorInfos=").append(Arrays.toString(timeLineProcessorInfos));
                  sb.append('}');
                  return sb.toString();
            }

            @Override
            public boolean equals(Object o) {
                  // Compares every field, using Arrays.equals for the processor infos so that
                  // arrays with equal elements match.
                  if (this == o) return true;
                  if (o == null || getClass() != o.getClass()) return false;

                  TimeLineCreateInfo that = (TimeLineCreateInfo) o;

                  if (futureDay != that.futureDay) return false;
                  if (cause != null ? !cause.equals(that.cause) : that.cause != null) return false;
                  if (futureDayTime != null ? !futureDayTime.equals(that.futureDayTime) : that.futureDayTime != null)
                        return false;
                  if (state != null ? !state.equals(that.state) : that.state != null) return false;
                  if (executionTime != null ? !executionTime.equals(that.executionTime) : that.executionTime != null)
                        return false;
                  if (externalMessageTime != null ? !externalMessageTime.equals(that.externalMessageTime) : that.externalMessageTime != null)
                        return false;
                  return Arrays.equals(timeLineProcessorInfos, that.timeLineProcessorInfos);
            }

            @Override
            public int hashCode() {
                  // Combines the same fields as equals with the usual 31 multiplier, so equal
                  // records hash alike.
                  int result = cause != null ? cause.hashCode() : 0;
                  result = 31 * result + (futureDay ? 1 : 0);
                  result = 31 * result + (futureDayTime != null ? futureDayTime.hashCode() : 0);
                  result = 31 * result + (state != null ? state.hashCode() : 0);
                  result = 31 * result + (executionTime != null ? executionTime.hashCode() : 0);
                  result = 31 * result + (externalMessageTime != null ? externalMessageTime.hashCode() : 0);
                  result = 31 * result + Arrays.hashCode(timeLineProcessorInfos);
                  return result;
            }
      }


}
