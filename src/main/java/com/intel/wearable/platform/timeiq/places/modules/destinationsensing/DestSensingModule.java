/*
 * Decides when to sense the user's destination and hands the chosen candidate to registered
 * listeners. A switch to car or public transport, reported by the user-state manager or found by
 * enableModule, or a call to startSensingManually, makes the module Active and registers it for
 * fused location samples. Each usable sample first refreshes the candidates from current calendar
 * and BE events, then feeds the prediction engine. updateListeners stores a winner and notifies
 * listeners only when the winner changes. Any other mode, the loss of all candidates, or
 * disableModule stops the engine, unregisters from the sensors and clears a reported winner;
 * module state, the manual flag, the winner and its time are saved and restored as a map together
 * with the engine's own map.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventsResponse;
import com.intel.wearable.platform.timeiq.api.userstate.IUserStateChangeListener;
import com.intel.wearable.platform.timeiq.api.userstate.UserState;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateChanges;
import com.intel.wearable.platform.timeiq.api.userstate.UserStateType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.location.TSOPosition;
import com.intel.wearable.platform.timeiq.common.utils.listener.ObserverHelper;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.internalApi.route.IBasicRouteProvider;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;
import com.intel.wearable.platform.timeiq.places.locationprovider.LocationQualityInfo;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.locationhistory.ILocationHistoryModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.SensorModeRequest;
import com.intel.wearable.platform.timeiq.userstate.IUserStateManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Destination Sensing main flow. Listens to events, location and user-state to detect the destination of the user.
 */
