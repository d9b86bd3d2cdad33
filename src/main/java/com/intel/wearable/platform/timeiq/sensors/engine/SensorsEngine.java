/*
 * Runs the platform sensors and decides which of them are started. Each receiver registration goes
 * to the sensor state manager and is also kept in a receiver-to-request map; requests that want
 * updates raise per-type counters in the rules map, and each such change reruns
 * applyStartOrStopOnSensors, which starts or stops every type from those counters, the always-on
 * flags and the current policy. The resource manager both supplies the policy and is registered as
 * a receiver itself, and policy changes reach onPolicyChange, which updates intervals and running
 * flags before applying again. Construction builds the rules map before the first registrations
 * and sets the init flag last, so those registrations do not start sensors yet.
 */
package com.intel.wearable.platform.timeiq.sensors.engine;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IBuildPrefs;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;
import com.intel.wearable.platform.timeiq.internalApi.sensors.ISensorsEngine;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorState;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.SensorStateType;
import com.intel.wearable.platform.timeiq.sensors.audit.ISensorRawDataAudit;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.AbstractHWSensor;
import com.intel.wearable.platform.timeiq.sensors.hwsensors.ILocationAwareSensor;
import com.intel.wearable.platform.timeiq.sensors.logger.ISensorDumpFileLogger;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IPolicyChangeListener;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.IResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsDefaultRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ReceiverSensorsRequest;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.ResourceManager;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.PolicyChangeInfo;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SensorsEngine implements ISensorsEngine, IPolicyChangeListener {
	private static final String TAG = SensorsEngine.class.getSimpleName();

	private boolean m_bIsRunning = false;
	/**
	 * Holds each receiver's latest request; a receiver whose request equals the stored one is
	 * treated as a duplicate registration.
	 */
	private Map<ISensorDataReceiver, ReceiverSensorsRequest> m_receiversToRequestMap = new HashMap<ISensorDataReceiver, ReceiverSensorsRequest>();//need to be thread-safe collection

	/**
	 * Each initSensorRulesMap call appends BATTERY, so the list can hold it more than once; it is
	 * only read through contains.
	 */
	private List<SensorType> m_alwaysOnSensors = new ArrayList<SensorType>();
	/**
	 * After construction this has an entry for every SensorType value, which the counter methods
	 * rely on when they call get without a null check.
	 */
	private Map<SensorType, SensorStatusInfo> m_sensorsRules = new HashMap<SensorType, SensorStatusInfo>();
	/**
	 * False until the last constructor step, so the start/stop pass does nothing for the initial
	 * registrations.
	 */
	private boolean m_bIsInitDone = false;

	private ISensorStateManager m_sensorStateManager;
	IBuildPrefs m_buildPrefs;
	private ResourceManager m_resourceManager;
	private ASensorsEnginePlatformAPI m_sensorsEnginePlatformAPI;
	/**
	 * While true, applyStartOrStopOnSensors returns without starting or stopping anything.
	 */
	private boolean m_bIsLockedSensors = false;
	private ISensorDataReceiver m_sensorRawDataAudit;
	private ISensorDataReceiver m_sensorDumpFileLogger;

	public SensorsEngine() {
		this(ClassFactory.getInstance());
	}

	public SensorsEngine(ClassFactory classFactory) {
		this(classFactory.resolve(ISensorStateManager.class), classFactory.resolve(IBuildPrefs.class), classFactory.resolve(IResourceManager.class),
				classFactory.resolve(ASensorsEnginePlatformAPI.class), classFactory.resolve(ISensorRawDataAudit.class), classFactory.resolve(ISensorDumpFileLogger.class));
	}

	public SensorsEngine(ISensorStateManager sensorStateManager, IBuildPrefs buildPrefs, IResourceManager resourceManager,
	                     ASensorsEnginePlatformAPI sensorsEnginePlatformAPI, ISensorRawDataAudit sensorRawDataAudit, ISensorDumpFileLogger dumpFileLogger) {

		this.m_sensorStateManager = sensorStateManager;
		this.m_buildPrefs = buildPrefs;
		// The concrete class is needed because the resource manager is also registered as a
		// receiver and is recognised by instanceof in the start rules; any other implementation
		// makes this cast throw ClassCastException.
		m_resourceManager = (ResourceManager) resourceManager;
		m_resourceManager.registerListener(this);
		m_resourceManager.restorePersistentPolicy();
		m_resourceManager.setPaused(false);

		// init platform api
		m_sensorsEnginePlatformAPI = sensorsEnginePlatformAPI;
		m_sensorsEnginePlatformAPI.initPlatformSensors();
		//init engines rules
		initSensorRulesMap(m_resourceManager.getCurrentPolicy());
		registerSensorStateManagerAsSensorsListener();


		m_sensorRawDataAudit = (ISensorDataReceiver) sensorRawDataAudit;
		m_sensorDumpFileLogger = (ISensorDataReceiver) dumpFileLogger;

		// The blacklist is handed to the audit receiver before it is registered on all sensors
		// below.
		List<String> blacklist = m_buildPrefs.getStringArray("STRING_ARRAY_AUDIT_SENSOR_TYPE_BLACKLIST");
		((ISensorRawDataAudit) m_sensorRawDataAudit).setBlacklist(blacklist);
		// Must follow initSensorRulesMap, because registrations increment that map's counters.
		registerInitialReceivers();

		m_bIsInitDone = true;
	}

	private void registerSensorStateManagerAsSensorsListener() {
		List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();

		for (AbstractHWSensor sensor : allAvailablePlatformSensors) {
			// Every available platform sensor, not only active ones, gets the state manager as its
			// listener.
			m_sensorStateManager.registerSensorListener(sensor);
		}
	}

	private void registerInitialReceivers() {
		registerReceiverOnAllSensors(m_sensorRawDataAudit);

		// The dump-file logger is registered only when this build preference is on.
		boolean bIsDump = m_buildPrefs.getBoolean("LogFilePrefs.DUMP_FILE_LOG");
		if (bIsDump){
			registerReceiverOnAllSensors(m_sensorDumpFileLogger);
		}
		// The resource manager registers with the request it generates for itself.
		registerReceiverOnSpecificSensors(m_resourceManager, m_resourceManager.generateReceiverSensorsRequest());
	}

	/**
	 * Acts only on sensors currently in the active list; the rules map and counters are left
	 * unchanged.
	 */
	public synchronized void pauseSensors() {
		List<AbstractHWSensor> allActiveSensors = m_sensorsEnginePlatformAPI.getActiveSensors();

		for (AbstractHWSensor activeSensor : allActiveSensors) {
			activeSensor.pauseSensor();
		}
	}

	public synchronized void resumeSensors() {
		List<AbstractHWSensor> allActiveSensors = m_sensorsEnginePlatformAPI.getActiveSensors();

		for (AbstractHWSensor activeSensor : allActiveSensors) {
			activeSensor.resumeSensor();
		}
	}

	/**
	 * Always returns true; the active sensor looked up by type is passed on as it is.
	 */
	public synchronized boolean stopAndRemoveSingleSensor(SensorType sensorType) {

		AbstractHWSensor activeSensor = m_sensorsEnginePlatformAPI.getActiveSensorByType(sensorType);
		m_sensorsEnginePlatformAPI.stopAndRemoveActiveSensor(activeSensor);
		return true;
	}

	/**
	 * Always returns true, whatever the platform API does with the looked-up sensor.
	 */
	public synchronized boolean addAndStartSingleSensor(SensorType sensorType) {

		AbstractHWSensor platformSensor = m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(sensorType);
		m_sensorsEnginePlatformAPI.addAndStartActiveSensor(platformSensor);
		return true;
	}

	/**
	 * register a receiver on all sensors and start relevant sensors
	 */
	@Override
	public void registerReceiverOnAllSensors(ISensorDataReceiver receiver) {
		ReceiverSensorsDefaultRequest allRequests = new ReceiverSensorsDefaultRequest();
		registerReceiverOnSpecificSensors(receiver, allRequests);
	}

	/**
	 * register a receiver on the requested sensors and start relevant sensors
	 */
	@Override
	public void registerReceiverOnSpecificSensors(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverRequestedSensorTypesToSB) {
		// A null request is ignored completely: nothing is registered or stored.
		if (receiverRequestedSensorTypesToSB != null) {

			if (m_receiversToRequestMap.containsKey(receiver)) {
				//receiver already exist in map
				ReceiverSensorsRequest existReceiverSensorsRequest = m_receiversToRequestMap.get(receiver);
				// An equal request leaves everything as it is, so no counters change and no
				// start/stop pass runs.
				if (receiverRequestedSensorTypesToSB.equals(existReceiverSensorsRequest)) {
					TSOLogger.get().d(TAG, "Duplicated registration");
					return;
				}
				//need to update existing registration
				m_sensorStateManager.unregisterReceiverFromAllSensors(receiver);
				// The old request's counters are decremented before the new ones are added, so a
				// changed request never counts the receiver twice; each of the two steps can run a
				// start/stop pass.
				removeRequestFromSensorDataReceiver(receiver, existReceiverSensorsRequest);
			}
			//add new registration or update existing
			m_sensorStateManager.registerReceiverOnSpecificSensors(receiver, receiverRequestedSensorTypesToSB);
			addRequestOfSensorDataReceiver(receiver, receiverRequestedSensorTypesToSB);
		}
	}

	/**
	 * unregister a receiver from all sensors; engine rules are applied again, so sensors may be stopped
	 */

	@Override
	public void unRegisterReceiverFromAllSensors(ISensorDataReceiver receiver) {
		m_sensorStateManager.unregisterReceiverFromAllSensors(receiver);
		// For a receiver that is not in the map the stored request is null, so the receiver is
		// only removed from the map and no pass runs.
		removeRequestFromSensorDataReceiver(receiver, m_receiversToRequestMap.get(receiver));
	}

	public void unRegisterReceiverFromSpecificSensor(ISensorDataReceiver receiver, SensorType sensorType) {

	}

	private void removeRequestFromSensorDataReceiver(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverRequestedSensorTypesToSB) {
		m_receiversToRequestMap.remove(receiver);
		// Only requests that listen to some update raised counters when added, so only those are
		// decremented and re-applied.
		if (receiverRequestedSensorTypesToSB != null && receiverRequestedSensorTypesToSB.shouldListenToAnyUpdate()) {
			removeRequestedSensorsToCounterMap(receiverRequestedSensorTypesToSB);
			applyStartOrStopOnSensors();
		}
	}

	private void addRequestOfSensorDataReceiver(ISensorDataReceiver receiver, ReceiverSensorsRequest receiverRequestedSensorTypesToSB) {
		m_receiversToRequestMap.put(receiver, receiverRequestedSensorTypesToSB);

		if (receiverRequestedSensorTypesToSB != null && receiverRequestedSensorTypesToSB.shouldListenToAnyUpdate()) {
			addRequestedSensorsToCounterMap(receiverRequestedSensorTypesToSB);
			applyStartOrStopOnSensors();
		}
	}

	/**
	 * A type is counted only where the request wants change updates for it; for example, a request
	 * registered on BATTERY and DEVICE_STATE with change updates only for DEVICE_STATE moves just
	 * DEVICE_STATE's count, from 0 to 1.
	 */
	private void addRequestedSensorsToCounterMap(ReceiverSensorsRequest request) {
		for (SensorType requestSensorType : request.getRegisteredSensorTypes()) {
			if (request.shouldListenToChangeUpdates(requestSensorType)) {
				m_sensorsRules.get(requestSensorType).addReceiver();
			}
		}
	}

	private void removeRequestedSensorsToCounterMap(ReceiverSensorsRequest request) {
		for (SensorType requestSensorType : request.getRegisteredSensorTypes()) {
			if (request.shouldListenToChangeUpdates(requestSensorType)) {
				m_sensorsRules.get(requestSensorType).removeReceiver();
			}
		}
	}

	/**
	 * Apply stop or start on all sensors according to existing receivers and current policy. A sensor is started if
	 * it is always on, or if a receiver other than the resource manager listens to updates, the current policy runs
	 * it and it has receivers. Otherwise it is stopped.
	 */
	private synchronized void applyStartOrStopOnSensors() {

		boolean isRunning = false;
		// During construction or while locked the whole pass is skipped and m_bIsRunning keeps its
		// old value.
		if (m_bIsInitDone && !m_bIsLockedSensors) {

			//for now only resourceManager is not checking if any sensor is currently needed
			//TODO: add these rules to sensor definition
			boolean isValidSensor = false;
			// True if at least one receiver other than the resource manager listens to any update;
			// without one, only always-on types run.
			for (ISensorDataReceiver receiver : m_receiversToRequestMap.keySet()) {
				if (m_receiversToRequestMap.get(receiver).shouldListenToAnyUpdate() && !(receiver instanceof ResourceManager)) {
					isValidSensor = true;
					break;
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("applyStartOrStopOnSensors started sensors: ");
			for (SensorType sensorType : m_sensorsRules.keySet()) {

				SensorStatusInfo se = m_sensorsRules.get(sensorType);
				// && binds tighter than ||, so always-on alone is enough: BATTERY starts with no
				// receivers, while a type with 2 receivers that the policy runs stays stopped if
				// only the resource manager listens.
				if (se.isAlwaysOn() || isValidSensor && se.isRunningOnCurrentPolicy() && se.getReceiversCount() > 0) {
					// Called for every qualifying type on each pass, including types that were
					// already started.
					addAndStartSingleSensor(sensorType);
					stringBuilder.append(sensorType + ", ");
					isRunning = true;
				} else {
					// TODO: Return sensor lifecycle
					stopAndRemoveSingleSensor(sensorType);
				}
				// The state read after starting or stopping is stored so processChangeOnSensor can
				// log a mismatch later.
				se.setSensorStateType(getSensorState(sensorType).getSensorStateType());
			}

			TSOLogger.get().d(TAG, stringBuilder.toString());

			// True only if at least one type was started in this pass.
			m_bIsRunning = isRunning;
		}
	}

	public void checkStaticAvailability() {

		//for now only resourceManager is not checking if any sensor is currently needed
		//TODO: add these rules to sensor definition
		boolean isValidSensor = false;
		for (ISensorDataReceiver receiver : m_receiversToRequestMap.keySet()) {
			if (m_receiversToRequestMap.get(receiver).shouldListenToAnyUpdate() && !(receiver instanceof ResourceManager)) {
				isValidSensor = true;
				break;
			}
		}
	}

	/**
	 * 
	 * @return true if any sensors are running
	 */
	@Override
	public boolean isRunning() {
		// Reflects the last start/stop pass or stopSensors call, not a fresh query of the sensors.
		return m_bIsRunning;
	}

	/**
	 * will try to get sensor state from the sensor. if such does not exist will return sensor state of UNKNOWN
	 */
	@Override
	public SensorState getSensorState(SensorType sensorType) {
		// Returns the first available platform sensor of that type; for a type with none, an
		// UNKNOWN state is built.
		List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
		for (AbstractHWSensor sensor : allAvailablePlatformSensors) {
			if (sensor.getSensorType() == sensorType) {
				return sensor.getSensorState();
			}
		}

		// no such sensor fitting the type - unknown state
		SensorState unknownSensorState = new SensorState(sensorType, SensorStateType.UNKNOWN, SensorState.UNKNOWN_STATE);
		return unknownSensorState;
	}

	/**
	 * Return the last recorded for the specified sensor Only for Battery and Device_State
	 */
	@Override
	public BaseSensorData getRecentSampleData(SensorType sensorType) {
		BaseSensorData baseSensorData = null;

		// Any other type returns null, as does one of these two types when no available platform
		// sensor matches it.
		if (sensorType.equals(SensorType.BATTERY) || sensorType.equals(SensorType.DEVICE_STATE)) {
			List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();

			for (AbstractHWSensor sensor : allAvailablePlatformSensors) {
				if (sensor.getSensorType() == sensorType) {
					baseSensorData = sensor.getRecentSample();
					break;
				}
			}
		}

		return baseSensorData;
	}

	/**
	 * get SDK policy
	 */
	@Override
	public SDKPolicy getSDKPolicy() {
		return m_resourceManager.getCurrentPolicy();
	}

	@Override
	public long getSensorSampleIntervalInMillis(SensorType sensorType) {
		List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
		for (AbstractHWSensor sensor : allAvailablePlatformSensors) {
			if (sensor.getSensorType() == sensorType) {
				return sensor.getSampleIntervalInMillis();
			}
		}

		// -2 means no available platform sensor matches the type; this is separate from the -1
		// default in SensorStatusInfo.
		return -2;
	}

	@Override
	public List<SensorState> getAllPlatformSensorStates() {
		List<SensorState> allSensorStates = new ArrayList<SensorState>();
		List<AbstractHWSensor> allAvailablePlatformSensors = m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensors();
		for (AbstractHWSensor sensor : allAvailablePlatformSensors) {
			allSensorStates.add(sensor.getSensorState());
		}

		return allSensorStates;
	}

	/**
	 * the engine cannot be cloned
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Sensors Engine is a singleTon and cant be cloned!");
	}

	@Override
	public List<SensorType> getAllPlatformSensorsTypes() {
		return m_sensorsEnginePlatformAPI.getAllAvailablePlatformSensorsTypes();
	}

	@Override
	public AbstractHWSensor getPlatformSensorByType(SensorType type) {
		return m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(type);
	}

	public void resetReceivers() {
		m_sensorStateManager.resetReceivers();
	}

	public Set<SensorStateManagerReceiver> getReceivers() {
		return m_sensorStateManager.getReceivers();
	}

	public Map<ISensorDataReceiver, ReceiverSensorsRequest> getRegisteredReceiversOnEngine() {
		// Returns the live map itself, so changes made by the caller change the engine's
		// registrations.
		return m_receiversToRequestMap;
	}

	@Override
	public void onPolicyChange(PolicyChangeInfo policyChangeInfo) {
		SDKPolicy previousPolicy = policyChangeInfo.getPreviousPolicy();
		SDKPolicy newPolicy = policyChangeInfo.getNewPolicy();

		TSOLogger.get().d(TAG, "Policy changed from " + previousPolicy.getPolicyMode() + " to " + newPolicy.getPolicyMode());

		// Each type uses its active sensor, or else the available platform sensor; a type with
		// neither is skipped, so its rules entry keeps the old running flag and interval.
		for (SensorType st : SensorType.values()) {

			AbstractHWSensor sensorToProcess = m_sensorsEnginePlatformAPI.getActiveSensorByType(st);
			if (sensorToProcess == null) {
				sensorToProcess = m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(st); // if an active sensor is not
																								// available -> we still want
																								// to pull config from a
																								// platform sensor
			}
			if (sensorToProcess != null) {
				// Sets the new running flag in every case and returns true only when the sample
				// interval changed.
				boolean newChange = processChangeOnSensor(st, newPolicy);

				if (newChange) {
					long newSampleRate = policyChangeInfo.getNewPolicy().getSampleInterval(st);
					sensorToProcess.changeSampleRate(newSampleRate);
					//sync sensor state with engine priority scheduler.
					m_sensorStateManager.updateOnNewPolicy(st, newSampleRate);
				}
			}

		}
		// One start/stop pass after all types, so it uses the fully updated rules.
		applyStartOrStopOnSensors();
	}

	@Override
	public void onLocationSampleChange(boolean highPrecision) {
		for (SensorType st : SensorType.values()) {
			AbstractHWSensor sensorToProcess = m_sensorsEnginePlatformAPI.getActiveSensorByType(st);
			if (sensorToProcess == null) {
				sensorToProcess = m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(st); // if an active sensor is not
																								// available -> we still want
																								// to pull config from a
																								// platform sensor
			}

			// Only location-aware sensors are told about the precision change; no rules or
			// start/stop state change here.
			if (sensorToProcess != null && sensorToProcess instanceof ILocationAwareSensor) {
				((ILocationAwareSensor) sensorToProcess).onChangeLocationAccuracySample(highPrecision);
			}
		}
	}

	/**
	 * this method will check type and sample change and return a boolean flag to current indicate of any change
	 * according to new policy. any change also includes update m_sensorsRules!
	 */
	private boolean processChangeOnSensor(SensorType sensorType, SDKPolicy newPolicy) {
		boolean newChange = false;
		// USER_INPUT is special sensor and update regardless to policy
		if (sensorType != SensorType.USER_INPUT && sensorType != SensorType.NA) {

			SensorStatusInfo currentStatusInfo = m_sensorsRules.get(sensorType);
			long newSampleRate = newPolicy.getSampleInterval(sensorType);
			boolean newIsRunning = newPolicy.isRunning(sensorType);
			SensorStateType sensorState = getSensorState(sensorType).getSensorStateType();
			// A state that differs from the stored one is only logged; processing goes on.
			if (sensorState != currentStatusInfo.getSensorStateType()) {
				// TODO add exception here or in release policy?
				TSOLogger.get().e(TAG, "Sensor " + sensorType + " should be " + currentStatusInfo.getSensorStateType() + ", yet it's " + getSensorState(sensorType).getSensorStateType());
			}

			long currentSampleRate = currentStatusInfo.getSampleInterval();
			// Only a different interval counts as a change; the running flag is always taken from
			// the new policy.
			currentStatusInfo.setRunningOnCurrentPolicy(newIsRunning);
			// For example, stored 60000 and new 60000 gives no change, while stored 60000 and new
			// 10000 stores 10000 and returns true.
			if (currentSampleRate != newSampleRate) {
				TSOLogger.get().d(TAG, "Sensor reviewed: " + sensorType + ", State " + getSensorState(sensorType).getSensorStateType() + " current: " + currentSampleRate + " new: " +
						newSampleRate);
				newChange = true;
				m_sensorsRules.get(sensorType).setSampleInterval(newSampleRate);
			} else {
				TSOLogger.get().d(TAG, "Sensor type : " + sensorType + " no change");
			}
		}

		return newChange;
	}

	/*
	 * when called, we will remove the requests of all receivers currently listening to updates
	 */
	public void startSurvey() {
		TSOLogger.get().d(TAG, "Survey mode is on");
		// The resource manager is dropped first, so its own counters are removed before the mode
		// is forced.
		unRegisterReceiverFromAllSensors(m_resourceManager);
		forcePolicyChange(PolicyMode.REGULAR);
		// Receivers are collected first and removed afterwards, because removing from a HashMap
		// while iterating its key set throws ConcurrentModificationException.
		List<ISensorDataReceiver> receiversToRemove = new ArrayList<ISensorDataReceiver>();
		for (ISensorDataReceiver receiver : m_receiversToRequestMap.keySet()) {
			if (m_receiversToRequestMap.get(receiver).shouldListenToAnyUpdate()) {
				receiversToRemove.add(receiver);
			}
		}
		for (int i = 0; i < receiversToRemove.size(); i++) {
			ISensorDataReceiver receiver = receiversToRemove.get(i);
			ReceiverSensorsRequest receiverRequestedSensorTypesToSB = m_receiversToRequestMap.get(receiver);
			// Drops the request from the map and its counters, but the receiver stays registered
			// with the sensor state manager.
			removeRequestFromSensorDataReceiver(receiver, receiverRequestedSensorTypesToSB);
		}
	}

	public void stopSurvey() {
		TSOLogger.get().d(TAG, "Survey mode is off");
		// Puts the resource manager back with a freshly generated request before forcing the mode
		// and running a final pass.
		registerReceiverOnSpecificSensors(m_resourceManager, m_resourceManager.generateReceiverSensorsRequest());
		forcePolicyChange(PolicyMode.REGULAR);
		applyStartOrStopOnSensors();
	}

	public void forcePolicyChange(PolicyMode policyMode) {
		m_resourceManager.forcePolicyChange(new SDKPolicy(policyMode));
	}

	public void reApplyResourceManagerRequest() {
		ReceiverSensorsRequest resourceManagerRequest = m_resourceManager.generateReceiverSensorsRequest();
		// Increments counters without storing the request or running a pass; each call counts the
		// resource manager's request again.
		addRequestedSensorsToCounterMap(resourceManagerRequest);
	}

	/*
	 * init the rules of every sensor type from the given policy, with no receivers
	 */
	private void initSensorRulesMap(SDKPolicy initialPolicy) {
		TSOLogger.get().d(TAG, "-----------------------------------Sensors RULES INIT");
		m_alwaysOnSensors.add(SensorType.BATTERY);

		for (SensorType sensorType : SensorType.values()) {
			boolean isAlwaysOn = m_alwaysOnSensors.contains(sensorType);
			boolean isRunningOnPolicy = initialPolicy.isRunning(sensorType);
			long initalPolicySampleInterval = initialPolicy.getSampleInterval(sensorType);
			SensorStateType sensorStateType = getSensorState(sensorType).getSensorStateType();
			// The receiver count starts at 0; callers such as stopSensors rebuild the counts
			// afterwards.
			SensorStatusInfo status = new SensorStatusInfo(isAlwaysOn, sensorStateType, isRunningOnPolicy, 0, initalPolicySampleInterval);
			m_sensorsRules.put(sensorType, status);
		}
	}

	public synchronized void stopSensors() {
		// do nothing if is not running
		if (!m_bIsRunning) {
			return;
		}

		List<AbstractHWSensor> allActiveSensors = m_sensorsEnginePlatformAPI.getActiveSensors();

		for (AbstractHWSensor activeSensor : allActiveSensors) {
			activeSensor.stopSensor();
		}

		// The rules are rebuilt from the current policy with zero counts, and then the counts are
		// recomputed from every listening request in the map, so they match the registrations
		// again.
		initSensorRulesMap(getSDKPolicy());
		for (ReceiverSensorsRequest request : m_receiversToRequestMap.values()) {
			if (request.shouldListenToAnyUpdate()) {
				addRequestedSensorsToCounterMap(request);
			}
		}
		m_bIsRunning = false;
	}

	public void addSingleSensor(SensorType sensorType) {
		AbstractHWSensor availablePlatformSensorByType = m_sensorsEnginePlatformAPI.getAvailablePlatformSensorByType(sensorType);
		// Adds the sensor to the active list without starting it.
		m_sensorsEnginePlatformAPI.addActiveSensor(availablePlatformSensorByType);
	}


	public void lockSensorsForStart(){
		// Blocks later start/stop passes only; sensors already running keep running.
		m_bIsLockedSensors = true;
	}

	public void unLockSensorsForStart(){
		m_bIsLockedSensors = false;
	}
}
