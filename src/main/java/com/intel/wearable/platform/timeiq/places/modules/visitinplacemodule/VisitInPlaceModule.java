/*
 * Detects when the user starts or ends a visit at a known place. It keeps one VipState per nearby
 * detected or user-defined place and feeds each one fused locations, Wi-Fi scans, motion-type
 * changes, visit-detection events and geofence exits. The states report starts and ends back
 * through visitInPlaceStart and visitInPlaceEnd into the startVisits and endVisits sets. After
 * each batch of updates, weaker starts are filtered against the best ongoing state.
 * invokeListeners then merges the events into reportedVisits, notifies listeners, audits each
 * event and persists the reported set; all of these collections are guarded by the semaphore
 * object. Reported visits persisted earlier are rebuilt into in-progress states on construction,
 * and activateModuleAndSensors must run before any sensor, visit or policy event can arrive.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SemanticTag;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.common.audit.IAuditManager;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.ITSOPlace;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.ManualPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.DetectedPlace;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorStatusData;
import com.intel.wearable.platform.timeiq.places.datatypes.IMotChangeListener;
import com.intel.wearable.platform.timeiq.places.modules.ModuleState;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.IDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.modulesapi.ModuleType;
import com.intel.wearable.platform.timeiq.places.modules.motmodule.MotDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.persistence.IStatePersistence;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry.GeoUtil;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IPC;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.IState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.InProgressState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.UnknownState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipStateType;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VipStates;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.VisitedPlaceWithVipState;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state.WifiScanWindow;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.IVisitDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.VisitDetectionModule;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;
import com.intel.wearable.platform.timeiq.sensors.engine.ASensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.engine.ISensorDataReceiver;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.IPolicyElector;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyElectorVote;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;
import com.intel.wearable.platform.timeiq.tsoaudit.protocol.eAuditLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This module exposes the high level API for detection of users visits in places. It uses information from the
 * available sensors along with algorithms applied on them, to detect that a user has arrived to/departed from a place.
 * Clients of this API register listeners that get invoked on visit-in-place start and end events.
 */