public class DestSensingModule extends ASensorDataReceiver implements IMappable, IUserStateChangeListener, IDestinationDetectionModule<IDestinationSensingCandidate, IDestinationSensingChangeListener>,
        ISensorDataReceiver {

    private static String TAG = DestSensingModule.class.getSimpleName();
    /**
     * A winner is hidden by getCurrent once 20 minutes, that is 1,200,000 ms, have passed since
     * the last updateListeners call.
     */
    private static long TIME_UNTIL_WINNER_IS_OLD = 20 * 60 * 1000;
    /**
     * This is the fused sampling interval in seconds; generateReceiverSensorsRequest turns it into
     * 60,000 ms.
     */
    private static final long FUSE_FREQUENCY = 60;
    /**
     * Samples whose accuracy is at or above 100, in the units getAccuracy reports, are skipped.
     */
    private static final double MIN_ALLOWED_FUSE_ACCURACY = 100;
    private DestSensingPredictionEngine destSensingEngine;
    /**
     * The module is Active from activation until stopModule. activateModule registers for location
     * only when leaving NonActive.
     */
    private ModuleState moduleState = ModuleState.NonActive;
    private boolean wasActivatedManually; // should be true when the user manually activates dest sensing module.
    private ObserverHelper<IDestinationSensingChangeListener> listeners = new ObserverHelper<>();
    /**
     * Holds the last winner sent to listeners, or null when there is none.
     */
    private DestinationCandidate curWinner = null;
    /**
     * The value is -1 until the first updateListeners call, so the age getCurrent computes is the
     * current time plus one, far above the limit for any real clock.
     */
    private long lastDetectionTime = -1;
    /**
     * disableModule sets this flag and enableModule clears it. Only onStateChanged checks it.
     */
    private boolean isDisabled = false;
    private ISensorsEngine sensorsEngine;
    private ILocationProvider locationProvider;
    private IUserStateManagerModule userStateManagerModule;
    private IEventsEngineModule eventsEngineModule;
    private ITSOTimeUtil timeUtil;
    private ILocationHistoryModule locationHistoryModule;
    private IAuthorizationManager authManager;
    private final IAuditManager auditManager;
    private final IBasicRouteProvider routeProvider;
    private ITimeUtil_ISO8601 timeUtil_iso8601;

    /**
     * @param sensorsEngine             - sensors engine module
     * @param locationProvider          - location provider module
     * @param userStateManagerModule    - user state module
     * @param eventsEngineModule        - events engine module
     * @param auditManager              - audits manager module
     * @param logger                    - logger
     * @param locationHistoryModule     - user location history module
     * @param timeUtil                  - time utilities module
     * @param authManager               - authorization manager
     * @param routeProvider             - routing module
     * @param timeUtil_iso8601          - iso8601 time utilities
     */
    public DestSensingModule(ISensorsEngine sensorsEngine, ILocationProvider locationProvider,
                             IUserStateManagerModule userStateManagerModule,
                             IEventsEngineModule eventsEngineModule, IAuditManager auditManager,
                             ITSOLogger logger, ILocationHistoryModule locationHistoryModule,
                             ITSOTimeUtil timeUtil, IAuthorizationManager authManager,
                             IBasicRouteProvider routeProvider, ITimeUtil_ISO8601 timeUtil_iso8601) {
        super(logger);
        logger.d(TAG, "Starting DestSensingModule");

        this.sensorsEngine = sensorsEngine;
        this.locationProvider = locationProvider;
        this.userStateManagerModule = userStateManagerModule;
        this.eventsEngineModule = eventsEngineModule;
        this.timeUtil = timeUtil;
        this.locationHistoryModule = locationHistoryModule;
        this.authManager = authManager;

        this.auditManager = auditManager;
        this.routeProvider = routeProvider;
        this.timeUtil_iso8601 = timeUtil_iso8601;

        // From this point onStateChanged can be called with mode-of-transport changes.
        userStateManagerModule.registerForStateChanges(this);
        this.destSensingEngine = new DestSensingPredictionEngine(this, auditManager, logger, locationHistoryModule, authManager, timeUtil,
                routeProvider, timeUtil_iso8601);

        // Restore runs last, after the engine exists, so a saved state that was active and had
        // candidates resumes sensing at once.
        restoreModule();
    }

    /**
     * default constructor for externalization factory
     */
    public DestSensingModule()
    {
        // Resolves every collaborator from the global class factory.
        this(ClassFactory.getInstance());
    }

    /**
     * ctor for DI
     * @param factory C-tor
     */
    public DestSensingModule(ClassFactory factory)
    {
        this(factory.resolve(ISensorsEngine.class), factory.resolve(ILocationProvider.class),
        factory.resolve(IUserStateManagerModule.class), factory.resolve(IEventsEngineModule.class),
                factory.resolve(IAuditManager.class), factory.resolve(ITSOLogger.class), factory.resolve(ILocationHistoryModule.class),
                                factory.resolve(ITSOTimeUtil.class), factory.resolve(IAuthorizationManager.class),
                                factory.resolve(IBasicRouteProvider.class), factory.resolve(ITimeUtil_ISO8601.class));
    }

    @Override public void onStateChanged(final UserState oldState, final UserState newState, final UserStateChanges changes) {

        // A disabled module ignores every state change, including the candidate check at the end.
        if (isDisabled) {
            logger.d(TAG, "onStateChanged: module is disabled, not activating.");
            return;
        }

        // Only a changed MOT with a non-null value switches the module on or off; other changes
        // fall through to the candidate check.
        if (changes.isChanged(UserStateType.MOT) && newState != null && newState.getMot() != null && newState.getMot().getData() != null) {
            MotType mot = newState.getMot().getData();

            logger.d(TAG, "onStateChanged. MOT = " + mot + ". module state = " + moduleState);
            // Car and public transport start sensing.
            if (mot.equals(MotType.CAR) || mot.equals(MotType.PUBLIC_TRANSPORT)) {

                activateModule();
            } else {
                //stop dest sensing module in any other state
                if (moduleState.equals(ModuleState.Active)) {
                    stopModule();
                    moduleState = ModuleState.NonActive;
                }
                return;
            }
        }

        // Reached after an activation or when the MOT did not change. An engine with no candidates
        // stops the module, which also clears a reported winner.
        if (!destSensingEngine.hasCandidates()) {
            stopModule();
        }

    }

    private void activateModule() {
        // Only a move from NonActive registers for location and clears the manual flag. An already
        // Active module, including one started manually, keeps its registration and its flag.
        if (!moduleState.equals(ModuleState.Active)) {
            wasActivatedManually = false;
            moduleState = ModuleState.Active;
            initLocationListener();

        }

        // The engine is told on every call, even when the module was already Active.
        destSensingEngine.onStateChanged();
    }

    /**
     * Handles a location sample arriving from the sensors engine.
     *
     * @param data - arrived location data
     */
    @Override
    public void onDataReceivedInternal(BaseSensorData data) {
        logger.d(TAG, "onDataReceived. data = " + data);
        // only fused or GPS location samples are used
        if (data.getSensorType().equals(SensorType.FUSED) || data.getSensorType().equals(SensorType.GPS)) {
            if (data instanceof LocationBaseSensorData) {
                double accuracy = ((LocationBaseSensorData) data).getLocationData().getAccuracy();
                // For example, a sample with accuracy 35 is used, while one with accuracy 150 is
                // only logged.
                if (accuracy < MIN_ALLOWED_FUSE_ACCURACY) {
                    // Candidates are refreshed from the events before each usable sample, so new
                    // or removed events take effect right away.
                    updateCandidates();
                    // With no candidates, or when the module is not Active, the sample is dropped
                    // and the location registration is removed. The early return skips the final
                    // check, so stopModule and its listener notification do not run on this path.
                    if (!destSensingEngine.hasCandidates() || !moduleState.equals(ModuleState.Active))
                    {
                        moduleState = ModuleState.NonActive;
                        unregisterLocationReceiver();
                        return;
                    }

                    destSensingEngine.updateModelWithLocationData((LocationBaseSensorData) data);
                } else {
                    logger.d(TAG, "Not using location sample. accuracy = " + accuracy);
                }

            }
        }

        // This is also reached for ignored samples, such as those from another sensor type or with
        // poor accuracy, so an engine with no candidates still stops the module.
        if (!destSensingEngine.hasCandidates()) {
            stopModule();
        }
    }

    /**
     * Stores the new winner and notifies the listeners if it differs from the current one.
     *
     * @param winner - the new candidate
     */
    public void updateListeners(final IDestinationSensingCandidate winner) {
        // The detection time is refreshed on every call, even when the winner is unchanged, and
        // this keeps getCurrent returning the winner.
        lastDetectionTime = getCurrentTimeInMillis();
        // Listeners are notified only on a change. Two nulls do nothing, while a first winner, a
        // null replacing a winner, or a winner unequal to the current one is stored and sent. A
        // winner that is not a DestinationCandidate makes the cast fail.
        if ((curWinner != null || winner != null) && (curWinner == null || !curWinner.equals(winner))) {
            curWinner = (DestinationCandidate) winner;
            listeners.notifyObservers(new ObserverHelper.IObserverNotifier<IDestinationSensingChangeListener>() {
                                          @Override
                                          public void notify(final IDestinationSensingChangeListener listener) {
                                              // Listeners receive the argument itself, which is
                                              // null when the destination is cleared.
                                              listener.onDestinationSensed(winner);
                                          }
                                      }
            );
        }
    }

    /**
     * Clears a reported winner through updateListeners(null), which also refreshes
     * lastDetectionTime.
     */
    private void notifyIfDestinationDeleted() {
        if (curWinner != null) {
            updateListeners(null);
        }
    }

    private void initLocationListener() {
        logger.d(TAG, "initLocationListener()");
        sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());
    }

    @Override
    public ReceiverSensorsRequest generateReceiverSensorsRequest() {
        ReceiverSensorsRequest requestedSensors = new ReceiverSensorsRequest();
        // Only fused samples are requested, every 60,000 ms. onDataReceivedInternal would still
        // accept GPS samples if any arrived.
        requestedSensors.addSensorSingleRequest(SensorType.FUSED, new SensorModeRequest(TimeUnit.SECONDS.toMillis(FUSE_FREQUENCY)));

        return requestedSensors;
    }

    @Override
    public void onStatusDataReceived(BaseSensorStatusData baseSensorStatusData) {

    }

    private long getCurrentTimeInMillis() {
        return this.timeUtil.getCurrentTimeMillis();
    }

    private void stopModule() {
        logger.d(TAG, "Stopping module. moduleState = " + moduleState + ", hasCandidates = " + destSensingEngine.hasCandidates());
        moduleState = ModuleState.NonActive;
        // The engine is stopped before the sensor registration is dropped. The last step sends a
        // null winner to listeners only if a winner had been reported.
        destSensingEngine.stopPrediction();
        unregisterLocationReceiver();
        notifyIfDestinationDeleted();
    }

    @Override
    public boolean isActive() {
        return this.moduleState.equals(ModuleState.Active);
    }

    private void unregisterLocationReceiver() {
        this.sensorsEngine.unRegisterReceiverFromAllSensors(this);
    }

    @Override
    public IDestinationSensingCandidate getCurrent()
    {
        DestinationCandidate res = null;
        logger.d(TAG, "requesting current winner. isValid = " + ((getCurrentTimeInMillis() - lastDetectionTime) < TIME_UNTIL_WINNER_IS_OLD));
        // Suppose a winner was detected at time t. A query at t + 19 min returns it, but at t + 20
        // min the age of 1,200,000 ms is not below the limit, so null is returned while curWinner
        // itself is kept.
        if ((getCurrentTimeInMillis() - lastDetectionTime) < TIME_UNTIL_WINNER_IS_OLD) {
            logger.d(TAG, "requesting current winner. Winner = " + curWinner);
            res = curWinner;
        }
        return res;
    }

    @Override
    public DestinationCandidate getPrevious() {
        logger.e(TAG, "Requesting previous winner. currently not supported!");
        return null;
    }

    //region members

    @Override
    public ISensorDataReceiver getDataReceiverListener() {
        return this;
    }

    @Override
    public ModuleState getModuleState() {
        return moduleState;
    }

    @Override
    public void registerListener(IDestinationSensingChangeListener listener) {
        logger.d(TAG, "registering listener " + listener);
        this.listeners.register(listener);
    }

    @Override
    public void unregisterListener(IDestinationSensingChangeListener listener) {
        logger.d(TAG, "unregistering listener " + listener);
        this.listeners.unregister(listener);
    }

    @Override
    public void storeModule() {
        if(destSensingEngine != null) {
            destSensingEngine.store();
        }
    }

    /**
     * Restores the prediction engine and resumes location listening if it was active with candidates.
     */
    @Override
    public void restoreModule() {
        if (destSensingEngine != null) {
            destSensingEngine.restore();
        }
        logger.d(TAG, "Finished restoring module");

        // just start listening to dest sensors if needed
        if (destSensingEngine.isActive() && destSensingEngine.hasCandidates()) {
            moduleState = ModuleState.Active;
            initLocationListener();
            destSensingEngine.onStateChanged();
        }

    }

    //endregion


    //region IDestinationDetectionModule

    @Override
    public ModuleType getModuleType() {
        return ModuleType.DestinationSensing;
    }

    /**
     * Updates the candidates from the current events and returns the engine's candidate set.
     */
    @Override
    public Set<DestinationCandidate> getActiveCandidates() {
        // The candidates are refreshed first, so the returned set reflects the current events.
        this.updateCandidates();

        return this.destSensingEngine.getCandidates();
    }

    Set<DestinationCandidate> getRemovedCandidates() {
        return this.destSensingEngine.getRemovedCandidates();
    }

    @Override
    public void startSensingManually() {
        // This marks a manual start so that stopSensingManually can end it. Unlike activateModule,
        // it sets Active and registers for location whatever the current state is.
        this.wasActivatedManually = true;
        this.moduleState = ModuleState.Active;
        initLocationListener();
        destSensingEngine.onStateChanged();

    }

    @Override
    public void stopSensingManually() {
        // Only a manual start can be stopped this way. A session started by a MOT change has the
        // flag cleared by activateModule, so this call does nothing for it.
        if (this.wasActivatedManually) {
            stopModule();
        }
    }

    @Override
    public void disableModule() {
        logger.d(TAG, "disableModule called. moduleState = " + moduleState);
        // Stopping first releases the engine and the sensor registration, and the flag then blocks
        // later user-state changes.
        if (this.isActive()) {
            stopModule();
        }
        this.isDisabled = true;
    }

    @Override
    public void enableModule() {
        logger.d(TAG, "enableModule called. moduleState = " + moduleState);

        // Re-enabling does not wait for the next MOT change: the current state is read, and car or
        // public transport activates the module at once.
        isDisabled = false;
        ResultData<UserState> userStateResult = userStateManagerModule.getCurrentState();
        if (userStateResult != null && userStateResult.getData() != null) {
            UserState userState = userStateResult.getData();
            if (userState.getMot() != null && userState.getMot().getData() != null) {
                MotType mot = userState.getMot().getData();
                if (mot.equals(MotType.PUBLIC_TRANSPORT) || mot.equals(MotType.CAR)) {
                    logger.d(TAG, "enableModule. mot = " + mot);

                    activateModule();
                    // With no candidates the activation is undone at once.
                    if (!destSensingEngine.hasCandidates()) {
                        stopModule();
                    }
                }
            }
        }
    }
 //endregion

    @Override
    public void onResetReceiver() {
    }

    @Override
    public void onSampleIntervalChanged(SensorType sensorType, long newIntervalAchieved) {
    }

    public TSOPosition getCurrentLocation(long timeoutInMillis, long accuracyInMeters) {
        // A failed, empty or null result gives null, so callers must check the return value.
        ResultData<TSOPosition> resultData = locationProvider.getCurrentLocation(new LocationQualityInfo(timeoutInMillis, accuracyInMeters));
        if (resultData != null && resultData.isSuccess() && resultData.getData() != null) {
            return resultData.getData();
        }
        return null;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // The engine is rebuilt only when its map is present; otherwise the engine built by the
        // constructor stays.
        Map destSensingEngineMap = (Map) map.get("destSensingEngine");
        if (destSensingEngineMap != null) {
            this.destSensingEngine = new DestSensingPredictionEngine(this, auditManager, logger, locationHistoryModule, authManager, timeUtil,
                    routeProvider, timeUtil_iso8601);
            this.destSensingEngine.initObjectFromMap(destSensingEngineMap);
        }

        String moduleStateName = (String) map.get("moduleState");
        if (moduleStateName != null) {
            // valueOf throws if the stored name matches no ModuleState constant.
            moduleState = ModuleState.valueOf(moduleStateName);
        }

        // Unboxing throws NullPointerException if this key is missing, whereas every other key
        // here is optional.
        wasActivatedManually = (Boolean) map.get("wasActivatedManually");

        Map curWinnerMap = (Map) map.get("curWinner");
        if (curWinnerMap != null) {
            curWinner = new DestinationCandidate( );
            curWinner.initObjectFromMap(curWinnerMap);
        }

        // The value is read as a Number, so any numeric type the map holds, such as Integer for a
        // small value, converts to long.
        Number detectionTime = (Number) map.get("lastDetectionTime");
        if (detectionTime != null) {
            lastDetectionTime = detectionTime.longValue();
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();

        if (destSensingEngine != null) {
            map.put("destSensingEngine", destSensingEngine.objectToMap());
        }

        if (moduleState != null) {
            map.put("moduleState", moduleState.name());
        }

        // These keys match those read in initObjectFromMap. The engine and the winner are nested
        // as maps and left out when null.
        map.put("wasActivatedManually", wasActivatedManually);

        if (curWinner != null) {
            map.put("curWinner", curWinner.objectToMap());
        }

        map.put("lastDetectionTime", lastDetectionTime);

        return map;
    }

    /**
     * Gathers the current calendar and BE events, adds new candidates for them
     * and removes candidates whose events are gone.
     */
    public void updateCandidates() {
        List<String> allIds = new ArrayList<>();

        // add calendar events
        List<IEvent> allCandidates = this.gatherCandidates(TSOEventType.CALENDAR);

        // gets BE events
        List<IEvent> beEvents = this.gatherCandidates(TSOEventType.BE);

        logger.d(TAG, "Found " + allCandidates.size() + " calendar events and " + beEvents.size() + " BE events.");

        // Calendar events come first, then BE events; duplicates between the two lists are not
        // filtered here.
        allCandidates.addAll(beEvents);

        for (IEvent e : allCandidates) {
            // Every event id is collected, whether or not the event becomes a new candidate, and
            // the full list is passed to deleteOldCandidates as the set of live events.
            allIds.add(e.getId());
            // The engine decides from the location, arrival time and attendance type whether to
            // add a candidate, and the new candidate goes straight into the engine's set.
            if (destSensingEngine.shouldAddCandidate(e.getLocation(), e.getArrivalTime(), e.getAttendanceType())) {
                DestinationCandidate destCandidate = DestSensingUtils.EventToCandidate(e);
                logger.d(TAG, "Adding candidate " + destCandidate);
                destSensingEngine.getCandidates().add(destCandidate);
            }

        }

        destSensingEngine.deleteOldCandidates(allIds);
    }

    /**
     * Returns the current events of the given type, or an empty list.
     */
    private List<IEvent> gatherCandidates(TSOEventType type) {

        List<IEvent> candidates = new ArrayList<>();

        ResultData<TSOEventsResponse> result = this.eventsEngineModule.getCurrentEvents(type);

        // A failed result, missing data or a null list all give an empty list, while a null result
        // would throw NullPointerException.
        if (result.isSuccess() && result.getData() != null && result.getData().getEventsList() != null) {
            for (IEvent entry : result.getData().getEventsList()) {
                candidates.add(entry);
            }
        }

        return candidates;
    }

    public DestSensingPredictionEngine getDestSensingEngine() {
        return this.destSensingEngine;
    }
}