public class VisitInPlaceModule extends ASensorDataReceiver implements IMotChangeListener,
													    IDetectionModule<VisitedPlace, IVisitInPlaceListener>,
														ISensorDataReceiver, IPolicyChangeListener, IPolicyElector {
	/**
	 * Log tag passed to every logger call in this class.
	 */
	public static final String				TAG							= "VisitInPlaceModule";
	private final IDetectionModule motDetectionModule;
	private final IVisitDetectionModule visitDetectionModule;
	private final IResourceManager resourceManager;
	private final ISensorsEngine			sensorsEngine;
	private final IAuditManager				auditManager;
	/**
	 * Singleton reference set by init and cleared by dispose, so getInstance returns null before
	 * init and after dispose.
	 */
	private static VisitInPlaceModule	s_instance					= null;
	private static final boolean			VERBOSE						= false;
	/**
	 * Target spacing in milliseconds of the virtual samples updateFuse interpolates between two
	 * fuses. A gap of at most 30000 ms gets no virtual samples, and a gap of 120000 ms or more
	 * (SENSOR_SAMPLE_MAX_AGE) gets none either.
	 */
	private static final long				SENSOR_RESAMPLING_RATE		= 30000;
	// considered negligible. if this time difference is exceeded, some virtual samples will be generated
	private static final long				SENSOR_SAMPLE_MAX_AGE		= 120000;
	// never accept worse accuracy than this
	private static final float				WORST_ALLOWED_FUSE_ACCURACY	= 750;
	/**
	 * Radius used to find places around each accepted fuse, to match Wi-Fi places against the last
	 * fuse, and to drop idle out-of-range states. It is compared against
	 * GeoUtil.calculateDistance.
	 */
	public static final float				DEFAULT_SENSING_DISTANCE	= 1500;
	// how many SSIDs should match to consider a place "active"
	private static final int				MIN_POSSIBLE_SSID_MATCHES	= 1;
	// how much time that is considered safe to use a last fuse for confidence boosting upon static->moving transition
	private static final long				MAX_FUSE_AGE_FOR_STATIC_SWITCH	= 5*60*1000;
	/**
	 * Lock for vipStates, startVisits, endVisits, reportedVisits and exposedReportedVisits.
	 * Several methods take it again while already holding it, which Java monitors allow.
	 */
	private final Object					semaphore					= new Object();
	/**
	 * Listeners notified by invokeListeners in registration order; an ArrayList, so a listener
	 * added twice is notified twice.
	 */
	private final List<IVisitInPlaceListener> listeners;

	/**
	 * One state per sensed place. updatePlacesAroundLocation avoids duplicates by SensedPlace
	 * equality, and addState avoids them by detected id.
	 */
	private List<VipState>					vipStates;
	/**
	 * Visits whose start has been published and whose end has not yet been. It stays null until a
	 * restore or the first invokeListeners call, and is persisted at the end of each
	 * invokeListeners.
	 */
	private Set<VisitedPlaceWithVipState>	reportedVisits;
	/**
	 * Starts collected from the states since the last invokeListeners call; that call empties the
	 * set after publishing.
	 */
	private Set<VisitedPlaceWithVipState>	startVisits;
	/**
	 * Ends collected from the states since the last invokeListeners call. Before notification they
	 * are rebuilt with reversed confidence, and the set is emptied afterwards.
	 */
	private Set<VisitedPlaceWithVipState>	endVisits;
	/**
	 * Created on activation and kept so deactivation can unregister the same instance.
	 */
	private VisitsDetetionListener			visitListener;
	/**
	 * NonActive until activateModuleAndSensors runs; deactivateModuleAndSensors acts only while
	 * this is Active.
	 */
	private ModuleState moduleState;
	/**
	 * Owner id passed to every DAO query for detected and manual places.
	 */
	private final String userId;
    private final IGenericDaoImpl<DetectedPlace> detectedPlaceDao;
    private final IGenericDaoImpl<ManualPlace> manualPlaceDao;
    /**
     * Most recent fuse that passed the accuracy limit. It is the start point for interpolation,
     * the location used to match Wi-Fi places, and the age reference for the static-policy vote.
     */
    private ILocationData					lastFuse;

	/**
	 * May be null, in which case nothing is restored on construction and nothing is persisted
	 * after publishing.
	 */
	private final IStatePersistence<VisitInPlaceModuleState> persistence;
	public static final String TEST_TAG = "VipTest";

	/**
	 * Cached list view of reportedVisits handed out by getCurrentVisitsInPlace. It is set to null
	 * whenever reportedVisits changes so that the next read rebuilds it.
	 */
	private transient Collection<VisitedPlace>	exposedReportedVisits					= null;


    /**
     * May be null; the restore then uses time zero, and the static-policy vote skips the fuse-age
     * check.
     */
    private final ITSOTimeUtil timeUtil;

	/**
	 * Main constructor: stores the dependencies and then rebuilds in-progress states from the
	 * persisted reported visits. A visit whose place no longer exists in the DAOs is dropped. Any
	 * exception during the restore is logged, leaving whatever states were already rebuilt.
	 */
	public VisitInPlaceModule(ITSOTimeUtil timeUtil,
							  IDetectionModule<MotInfo, IMotChangeListener> motDetectionModule,
							  IVisitDetectionModule visitDetectionModule,
							  IResourceManager resourceManager, ISensorsEngine sensorEngine,
							  IAuditManager auditManager, ITSOLogger logger, IStatePersistence<VisitInPlaceModuleState> persistence,
							  String userId, IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
							  IGenericDaoImpl<ManualPlace> manualPlaceDao) {
		super(logger);
		this.timeUtil = timeUtil;
		this.motDetectionModule = motDetectionModule;
		this.resourceManager = resourceManager;
		this.visitDetectionModule = visitDetectionModule;
		reportedVisits = null;
		this.listeners = new ArrayList<>();
		this.moduleState = ModuleState.NonActive;
		this.vipStates = new ArrayList<>();
		this.endVisits = new HashSet<>();
		this.startVisits = new HashSet<>();
		this.auditManager = auditManager;
		this.sensorsEngine = sensorEngine;
		this.userId = userId;
		this.detectedPlaceDao = detectedPlaceDao;
		this.manualPlaceDao = manualPlaceDao;
		this.persistence = persistence;
		if (this.persistence != null){
			try {
	            // when the timeUtil is not set, the timestamp of the restore is zero
	            long currentTimeMillis = 0;
	            if (this.timeUtil != null){
	                currentTimeMillis = timeUtil.getCurrentTimeMillis();
	            }
	            // A local variable holding the persisted snapshot, not the moduleState field; the
	            // snapshot also supplies the time at which the Wi-Fi window is seeded.
	            VisitInPlaceModuleState moduleState = this.persistence.getCurrentState(currentTimeMillis);
	            this.reportedVisits = (moduleState == null ? null : moduleState.getReportedVisits());
	            if (this.reportedVisits != null){
	                Iterator<VisitedPlaceWithVipState> iter = reportedVisits.iterator();
	                while (iter.hasNext()){
	                    VisitedPlaceWithVipState restoredVisitedPlace = iter.next();
	                    if (restoredVisitedPlace != null){
	                        // Looks the visit's detected and manual ids up in the DAOs and returns
	                        // null when neither place is found.
	                        SensedPlace sensedPlace = createSensedPlaceFromVisitedPlace(restoredVisitedPlace);
	                        if (sensedPlace != null){
	                            WifiScanWindow wifiScanWindow = new WifiScanWindow(VipState.WIFI_SCAN_WINDOW_SIZE_IN_MILLIS);
	                            // Seeds the window with the saved Wi-Fi IPC at the snapshot time,
	                            // so the restored state starts with the Wi-Fi confidence it had
	                            // when it was persisted.
	                            wifiScanWindow.addWifiScan(moduleState.getSnapshotTime(), restoredVisitedPlace.getWifiIPC(), null);
	                            VipState restoredVipState = new VipState(this, sensedPlace, currentTimeMillis,
	                                    new InProgressState(sensedPlace.getPlaceId(), sensedPlace, currentTimeMillis,
	                                            restoredVisitedPlace.getVisitIPC(), wifiScanWindow, null),
	                                    restoredVisitedPlace.getInteractionId(), this.logger);
	                            // getCurrentPolicyMode returns null when there is no sensors
	                            // engine or policy; the flag is then false.
	                            restoredVipState.setStaticPolicy(getCurrentPolicyMode() == PolicyMode.STATIC);
	                            vipStates.add(restoredVipState);

							}else{
								// Removing the visit through the iterator also drops it from
								// reportedVisits, so it is neither exposed as ongoing nor
								// persisted again.
								iter.remove();
								this.logger.i(TAG, "failed to create a sensed place for: " + restoredVisitedPlace.toString());
							}
						}
					}
				}
			} catch (Exception e) {
				this.logger.e(TAG, "VIP Persistence Error", e);
			}
		}else {
			this.logger.i(TAG, "persistence manager passed was null!");
		}
	}

	/**
	 * used as the singleton's constructor
	 */
	private VisitInPlaceModule() {
		// Singleton constructor used by init: every dependency is resolved through ClassFactory,
		// the module singletons and DaoFactory.
		this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class),
				MotDetectionModule.getInstance(),
				(VisitDetectionModule.getInstance()),
				ClassFactory.getInstance().resolve(IResourceManager.class),
				ClassFactory.getInstance().resolve(ISensorsEngine.class),
				ClassFactory.getInstance().resolve(IAuditManager.class),
				TSOLogger.get(),
				ClassFactory.getInstance().resolve(VipStatePersistence.class),
				ClassFactory.getInstance().resolve(IAuthorizationManager.class),
				DaoFactory.getDaoBySourceType(DetectedPlace.class),
				DaoFactory.getDaoBySourceType(ManualPlace.class));
	}

	public VisitInPlaceModule(ITSOTimeUtil timeUtil) {
		// Same dependency resolution as the singleton constructor, but with a caller-supplied time
		// source.
		this(timeUtil,
				MotDetectionModule.getInstance(),
				(VisitDetectionModule.getInstance()),
				ClassFactory.getInstance().resolve(IResourceManager.class),
				ClassFactory.getInstance().resolve(ISensorsEngine.class),
				ClassFactory.getInstance().resolve(IAuditManager.class),
				TSOLogger.get(),
				ClassFactory.getInstance().resolve(VipStatePersistence.class),
				ClassFactory.getInstance().resolve(IAuthorizationManager.class),
				DaoFactory.getDaoBySourceType(DetectedPlace.class),
				DaoFactory.getDaoBySourceType(ManualPlace.class));
	}

    public VisitInPlaceModule(ITSOTimeUtil timeUtil,
							  IDetectionModule<MotInfo, IMotChangeListener> motDetectionModule,
							  IVisitDetectionModule visitDetectionModule,
							  IResourceManager resourceManager, ISensorsEngine sensorEngine,
							  IAuditManager auditManager, ITSOLogger logger, IStatePersistence<VisitInPlaceModuleState> statePersistence,
							  IAuthorizationManager authorizationManager, IGenericDaoImpl<DetectedPlace> detectedPlaceDao,
							  IGenericDaoImpl<ManualPlace> manualPlaceDao) {
		// The user id is read from the authorization manager once, here, and then used for every
		// DAO query.
		this(timeUtil,
				motDetectionModule,
				visitDetectionModule,
				resourceManager, sensorEngine,
				auditManager,
				logger,
				statePersistence,
				authorizationManager.getUserInfo().getIdentifier(),
				detectedPlaceDao,
				manualPlaceDao
		);
	}

    public static VisitInPlaceModule getInstance() {
		// Returns null until init has run.
		return s_instance;
	}

	/**
	 * Synchronized, and creates the instance only once; later calls leave the existing instance in
	 * place.
	 */
	public static synchronized void init() {
		if (null == s_instance) {
			s_instance = new VisitInPlaceModule();
		}
	}

	/**
	 * Only drops the singleton reference; listeners and sensor registrations made by the old
	 * instance are left as they are.
	 */
	public static synchronized void dispose() {
		s_instance = null;
	}

	/**
	 * Connects the module to its four inputs: the visit detection module (through a new
	 * VisitsDetetionListener), the sensors engine for FUSED and WIFI data, the MOT module, and the
	 * resource manager as both policy listener and elector. Each is skipped when null.
	 */
	public void activateModuleAndSensors() {
		moduleState = ModuleState.Active;
		if (visitDetectionModule != null) {
			visitListener = new VisitsDetetionListener(this);
			visitDetectionModule.registerListener(visitListener);
		}

		if (sensorsEngine != null) {
			sensorsEngine.registerReceiverOnSpecificSensors(this, generateReceiverSensorsRequest());
		}

		if(motDetectionModule != null){
			motDetectionModule.registerListener(this);
		}

		if (resourceManager != null){
			resourceManager.registerListener(this);
			resourceManager.registerElector(this);
		}
	}

	/**
	 * Removes only the visit-detection listener and the resource-manager listener and elector. The
	 * sensors-engine and MOT registrations made on activation are left in place.
	 */
	public void deactivateModuleAndSensors() {
		if (moduleState == ModuleState.Active) {
			moduleState = ModuleState.NonActive;
			if (visitDetectionModule != null) {
				visitDetectionModule.unregisterListener(visitListener);
			}

			if (resourceManager != null){
				resourceManager.unRegisterListener(this);
				resourceManager.unRegisterElector(this);
			}
		}
	}

	@Override
	public void onResetReceiver() {
	}

	@Override
	public void onSampleIntervalChanged(SensorType sensorType, long sampleInterval) {
	}

	@Override
	public ReceiverSensorsRequest generateReceiverSensorsRequest() {
		ReceiverSensorsRequest result = new ReceiverSensorsRequest();
		result.addSensorSingleRequest(SensorType.FUSED);
		result.addSensorSingleRequest(SensorType.WIFI);
		return result;
	}

	@Override
	public void onStatusDataReceived(BaseSensorStatusData baseSensorStatusData) {
	}

	/**
	 * Returns the cached view when there is one, builds it when visits have been reported, and
	 * returns null when reportedVisits was never created.
	 */
	public Collection<VisitedPlace> getCurrentVisitsInPlace() {
		Collection<VisitedPlace> result = exposedReportedVisits;

		if ((result == null) && (reportedVisits != null)) {
			setCurrentVisitsInPlaceTransient();
			result = exposedReportedVisits;
		}
		return result;
	}

	/**
	 * Double-checked under the semaphore, so concurrent readers build the list only once. Each
	 * VisitedPlaceWithVipState is exposed as its VisitedPlace type.
	 */
	private synchronized void setCurrentVisitsInPlaceTransient() {
		synchronized (semaphore) {
			if ((exposedReportedVisits == null) && (reportedVisits != null)) {
				Collection<VisitedPlace> temp = new ArrayList<>(reportedVisits.size());
				for (VisitedPlaceWithVipState vipPlace : reportedVisits) {
					temp.add(vipPlace);
				}
				exposedReportedVisits = temp;
			}
		}
	}

	/**
	 * force-starts a visit in the places around the given coordinate, instead of waiting for enough confidence
	 */
	public void invokeVipStart(long visitStartTime, TSOCoordinate coordinate, float hintDistance,
							   VisitedPlaceConfidence motConfidence, VisitedPlaceConfidence wifiConfidence,
							   String exitMonitoringInteractionId) {
		// Clears all states and pending events, creates states for the places within hintDistance
		// of the coordinate, forces each one into Start, and publishes without the inferiority
		// filtering.
		synchronized (semaphore) {
			vipStates.clear();
			startVisits.clear();
			endVisits.clear();
			// A location with zero accuracy built from the coordinate; only its time is used by
			// the place lookup below.
			ILocationData locationData = new LocationData(visitStartTime, coordinate.getLatitude(), coordinate.getLongitude(), 0f, 0f);
			updatePlacesAroundLocation(coordinate.getLatitude(), coordinate.getLongitude(), locationData.getTime(), hintDistance);
			// Every state around the coordinate gets the same start time, converted confidences
			// and interaction id.
			for (VipState state : vipStates) {
				state.forceState(VipStateType.Start, visitStartTime,
								 convertToIPC(motConfidence),
								 convertToIPC(wifiConfidence),
								 exitMonitoringInteractionId);
			}

			StringBuilder sb = constructVisitsMsg(startVisits, "VIP - Invoke start");
			logger.d(TAG, sb.toString());
			// Calls invokeListeners directly rather than filterStatesAndInvokeListeners, so no
			// start is dropped as inferior.
			invokeListeners(visitStartTime);
		}
	}

	/**
	 * force-ends the visits in progress and clears all reported visits and states
	 */
	public void invokeVipEnd(long visitEndTime, TSOCoordinate coordinate, float hintDistance,
							 VisitedPlaceConfidence motConfidence, VisitedPlaceConfidence wifiConfidence,
							 String exitMonitoringInteractionId) {
		// Forces every current state into End, publishes and persists the result, and then
		// discards all reported visits and states.
		synchronized (semaphore) {
			for (VipState state : vipStates) {
				state.forceState(VipStateType.End, visitEndTime, convertToIPC(motConfidence),
								 convertToIPC(wifiConfidence), exitMonitoringInteractionId);
			}

			StringBuilder sb = constructVisitsMsg(endVisits, "VIP - Invoke end");
			// Appends the count of pending starts to the log line after the count of end events.
			sb.append(" (startVisits=").append(startVisits.size());

			logger.d(TAG, sb.toString());
			invokeListeners(visitEndTime);
			// Runs after publishing, so the end events have already reached the listeners and the
			// persisted snapshot before the collections are emptied below.
			cleanUp(coordinate, hintDistance);
			if (exposedReportedVisits != null){
				exposedReportedVisits.clear();
			}
			reportedVisits.clear();
			vipStates.clear();
		}
	}

	/**
	 * Maps each confidence to the IPC of the same name. Any other value throws
	 * IllegalArgumentException, and a null argument makes the switch throw NullPointerException.
	 */
	private static IPC convertToIPC(VisitedPlaceConfidence visitConfidence){
		IPC ipc;
		switch (visitConfidence){
			case High:
				ipc = IPC.High;
				break;
			case Medium:
				ipc = IPC.Medium;
				break;
			case Low:
				ipc = IPC.Low;
				break;
			default:
				throw new IllegalArgumentException("illegal VisitedPlaceConfidence passed: " + visitConfidence);
		}
		return ipc;
	}

	public void onVisitStart(IVisitEntry entry) {
		// Passes the entry and its last sample time to every state, then filters weaker starts and
		// publishes.
		logger.d(TAG, "received visit-start update: " + entry.toString());
		synchronized (semaphore) {
			for (VipState state : vipStates) {

				state.updateVisitStart(entry, entry.getLastSampleTime());

			}
			filterStatesAndInvokeListeners(entry.getLastSampleTime());
		}
	}

	public void onVisitEnd(IVisitEntry entry) {
		// Updates every state with the entry's last sample time and publishes directly, without
		// the start filtering done in onVisitStart.
		logger.d(TAG, "received visit-end update");
		synchronized (semaphore) {
			for (VipState state : vipStates) {

				state.updateVisitEnd(entry.getLastSampleTime());

			}
			invokeListeners(entry.getLastSampleTime());
		}
	}

	/**
	 * abstraction method. used to store the last fuse, generate samples if needed and update the states with the latest
	 * fuse
	 */
	public void updateFuse(ILocationData fuse) {
		// Accepts the fuse only if its accuracy is at most 750. It then adds states for nearby
		// places, feeds interpolated virtual samples for mid-sized gaps, feeds the real fuse, and
		// publishes. cleanUp runs even for a rejected fuse, but a rejected fuse is not stored as
		// lastFuse.
		logger.d(TAG, "received fuse update: " + fuse.toString());
		synchronized (semaphore) {
			if (fuse.getAccuracy() <= WORST_ALLOWED_FUSE_ACCURACY) {
				/* virtual samples are generated below to fill gaps between fuse samples */
				updatePlacesAroundLocation(fuse.getLatitude(), fuse.getLongitude(), fuse.getTime(),
										   DEFAULT_SENSING_DISTANCE);
				if ((lastFuse != null)) {
					long newF = fuse.getTime();
					// Interpolates only when the previous fuse is less than 120000 ms older than
					// the new one.
					if (lastFuse.getTime() > newF - SENSOR_SAMPLE_MAX_AGE) {
						long lastF = lastFuse.getTime();
						float mustTime = newF - lastF;
						if (mustTime > SENSOR_RESAMPLING_RATE) {
							// Example: lastF=0 and newF=100000 give mustTime=100000 and
							// numCapped=round(3.33)=3, so timeToCover=33333 and virtual samples go
							// at 33333 and 66666 before the real fuse at 100000. A 40000 ms gap
							// gives numCapped=1 and no virtual samples.
							long numCapped = Math.round(mustTime / SENSOR_RESAMPLING_RATE);
							long timeToCover = (long) (mustTime / numCapped);
							for (long vTime = lastF + timeToCover; vTime <= newF - timeToCover; vTime += timeToCover) {
								updateSingleFuse(
										FuseSampleGenerator.generateFuseSample(lastFuse, fuse, newF, mustTime, vTime));
							}
						}
					}
				}
				// Stored before the real fuse is fed, so the next call interpolates from this
				// fuse.
				lastFuse = fuse;
				updateSingleFuse(fuse);
				filterStatesAndInvokeListeners(fuse.getTime());
			}
			// Drops idle states that are out of range of this fuse, whether or not the fuse passed
			// the accuracy check.
			cleanUp(fuse, DEFAULT_SENSING_DISTANCE);
		}
	}

	/**
	 * Feeds one real or virtual fuse to every state without publishing; the caller publishes once
	 * after the whole sequence.
	 */
	private void updateSingleFuse(ILocationData fuse) {
		synchronized (semaphore) {
			for (VipState state : vipStates) {
				state.updateLocation(fuse);
			}
		}
	}

	/**
	 * abstraction method. used to update the states with a recent WiFi scan, and invoke a state change if needed
	 */
	public void updateWifi(WifiScan scan) {
		// A null scan is only logged; no state is updated and nothing is published.
		if (scan == null) {
			logger.e(TAG, "received a null wifi scan!");
		} else {
			{
				StringBuilder sb = new StringBuilder();
				List<WifiSource> sources = scan.getSources();
				sb.append("received wifi update: [")
						.append("connectedSsid=").append(scan.getConnectedSsid())
						.append(", isConnected=").append(scan.isWifiConnected())
						.append(", timestamp=").append(scan.getTimeStamp())
						.append(", sources=").append((sources == null ? 0 : sources.size()))
						.append("]");
				logger.d(TAG, "" + sb.toString());

			}

			synchronized (semaphore) {
				// Highest Wi-Fi IPC over the existing states after they see this scan, compared by
				// IPC ordinal.
				IPC maxIpc = null;
				for (VipState state : vipStates) {
					state.updateWifi(scan);
					IPC wifiIpc = state.getCurrentState().getWifiIpc();
					if (wifiIpc != null){
						if ((maxIpc == null) || (maxIpc.ordinal() < wifiIpc.ordinal())){
							maxIpc = wifiIpc;
						}
					}
				}
				// New places are searched by SSID only when no state has a Wi-Fi IPC, or when the
				// highest one's ordinal is not above Medium's.
				if ((maxIpc == null) || (maxIpc.ordinal() <= IPC.Medium.ordinal())) {
					Collection<VipState> newStates = updatePlacesAroundWifi(scan);
					if ((newStates != null) && (!newStates.isEmpty())) {
						for (VipState state : newStates) {
							// The new states were created after the loop above, so they are given
							// the same scan here.
							state.updateWifi(scan);
						}
					}
				}
				filterStatesAndInvokeListeners(scan.getTimeStamp());
			}

		}
	}

	/**
	 * Adds states for detected places within DEFAULT_SENSING_DISTANCE of lastFuse that share at
	 * least MIN_POSSIBLE_SSID_MATCHES SSIDs with the scan. Manual places are not considered.
	 * Nothing is added without a previous fuse, and the result is null rather than empty when no
	 * state was added.
	 */
	private Collection<VipState> updatePlacesAroundWifi(WifiScan scan) {
		Collection<VipState> result = null;
		Collection<DetectedPlace> places = getAllDetectedPlaces();
		if ((lastFuse != null) && (places != null) && (!places.isEmpty())) {
			Set<String> ssids = getSSIDs(scan);
			if ((ssids != null) && (!ssids.isEmpty())) {
				for (DetectedPlace place : places) {
					if ((place != null) && (isWithinSensingDistance(lastFuse, place.getCenter(),
																	DEFAULT_SENSING_DISTANCE))) {
						int ssidMatches = intersectSize(place, ssids);
						if (ssidMatches >= MIN_POSSIBLE_SSID_MATCHES) {
							VipState vipState = addState(place, scan.getTimeStamp());
							if (vipState != null) {
								if (result == null){
									result = new ArrayList<>();
								}
								result.add(vipState);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Checks for an existing state by the sensed place's detected id rather than by SensedPlace
	 * equality. It returns null when a state already exists, so callers only get states they
	 * should feed.
	 */
	private VipState addState(DetectedPlace place, long timeStamp) {
		VipState result = null;
		synchronized (semaphore) {
			boolean exists = false;

			for(VipState state : vipStates) {
				String stateDetectedId = state.getSensedPlace().getDetectedId();
				if ((stateDetectedId != null) && (stateDetectedId.equals(place.getObjectId()))) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				result = new VipState(this, new ClusterSensedPlace(place), timeStamp, logger);
				vipStates.add(result);
			}
		}
		return result;
	}

	/**
	 * determines the size of the intersection of the ssid list in a place and a given SSID list
	 */
	private int intersectSize(DetectedPlace place, Set<String> ssids) {
		int result = 0;
		if ((place != null) && (ssids != null) && (!ssids.isEmpty())) {
			Set<String> placeSsids = place.getSsids();
			if ((placeSsids != null) && (!placeSsids.isEmpty())) {
				result = intersect(ssids, placeSsids);
			}
		}
		return result;
	}

	/**
	 * determines the size of the intersection of two given sets
	 */
	private<T> int intersect(Set<T> a, Set<T> b) {
		int result = 0;
		Set<T> smaller = a.size() < b.size() ? a : b;
		Set<T> larger = a.size() < b.size() ? b : a;
		for (T aElement : smaller) {
			if ((aElement != null) && (larger.contains(aElement))) {
				result ++;
			}
		}
		return result;
	}

	/**
	 * Collects the distinct non-empty SSIDs of the scan's sources; returns null rather than an
	 * empty set when there are none.
	 */
	private Set<String> getSSIDs(WifiScan scan) {
		Set<String> result = null;
		List<WifiSource> sources = scan.getSources();
		if ((sources != null) && (!sources.isEmpty())) {
			for (WifiSource source : sources) {
				String ssid = source.getSsid();
				if ((ssid != null) && (!ssid.isEmpty())) {
					if (result == null) {
						result = new HashSet<>();
					}
					result.add(ssid);
				}
			}

		}
		return result;
	}

	/**
	 * filters out starting visits that are inferior to the best ongoing state, and publishes the rest to all listeners
	 */
	private void filterStatesAndInvokeListeners(long timeStamp) {
		VipStates allVipStates = getAllOngoingVipStates();
		if ((allVipStates != null) && (allVipStates.size() > 1)) {
			VipState bestState = allVipStates.getBest();
			Set<PlaceID> bestRelated = getRelatedPlaceIDs(bestState);

			if ((startVisits != null) && (!startVisits.isEmpty())) {
				filterVipStates(allVipStates, bestState, bestRelated, startVisits.iterator());
			}
		}
		invokeListeners(timeStamp);
	}

	/**
	 * A pending start is removed from startVisits, and so not published this round, only when all
	 * of these hold: its state is not the best state, is not related to it, and is inferior to it;
	 * for a user-defined place, its related detected state is also missing or inferior; and
	 * updateOtherStates(bestState) returns true. That last call has side effects and, through
	 * short-circuit evaluation, runs only when the earlier conditions hold.
	 */
	private void filterVipStates(VipStates allVipStates, VipState bestState, Set<PlaceID> bestRelated, Iterator<VisitedPlaceWithVipState> statesIterator) {
		while( statesIterator.hasNext()) {
			VisitedPlaceWithVipState vipPlaceAndState = statesIterator.next();
			VipState currentVipState = vipPlaceAndState.getVipState();
			if (currentVipState != null) {
				SensedPlace currentSensedPlace = currentVipState.getSensedPlace();
				if (currentSensedPlace != null){
					PlaceID currentPlaceId = currentSensedPlace.getPlaceId();
					if (currentPlaceId != null) {
						if (
								/* don't compare if it's actually equal*/
								(currentVipState != bestState) &&
								/* don't compare related places*/
								((bestRelated == null) || (!bestRelated.contains(currentPlaceId))) &&
								/* actually compare */
								(currentVipState.isInferior(bestState))
								) {
							VipState relatedState = null;
							if (currentPlaceId.getSourceDataType() == SourceDataType.USER_DEFINED) {
								relatedState = getRelatedDetectedVipStates(currentVipState, allVipStates);
							}
							/* if didn't find a related place, or the related place is inferior as well */
							if (((relatedState == null) || (relatedState.isInferior(bestState))) &&
									/* finally, see if can affect the end time of other probable states */
									(currentVipState.updateOtherStates(bestState))) {
								statesIterator.remove();
							}
						}
					}
				}
			} else {
				logger.e(TAG, "VisitedPlaceWithVipState object had a null VipState");
			}
		}
	}

	/**
	 * when a place is defined by the user, an algorithm detected place corresponds to this place. when taking place
	 * scoring/weight into account, these should be treated as a single place. returns the ongoing state of the related
	 * place, if there is one.
	 */
	private VipState getRelatedDetectedVipStates(VipState vipState, VipStates vipStates) {
		VipState result = null;
		if ((vipState != null) && (vipStates != null) && (!vipStates.isEmpty())) {
			Set<PlaceID> placeIDs = getRelatedPlaceIDs(vipState);
			if ((placeIDs != null) && (!placeIDs.isEmpty())) {
				SensedPlace vipStateSensedPlace = vipState.getSensedPlace();
				if (vipStateSensedPlace != null) {
					PlaceID visitedPlaceId = vipStateSensedPlace.getPlaceId();
					if (visitedPlaceId != null) {
						placeIDs.remove(visitedPlaceId);
						if ( ! placeIDs.isEmpty()) {
							PlaceID[] arr = placeIDs.toArray(new PlaceID[placeIDs.size()]);
							if (placeIDs.size() > 1) {
								logger.e(TAG, "got more than one related ID for " + visitedPlaceId.toString() +
										" (" + Arrays.deepToString(arr) + ")");
							}
							Iterator<VipState> iterator = vipStates.getVipStatesIterator();
							while (iterator.hasNext()) {
								VipState otherVipState = iterator.next();
								if (otherVipState != null) {
									SensedPlace otherVipStateSensedPlace = otherVipState.getSensedPlace();
									if (otherVipStateSensedPlace != null) {
										PlaceID otherVipStatePlaceId = otherVipStateSensedPlace.getPlaceId();
										if ((otherVipStatePlaceId != null) && (otherVipStatePlaceId.equals(arr[0]))) {
											result = otherVipState;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The returned set always includes the place's own id when there is one. A user-defined place
	 * adds the detected and candidate ids stored on its manual place. A detected place adds the
	 * ids of every manual place that names it as detected or candidate. A database error is logged
	 * and leaves only the own id; any other source type throws RuntimeException.
	 */
	private Set<PlaceID> getRelatedPlaceIDs(VipState vipState) {
		Set<PlaceID> result = null;
		if (vipState != null) {
			SensedPlace vipStateSensedPlace = vipState.getSensedPlace();
			if (vipStateSensedPlace != null) {
				PlaceID visitedPlaceId = vipStateSensedPlace.getPlaceId();
				if (visitedPlaceId != null) {
					if (result == null) {
						result = new HashSet<>(4);
					}
					result.add(visitedPlaceId);
					SourceDataType type = visitedPlaceId.getSourceDataType();
					String identifier = visitedPlaceId.getIdentifier();
					switch (type) {
						case USER_DEFINED:
							/* add the detected and candidate places related to the user defined place */
							try {
								ManualPlace manualPlace = manualPlaceDao.getObjectById(userId, identifier);
								if (manualPlace != null) {
									String detectedPlaceId = manualPlace.getDetectedPlaceId();
									if (detectedPlaceId != null) {
										result.add(new PlaceID(detectedPlaceId, SourceDataType.DETECTED));
									}
									String candidatePlaceId = manualPlace.getCandidateDetectedPlaceId();
									if (candidatePlaceId != null) {
										result.add(new PlaceID(candidatePlaceId, SourceDataType.DETECTED));
									}
								}
							} catch (TSODBException e) {
								logger.e(TAG, e.getMessage(), e);
							}
							break;
						case DETECTED:
							/* add all user defined places that relate to the detected place */
							Collection<ManualPlace> allManualPlaces = getAllManualPlaces();
							if ((allManualPlaces != null) && (! allManualPlaces.isEmpty())) {
								for (ManualPlace manualPlace : allManualPlaces) {
									if (manualPlace != null){
										String detectedPlaceId = manualPlace.getDetectedPlaceId();
										String candidatePlaceId = manualPlace.getCandidateDetectedPlaceId();
										// Operator precedence makes this (detected id matches) or
										// (candidate id matches).
										if ((detectedPlaceId != null) && (detectedPlaceId.equals(identifier)) ||
												((candidatePlaceId != null) && (candidatePlaceId.equals(identifier)))) {
											result.add(manualPlace.getPlaceID());
										}
									}
								}
							}
							break;
						default:
							throw new RuntimeException("unknown SourceDataType: " + type);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Combines the states of pending starts and reported visits without removing duplicates; a
	 * state in both sets is added twice.
	 */
	private VipStates getAllOngoingVipStates() {
		int size = 0;
		size += (startVisits == null ? 0 : startVisits.size());
		size += (reportedVisits == null ? 0 : reportedVisits.size());
		VipStates vipStates = new VipStates(size);
		collectStates(vipStates, startVisits);
		collectStates(vipStates, reportedVisits);
		return vipStates;
	}

	/**
	 * The parameter is used for both startVisits and reportedVisits. Entries without a VipState
	 * are skipped.
	 */
	private void collectStates(VipStates vipStates, Collection<VisitedPlaceWithVipState> startVisits) {
		if (startVisits != null) {
			Iterator<VisitedPlaceWithVipState> iterator = startVisits.iterator();
			while (iterator.hasNext()) {
				VisitedPlaceWithVipState currResult = iterator.next();
				VipState vipState = currResult.getVipState();
				if (vipState != null) {
					vipStates.add(vipState);
				}
			}
		}
	}

	/**
	 * invokes all listeners with the response required by them
	 */
	private void invokeListeners(long now) {
		// Order matters here: ends are rebuilt, starts are merged into reportedVisits and
		// announced, reported ends are removed and announced, both event sets are emptied, and the
		// resulting reportedVisits is persisted with the given time.
		logger.d(TAG, "VIP - invokeListeners() - begin");
		synchronized (semaphore) {
			reportedVisits = (reportedVisits == null ? new HashSet<VisitedPlaceWithVipState>() : reportedVisits);

			dumpVipEvents(startVisits, "start vip events");
			dumpVipEvents(endVisits, "end vip events");

			if (endVisits != null) {

				// Each end is rebuilt with its confidence mirrored in declaration order, keeping
				// the same VipState and fields.
				Set<VisitedPlaceWithVipState> newEndVisits =
						new HashSet<VisitedPlaceWithVipState>(endVisits.size()  );
				for (VisitedPlaceWithVipState oldVisit : endVisits) {
					if (oldVisit != null) {
						VisitedPlaceConfidence oldConfidence = oldVisit.getConfidence();
						VisitedPlaceConfidence newConfidence = reverseOrdinal(oldConfidence);

						VisitedPlace newVisit = new VisitedPlace(oldVisit.getLocation(),
																 newConfidence,
																 oldVisit.getPlaceId(),
																 oldVisit.getManualPlaceId(),
																 oldVisit.getDetectedPlaceId(),
																 oldVisit.getTimeStamp(),
																 oldVisit.getInteractionId(),
																 oldVisit.getState());
						// The object id is copied so the rebuilt visit carries the same id as the
						// one reported at start.
						newVisit.setObjectId(oldVisit.getObjectId());

						newEndVisits.add(new VisitedPlaceWithVipState(newVisit, oldVisit.getVipState()));

					}
				}
				endVisits = newEndVisits;
			}

			if (!startVisits.isEmpty()) {
				{
					StringBuilder sb = constructVisitsMsg(startVisits, "VIP - invokeListeners() - startVisits.size()=");
					logger.d(TAG, sb.toString());

				}
				// Removing before adding makes the new instance replace an equal earlier one,
				// because HashSet.add keeps an existing equal element. The cached view is
				// invalidated whenever either call changes the set.
				if (reportedVisits.removeAll(startVisits) == true) {
					exposedReportedVisits = null;
				}
				if (reportedVisits.addAll(startVisits) == true) {
					exposedReportedVisits = null;
				}

				// Each listener receives the whole start set. An exception from one listener is
				// logged and the remaining listeners are still called.
				for (IVisitInPlaceListener listener : listeners) {
					try {
						listener.onVisitInPlaceStart(startVisits);
					}
					catch (Exception e) {
                        logger.e(TAG, "VIP - invokeListeners() - listener " + listener.getClass().getSimpleName() + " threw a " +
									 e.getClass().getSimpleName() + " - moving on", e);
					}
				}
				if (auditManager != null) {
					for (VisitedPlace place : startVisits) {
						auditManager.audit(place, eAuditLabels.VISIT_IN_PLACE_EVENTS);
					}
				}
			}
			if (!endVisits.isEmpty()) {
                {
                    StringBuilder sb = constructVisitsMsg(endVisits, "VIP - invokeListeners() - endVisits.size()=");
                    logger.d(TAG, sb.toString());

                }
				// End listeners and the audit run only when removeAll changed reportedVisits; ends
				// that match no reported visit are published to nobody.
				if (reportedVisits.removeAll(endVisits) == true) {
					exposedReportedVisits = null;
					for (IVisitInPlaceListener listener : listeners) {
						try {
							listener.onVisitInPlaceEnd(endVisits);
						}
						catch (Exception e) {
                            logger.e(TAG, "VIP - invokeListeners() - listener " + listener.getClass().getSimpleName() + " threw a " +
										 e.getClass().getSimpleName() + " - moving on", e);
						}
					}
					if (auditManager != null) {
						for (VisitedPlace place : endVisits) {
							auditManager.audit(place, eAuditLabels.VISIT_IN_PLACE_EVENTS);
						}
					}
				}

			}
			endVisits.clear();
			startVisits.clear();
            // The snapshot holds the reportedVisits set itself together with the time passed in by
            // the caller.
            VisitInPlaceModuleState state = new VisitInPlaceModuleState(reportedVisits, now);

            if (this.persistence != null){
                this.persistence.persistState(state);
            }

			logger.d(TAG, "VIP - invokeListeners() - end");

		}
	}

	/**
	 * Returns a builder holding the message followed by the collection size, so callers can append
	 * more before logging.
	 */
	private StringBuilder constructVisitsMsg(Collection<? extends VisitedPlace> visits, String msg){
		StringBuilder sb = new StringBuilder();
		sb.append(msg).append(visits.size());
		return sb;
	}

	private void dumpVipEvents(Collection<? extends VisitedPlace> vipEvents, String logTitle) {
	}

	private String getPlaceIdsString(Collection<? extends VisitedPlace> startVisits) {
		StringBuilder sb = new StringBuilder(", keys: ");
		if (startVisits == null) {
			sb.append("null");
		} else {
			Iterator<? extends VisitedPlace> iter = startVisits.iterator();
			while (iter.hasNext()) {
				VisitedPlace visitedPlace = iter.next();
				PlaceID placeId = visitedPlace.getPlaceId();
				sb.append(placeId.getSourceDataType().name() + "/" + placeId.getIdentifier());
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		return sb.toString();
	}

    /**
     * Maps ordinal k to n-1-k, where n is the number of constants. With three constants the first
     * and last swap and the middle one maps to itself.
     */
    private static <T extends Enum<T>> T reverseOrdinal(T orig) {
        T reversedConf = null;
        Class<T> declaringClass = orig.getDeclaringClass();
        if (declaringClass != null) {
            T[] enumConstants = declaringClass.getEnumConstants();
            reversedConf = enumConstants[enumConstants.length - orig.ordinal() - 1];
        }

        return reversedConf;
    }

    public static void main(String[] args) {
        // Prints High next to the constant reverseOrdinal maps it to.
        VisitedPlaceConfidence o = VisitedPlaceConfidence.High;
        VisitedPlaceConfidence reverseConf = reverseOrdinal(o);
        System.out.println(o + " --> " + reverseConf);
    }

	/**
	 * removes idle states whose place is out of range and wasn't reported
	 */
	private void cleanUp(IGeoCoordinate location, float hintDistance) {
		synchronized (semaphore) {
			Iterator<VipState> iter = vipStates.iterator();
			while (iter.hasNext()) {
				VipState state = iter.next();
				boolean isDummyVipState = (state.getCurrentState() instanceof UnknownState);
				if (isDummyVipState) {
					SensedPlace stateSensedPlace = state.getSensedPlace();
					boolean outOfRange = stateSensedPlace.distanceToCenter(location) > hintDistance;
					if (outOfRange) {

						/* in addition to the state being a dummy, we also need to check if it has already been
						 * reported and thus should not be deleted */
						VisitedPlace visitedPlace = stateSensedPlace.getVisitedPlace();
						if (!reportedVisits.contains(visitedPlace)) {
							iter.remove();
						}
					}

				}
			}
		}
	}

	/**
	 * updates vip states given a location
	 */
	private void updatePlacesAroundLocation(double latitude, double longitude, long time, float radius) {
		// Queries the DAOs before taking the lock, then adds a state only for places not already
		// equal to an existing state's sensed place. Existing states are left untouched.
		List<SensedPlace> places = getPlacesAroundLocation(latitude, longitude, radius);
		synchronized (semaphore) {
			for (SensedPlace place : places) {
				boolean exists = false;
				Iterator<VipState> iter = vipStates.iterator();
				while (iter.hasNext()) {
					VipState currState = iter.next();
					if (currState.getSensedPlace().equals(place)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					vipStates.add(new VipState(this, place, time, logger));
				}
			}
		}
	}

	/**
	 * Matches the saved detected and manual ids by object id over all stored places. Both found
	 * gives a ManualDetectedSensedPlace, only the manual place gives a ManualSensedPlace at its
	 * centre, and only the detected place gives a ClusterSensedPlace; with neither, the result is
	 * null.
	 */
	private SensedPlace createSensedPlaceFromVisitedPlace(VisitedPlace restoredVisitedPlace) {
		SensedPlace sensedPlace = null;
		DetectedPlace detectedPlace = null;
		// first find a DetectedPlace, if there is one
		String detectedPlaceId = restoredVisitedPlace.getDetectedPlaceId();
		if (detectedPlaceId != null){
			Collection<DetectedPlace> detectedPlaces = getAllDetectedPlaces();
			if ((detectedPlaces != null) && (!detectedPlaces.isEmpty())) {
				for (DetectedPlace dp: detectedPlaces){
					if (detectedPlaceId.equals(dp.getObjectId())){
						detectedPlace = dp;
						break;
					}
				}
			}
		}
		// then find a ManualPlace, if there is one
		ManualPlace manualPlace = null;
		String manualPlaceId = restoredVisitedPlace.getManualPlaceId();
		if (manualPlaceId != null){
			Collection<ManualPlace> manualPlaces = getAllManualPlaces();
			if ((manualPlaces != null) && (!manualPlaces.isEmpty())) {
				for (ManualPlace mp: manualPlaces){
					if (manualPlaceId.equals(mp.getObjectId())){
						manualPlace = mp;
						break;
					}
				}
			}
		}
		// now create a SensedPlace based on what was found
		if ((manualPlace != null) && (detectedPlace != null)){
			sensedPlace = new ManualDetectedSensedPlace(detectedPlace, manualPlace.getObjectId());
		} else if (manualPlace != null){
			sensedPlace = new ManualSensedPlace(manualPlace.getCenter(), manualPlaceId);
		} else if (detectedPlace != null){
			sensedPlace = new ClusterSensedPlace(detectedPlace);
		}
		return sensedPlace;
	}

	/**
	 * given a location, finds all relevant DetectedPlaces and ManualPlaces. for detectedPlaces that have no related manualPlaces,
	 * a ClusterSensedPlace is computed. for all other detectedPlaces, a ManualDetectedSensedPlace is computed. if the
	 * detectedPlace is null, a ManualSensedPlace is computed
	 */
	private List<SensedPlace> getPlacesAroundLocation(double latitude, double longitude, float radius) {
		// The first pass adds, for each detected place in range, a ClusterSensedPlace plus a
		// ManualDetectedSensedPlace for each manual place whose detected id points to it. The
		// second pass covers manual places not yet linked whose own centre is in range. Example:
		// detected D in range, with manual M linked to it, yields [Cluster(D),
		// ManualDetected(D,M)].
		logger.d(TAG, "looking for places around " + latitude + "/" + longitude);
		Coord location = new Coord(latitude, longitude);
		Collection<DetectedPlace> detectedPlaces = getAllDetectedPlaces();
		Collection<ManualPlace> manualPlaces = getAllManualPlaces();
		List<SensedPlace> results = new ArrayList<>();
		Set<String> relatedManualPlaceIds = new HashSet<>();
		// Detected ids already paired with manual places, so a detected id listed twice is paired
		// only once.
		Set<String> processedDetectedPlaces = new HashSet<>();
		if ((detectedPlaces != null) && (!detectedPlaces.isEmpty())) {
			for (DetectedPlace detectedPlace : detectedPlaces) {
				if (detectedPlace != null) {
					if (isWithinSensingDistance(detectedPlace.getCenter(), location, radius)) {
						/** add a regular sensedPlace */
						results.add(new ClusterSensedPlace(detectedPlace));

						String detectedPlaceId = detectedPlace.getObjectId();
						/** if we've found a detectedPlace, but no related manualPlaces yet */
						if (((!processedDetectedPlaces.contains(detectedPlaceId)) && (manualPlaces != null)) &&
								(!manualPlaces.isEmpty())) {
							/** search its related manualPlace, if it has one */
							for (ManualPlace manualPlace : manualPlaces) {
								String currDetectedPlaceId = manualPlace.getDetectedPlaceId();
								if ((currDetectedPlaceId != null) && (currDetectedPlaceId.equals(detectedPlaceId))) {
									/** if we've found it, add a related sensedPlace */
									ManualDetectedSensedPlace sensedPlace =
											new ManualDetectedSensedPlace(detectedPlace, manualPlace.getObjectId());

									processedDetectedPlaces.add(detectedPlaceId);
									relatedManualPlaceIds.add(manualPlace.getObjectId());
									results.add(sensedPlace);
								}
							}
						}
					}
				}
			}
		}

		/** process unrelated manualPlaces. first, we generate a map of DetectedPlaces (<id --> instance> */
		if ((manualPlaces != null) && (!manualPlaces.isEmpty())) {
			// Holds every detected place, in range or not, so an in-range manual place can still
			// pair with a detected place that is outside the radius.
			Map<String, DetectedPlace> detectedPlacesMap = new HashMap<>(detectedPlaces == null ? 0 : detectedPlaces.size());
			if (detectedPlaces != null) {
				for (DetectedPlace detectedPlace : detectedPlaces) {
					detectedPlacesMap.put(detectedPlace.getObjectId(), detectedPlace);
				}
			}

			for (ManualPlace manualPlace : manualPlaces) {
				if (manualPlace != null) {
					String manualPlaceId = manualPlace.getObjectId();
					if (!relatedManualPlaceIds.contains(manualPlaceId)) {
						Coord placeCenter = manualPlace.getCenter();
						if (isWithinSensingDistance(placeCenter, location, radius)) {
							DetectedPlace relatedDetectedPlace = null;
							String relatedDetectedPlaceId = manualPlace.getDetectedPlaceId();
							if (relatedDetectedPlaceId != null) {
								relatedDetectedPlace = detectedPlacesMap.get(relatedDetectedPlaceId);
							}
							// Pairs with the linked detected place when it exists, and otherwise
							// falls back to the manual place's own centre.
							SensedPlace sensedPlace =
									(relatedDetectedPlace != null ?
											new ManualDetectedSensedPlace(relatedDetectedPlace,
																		  manualPlace.getObjectId()) :
											new ManualSensedPlace(placeCenter, manualPlaceId));

							relatedManualPlaceIds.add(manualPlaceId);
							results.add(sensedPlace);
						}
					}
				}
			}
		}


		if ((results == null) || (results.isEmpty())) {
			logger.d(TAG, "no places found around the passed coordinates");
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("places found around ").append(latitude).append("/").append(longitude).append(": [");
			int counter = 0;
			for (SensedPlace sensedPlace : results) {
				counter++;
				sb.append(sensedPlace.getPlaceId().getIdentifier());
				if (counter < results.size()) {
					sb.append(", ");
				}
			}
			sb.append("]");
			logger.d(TAG, sb.toString());
		}
		return results;
	}

	/**
	 * determines if a geoCoordinate is within a given distance of a given center
	 */
	private boolean isWithinSensingDistance(IGeoCoordinate geoCoordinate, IGeoCoordinate center, float radius) {
		// Strictly less than: a place exactly at the radius counts as out of range.
		double distance = GeoUtil.calculateDistance(geoCoordinate, center);
		return distance < radius;
	}

	/**
	 * Returns null when the DAO throws; the error is logged and callers treat null like an empty
	 * collection.
	 */
	private Collection<DetectedPlace> getAllDetectedPlaces() {
        List<DetectedPlace> result = null;
        try {
            result = detectedPlaceDao.getAllObjectsByUserId(userId);
			logPlaces((Collection<? extends ATSOPlace>) result, "detectedPlaces");
        } catch (TSODBException e) {
			logger.e(TAG, e.getMessage(), e);
		}
		return result;
    }

	/**
	 * Logs each place's id with (W) or (H) for work or home tags. A manual place shows its
	 * detected id as d:, or its candidate id as c: when it has no detected id.
	 */
	private <T extends ATSOPlace> void logPlaces(Collection<T> collection, String message) {
		if (collection != null){
			if (collection.isEmpty()){
				logger.d(TAG, message + " received from DAO was empty");
			} else {
				StringBuilder sb = new StringBuilder();
				int c = collection.size();
				sb.append("received ").append(c).append(" ").append(message).append(" from the DAO: [");
				int counter = 1;
				for (T place: collection){
					sb.append(place.getObjectId());
					SemanticTag semanticTag = place.getSemanticTag();
					if (semanticTag != null){
						if (semanticTag == SemanticTag.PLACE_SEMATIC_WORK){
							sb.append(" (W)");
						} else if (semanticTag == SemanticTag.PLACE_SEMATIC_HOME){
							sb.append(" (H)");
						}
					}
					if (place instanceof ManualPlace){
						ManualPlace mp = (ManualPlace) place;
						String dp = mp.getDetectedPlaceId();
						if (dp != null){
							sb.append(" d:").append(dp);
						} else {
							String cdp = mp.getCandidateDetectedPlaceId();
							if (cdp != null){
								sb.append(" c:").append(cdp);
							}
						}
					}
					if (counter < c){
						sb.append(", ");
					}
					counter++;
				}
				sb.append("]");
				logger.d(TAG, sb.toString());
			}
		} else {
			logger.d(TAG, message + " received from DAO was null");
		}
	}

	/**
	 * Returns null when the DAO throws, after logging the error.
	 */
	private Collection<ManualPlace> getAllManualPlaces() {
        List<ManualPlace> result = null;
        try {
            result = manualPlaceDao.getAllObjectsByUserId(userId);
			logPlaces((Collection<? extends ATSOPlace>) result, "manualPlaces");
        } catch (TSODBException e) {
			logger.e(TAG, e.getMessage(), e);
		}
		return result;
    }

	/**
	 * Manual places come first, then detected places; the result is empty, never null, when there
	 * are none or the queries fail.
	 */
	public List<ITSOPlace> getAllPlaces() {
        List<ITSOPlace> result = new ArrayList<>();
		Collection<ManualPlace> mp = getAllManualPlaces();
		if (mp != null && !mp.isEmpty()) {
			result.addAll(mp);
		}

		Collection<DetectedPlace> dp = getAllDetectedPlaces();
		if (dp != null && !dp.isEmpty()) {
			result.addAll(dp);
		}
		return result;
	}

	@Override
	protected void onDataReceivedInternal(BaseSensorData baseSensorData) {
		logger.d(TAG, "VIP - onDataReceived() - begin");
		if (baseSensorData != null) {
			SensorType sensorType = baseSensorData.getSensorType();
			if (sensorType.equals(SensorType.FUSED)) {
				LocationBaseSensorData locationBaseSensorData = (LocationBaseSensorData) baseSensorData;
				if (locationBaseSensorData.getLocationData() != null) {
					updateFuse(locationBaseSensorData.getLocationData());
				}
			} else if (sensorType.equals(SensorType.WIFI)) {
				WifiBaseSensorData wifiBaseSensorData = (WifiBaseSensorData) baseSensorData;
				List<WifiNetworkFingerprint> networkFingerprints = wifiBaseSensorData.getWifiNetworkFingerprints();
				if ((networkFingerprints != null) && (!networkFingerprints.isEmpty())) {
					updateWifi(new WifiScan(networkFingerprints, wifiBaseSensorData.getTimestamp(),
											wifiBaseSensorData.getSsid()));
				}
			}
		}
		logger.d(TAG, "VIP - onDataReceived() - end");
	}

	@Override
	public VisitedPlace getCurrent() {
		return null;
	}

	@Override
	public VisitedPlace getPrevious() {
		return null;
	}

	@Override
	public ISensorDataReceiver getDataReceiverListener() {
		return null;
	}

	@Override public ModuleState getModuleState() {
		return moduleState;
	}

	@Override
	public void registerListener(IVisitInPlaceListener visitInPlaceListener) {
		listeners.add(visitInPlaceListener);
	}

	@Override
	public void unregisterListener(IVisitInPlaceListener visitInPlaceListener) {
		listeners.remove(visitInPlaceListener);
	}

	@Override
	public void storeModule() {

	}

	@Override public void restoreModule() {

	}

	@Override public ModuleType getModuleType() {
		return ModuleType.VisitInPlaces;
	}

	/**
	 * called by a VipState when a visit-in-place-start is detected
	 */
	public void visitInPlaceStart(VisitedPlaceWithVipState visitedPlace) {
		synchronized (semaphore) {
			startVisits.remove(visitedPlace);
			startVisits.add(visitedPlace);
		}
	}

	/**
	 * called by a VipState when a visit-in-place-end is detected
	 */
	public void visitInPlaceEnd(VisitedPlaceWithVipState visitedPlace) {
		// Same replace-by-remove as visitInPlaceStart, for pending ends.
		synchronized (semaphore) {
			endVisits.remove(visitedPlace);
			endVisits.add(visitedPlace);
		}
	}

    @Override
    public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {
		// A null info or policy is only logged. Otherwise every state is told whether the new
		// policy mode is STATIC.
		StringBuilder sb = new StringBuilder();
		SDKPolicy newPolicy = null;
		sb.append("policy update received: ");
		if (policyChangeInfo == null){
			sb.append("null data!");
		} else {
			newPolicy = policyChangeInfo.getNewPolicy();
			if (newPolicy == null){
				sb.append("null newPolicy data!");
			} else {
				sb.append(newPolicy.toString());
			}
		}
		logger.d(TAG, sb.toString());

		if (newPolicy != null){
			synchronized (semaphore){
				for ( VipState currState: vipStates){
					currState.setStaticPolicy(newPolicy.getPolicyMode() == PolicyMode.STATIC);
				}
			}
		}
	}

	@Override
	public void onLocationSampleChange(boolean b) {
	}

	@Override
	public PolicyElectorVote getElectorVoteForStaticPolicy() {
        PolicyElectorVote result = null;
        if (lastFuse != null) {
            boolean tooOld = (timeUtil != null) &&
                    (timeUtil.getCurrentTimeMillis() - lastFuse.getTime() > MAX_FUSE_AGE_FOR_STATIC_SWITCH);
            if (!tooOld) {
				VipState onlyCurrentlyInPlaceState = null;
				synchronized (semaphore) {
					for (VipState vipState : vipStates) {
						if (isLocationDataNeeded(vipState)) {
							result = PolicyElectorVote.DISALLOW;
							logger.d(TAG, "voting DISALLOW on policy change - suspended state found for: " +
									 vipState.getSensedPlace().getPlaceId());
							break;
						}

						if ((onlyCurrentlyInPlaceState == null) && (isInVip(vipState))){
							onlyCurrentlyInPlaceState = vipState;
						}

					}
				}
				if (result == null) {
					if (onlyCurrentlyInPlaceState != null){
						logger.d(TAG, "voting ALLOW on policy change - currently in vip for: " +
								 onlyCurrentlyInPlaceState.getSensedPlace().getPlaceId());
						result = PolicyElectorVote.ALLOW;
					} else {
						logger.d(TAG, "voting DONT_CARE on policy change - currently not in a vip for, and no suspected states in progress");
						result = PolicyElectorVote.DONT_CARE;
					}
				}
            } else {
				logger.d(TAG, "voting DISALLOW on policy change - last fuse record is too old: " + lastFuse.getTime());
				result = PolicyElectorVote.DISALLOW;
			}
		} else {
			logger.d(TAG, "voting DISALLOW on policy change - no fuse received since system start");
			result = PolicyElectorVote.DISALLOW;
		}
		return result;
	}

	/**
	 * True only for a state whose current state is InProgress or Start.
	 */
	private boolean isInVip(VipState vipState) {
		boolean result = false;
		if (vipState != null) {
			IState currentState = vipState.getCurrentState();
			if (currentState != null){
				result = (currentState.getState() == VipStateType.InProgress ||
						currentState.getState() == VipStateType.Start);
			}
		}
		return result;
	}

	private boolean isLocationDataNeeded(VipState vipState) {
		// A null state never needs location data.
		return (vipState != null ? vipState.isLocationDataNeeded() : false);
	}

	@Override public void onMotChange(MotInfo motInfo) {
		// Passes the motion-type change to every state, then filters and publishes using the
		// change's timestamp.
		logger.d(TAG, "mot update received: " + motInfo.getMot() + " confidence: " + motInfo.getCurrentMotConfidnce());
		synchronized (semaphore) {
			for (VipState state : vipStates) {
				state.onMotChange(motInfo);
			}
			filterStatesAndInvokeListeners(motInfo.getTimestamp());
		}
	}

	public void onGeofenceExit(IGeoCoordinate location, float radius, long timeStamp) {
		// Passes the exit to every state, then filters and publishes using the exit's timestamp.
		logger.d(TAG, "geofence exit received: " + location + ", r=" + radius);
		synchronized (semaphore) {
			for (VipState state : vipStates) {
				state.onGeofenceExit(location, radius, timeStamp);
			}
			filterStatesAndInvokeListeners(timeStamp);
		}
	}

    public PolicyMode getCurrentPolicyMode() {
		// Null when there is no sensors engine or it has no policy.
		PolicyMode result = null;
		SDKPolicy currentPolicy = (sensorsEngine != null ? sensorsEngine.getSDKPolicy() : null);
		if (currentPolicy != null){
			result = currentPolicy.getPolicyMode();
		}
		return result;
    }
}
