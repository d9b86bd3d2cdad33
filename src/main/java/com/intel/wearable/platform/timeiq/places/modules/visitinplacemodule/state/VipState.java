/*
 * Tracks whether the user is visiting one sensed place by turning each sensor input (location fix,
 * Wi-Fi scan, mode-of-transport change, geofence exit, visit start or end) into an IPC level and
 * handing it to the current IState, which returns the next state or null. Every input goes through
 * changeState, which swaps currentState, appends to stateHistory, manages the interaction id and
 * calls the VisitInPlaceModule when a Start or End state is entered. The latest location and Wi-Fi
 * IPCs are kept in fields so each update can pass both to the state. VipState objects for
 * different places are ranked against each other with isClearlyBetter.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.IVisitEntry;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.ManualSensedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.State;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitInPlaceModule;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.VisitedPlace;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiScan;
import com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common.WifiSource;
import com.intel.wearable.platform.timeiq.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VipState {
	public static final String TAG = VipState.class.getSimpleName();
	private static final boolean VERBOSE = false;
	/**
	 * SSIDs absent from the latest scan are dropped from ssidToTimestamp once their last sighting
	 * is older than this.
	 */
	private static final long WIFI_SSID_RETENTION_TIME = TimeUnit.MINUTES.toMillis(5);
	/**
	 * Also used as the divisor in calcSsidSimilarity for scanned SSIDs that do not match.
	 */
	private static final int MINIMUM_NUMBER_OF_KNOWN_SSIDS_FOR_SSID_MATCH = 4;

	public static final long WIFI_SCAN_WINDOW_SIZE_IN_MILLIS = TimeUnit.MINUTES.toMillis(15);
	public static final String VIP_STATE_CONSTRUCTION_MSG = "VipState construction";
	private final ITSOLogger logger;

	private IState currentState;
	private SensedPlace sensedPlace;
	/**
	 * Thresholds for calcIpcFromCoord, in the units returned by SensedPlace distances;
	 * initVipState raises the center limit to 60 for manual places.
	 */
	private double MaxDistanceToCenter = 50.0;
	private double MaxDistanceToEnvelope = 10.0;
	private PlaceID placeId;
	private long lastSensorTimestamp;
	private IPC ipc;
	private IPC wifiIpc;
	private List<IState> stateHistory = new ArrayList<>();
	private long distanceToCenter;
	private long distanceFromEnvelope;
	private VisitInPlaceModule vipModule;
	private long wifiTimestamp;
	private boolean isStatic = false;
	/**
	 * Last scan timestamp per SSID, maintained by updateWifi according to the state reached after
	 * each scan.
	 */
	private Map<String, Long> ssidToTimestamp = new HashMap<>();
	/**
	 * Reset to -1 by resetWifi and only written to the Wi-Fi trace line.
	 */
	private int lastWifiMatchingNum;
	private long visitDistanceToCenter;//Best distance to center from visit
	private IVisitEntry currentVisit;
	private String interactionId;

	/**
	 * Keeps the given interactionId because it is set before changeState, so a non-Unknown initial
	 * state continues an existing interaction.
	 */
	public VipState(VisitInPlaceModule vipModule, SensedPlace sensedPlace, long timeStamp, AbstractState initialState, String interactionId, ITSOLogger logger) {
		this.logger = logger;
		this.interactionId = interactionId;
		initVipState(vipModule, sensedPlace, timeStamp);
		changeState(initialState, StateChangeCause.NONE, VIP_STATE_CONSTRUCTION_MSG);
	}

	/**
	 * Starts in UnknownState; changeState first generates an interaction id and then clears it
	 * again because the state is Unknown.
	 */
	public VipState(VisitInPlaceModule vipModule, SensedPlace sensedPlace, long timeStamp, ITSOLogger logger) {
		this.logger = logger;
		initVipState(vipModule, sensedPlace, timeStamp);
		IState initialState = new UnknownState(placeId, sensedPlace, timeStamp, ipc, new WifiScanWindow(WIFI_SCAN_WINDOW_SIZE_IN_MILLIS), null);
		changeState(initialState, StateChangeCause.NONE, VIP_STATE_CONSTRUCTION_MSG);
	}

	/**
	 * Must run before any IState is built, because placeId and the distance limits come from
	 * sensedPlace.
	 */
	private void initVipState(VisitInPlaceModule vipModule, SensedPlace sensedPlace, long timeStamp) {
		lastSensorTimestamp = timeStamp;
		this.vipModule = vipModule;
		this.sensedPlace = sensedPlace;
		placeId = sensedPlace.getPlaceId();
		if (sensedPlace instanceof ManualSensedPlace){
			//Manual place, use larger radius
			MaxDistanceToCenter = 60.0;
		}
	}

	public void onGeofenceExit(IGeoCoordinate exitCoordinate, float exitAccuracy, long timestamp) {
		lastSensorTimestamp = timestamp;
		IState nextStateOnGeoExit = currentState.onGeofenceExit(exitCoordinate, exitAccuracy, timestamp);
		changeState(nextStateOnGeoExit, StateChangeCause.GEO_FENCE);
	}

	public void onMotChange(MotInfo motChange) {
		lastSensorTimestamp = motChange.getTimestamp();
		IState nextStateOnMOT = currentState.onMotUpdate(motChange, isStatic);
		changeState(nextStateOnMOT, StateChangeCause.MOT);
	}

	/**
	 * Fixes with accuracy above 400 are dropped, but the sensor timestamp is still advanced. The
	 * ipc field is set before the state is asked, so the state sees the new value.
	 */
	public void updateLocation(ILocationData locationData) {
		lastSensorTimestamp = locationData.getTime();
		if (locationData.getAccuracy() > 400) {
			return;
		}
		IPC fuseIPC = calcIpcFromCoord(new Coord(locationData.getLatitude(), locationData.getLongitude()));
		this.ipc = fuseIPC;
		IState nextStateOnFuse = currentState.onIpcUpdate(ipc, lastSensorTimestamp, wifiIpc, wifiTimestamp, isStatic);
		printFromFuse(currentState, distanceToCenter);
		changeState(nextStateOnFuse, StateChangeCause.FUSE, distanceToCenter);
	}

	/**
	 * A null Wi-Fi IPC (no match stats) still overwrites wifiIpc, and the method returns without
	 * any state transition.
	 */
	public void updateWifi(WifiScan wifiScan) {
		wifiTimestamp = wifiScan.getTimeStamp();
		lastSensorTimestamp = wifiTimestamp;
		IPC signal = calcIpcFromWifi(wifiScan);
		this.wifiIpc = signal;
		if (signal == null) {
			return;
		}
		List<String> cleanupList = new ArrayList<>();
		Set<String> knowSet = new HashSet<>();
		List<WifiSource> wifiSources = wifiScan.getSources();
		for (WifiSource source : wifiSources) {
			knowSet.add(source.getSsid());
		}

		Set<String> ssidSet = ssidToTimestamp.keySet();
		// Removals are collected first and applied after the loop, because removing from the key
		// set while iterating it throws ConcurrentModificationException.
		for (String ssid : ssidSet) { // "ssid" not in this scan and older than the retention time, mark to remove
			if (!knowSet.contains(ssid) && wifiScan.getTimeStamp() - ssidToTimestamp.get(ssid) > WIFI_SSID_RETENTION_TIME) {
				cleanupList.add(ssid);
			}
		}

		for (String needCleanup : cleanupList) {
			ssidToTimestamp.remove(needCleanup);
		}

		IState nextStateOnWifi = currentState.onWifiIpcUpdate(wifiIpc, wifiTimestamp, isStatic, wifiScan.getConnectedSsid());
		printFromWifi(currentState, lastWifiMatchingNum);
		changeState(nextStateOnWifi, StateChangeCause.WIFI);

		// The map is updated after the transition: InProgress records every scanned SSID, Unknown
		// forgets all of them, and any other state only refreshes SSIDs it already holds.
		if (currentState != null && currentState instanceof InProgressState) { // inprogress, add to map; update map;
			for (WifiSource source : wifiSources) {
				ssidToTimestamp.put(source.getSsid(), wifiScan.getTimeStamp());
			}
		} else if (currentState instanceof UnknownState) { //unknown state
			ssidToTimestamp.clear();
		} else { // other state
			for (String newSsid : knowSet) {
				if (ssidToTimestamp.containsKey(newSsid)) {
					ssidToTimestamp.put(newSsid, wifiScan.getTimeStamp());
				}
			}
		}
	}

	private void resetWifi() {
		wifiIpc = null;
		lastWifiMatchingNum = -1;
	}

	public void updateVisitStart(IVisitEntry visitEntry, long timeStamp) {
		currentState.setVisit(true);
		currentVisit = visitEntry;
		visitStateChange(timeStamp, State.START);
	}

	/**
	 * currentVisit is cleared before visitStateChange, so calcIpcFromVisit returns Far for the end
	 * of a visit.
	 */
	public void updateVisitEnd(long timeStamp) {
		currentState.setVisit(false);
		currentVisit = null;
		visitStateChange(timeStamp, State.END);
	}

	public void visitStateChange(long timeStamp, State state) {
		lastSensorTimestamp = timeStamp;
		ipc = calcIpcFromVisit(currentVisit);
		// Whatever state comes back is marked as having a visit, even when the visit just ended.
		IState nextState = currentState.onIpcUpdateFromVisit(ipc, lastSensorTimestamp, wifiIpc, wifiTimestamp, isStatic);
		if (nextState != null) {
			nextState.setVisit(true);
		}
		printFromVisit(currentState, visitDistanceToCenter, state);
		changeState(nextState, StateChangeCause.VISIT, visitDistanceToCenter);
	}

	/**
	 * A null nextState means "stay", and nothing changes. Every non-null state is appended to
	 * stateHistory, even when it has the same class as the current one, but only class changes are
	 * logged.
	 */
	private void changeState(IState nextState, StateChangeCause stateChangeCause, Object... causeArgs) {
		if (nextState != null) {
			//Create an interaction id if none is active
			if (interactionId == null) {
				interactionId = UUID.randomUUID().toString();
			}

			//Only if the state really changed
			if ((this.currentState != null) && (nextState != null) && (this.currentState.getClass() != nextState.getClass())) {
				StringBuilder msg = new StringBuilder();
				msg.append("state for placeID: ").append(placeId).append(" changed from: ").append(currentState.getState().name())
						.append(" to: ").append(nextState.getState().name()).append(" at: ").append(lastSensorTimestamp)
						.append(" (").append(TimeUtils.convertLongToISOTime(lastSensorTimestamp)).append(")").append(" due to: ")
						.append(stateChangeCause.name());
				if (causeArgs != null && causeArgs.length > 0) {
					msg.append(" [");
					for (int i = 0; i < causeArgs.length; i++) {
						Object arg = causeArgs[i];
						if (arg != null) {
							msg.append(arg.toString());
							if (i < causeArgs.length - 1) {
								msg.append(" ");
							}

						}
					}
					msg.append("]");
				}
				logger.d(TAG, msg.toString());
			}

			// createVisitedPlace runs before currentState is replaced, so the visited place
			// carries the IPC of the state being left.
			if (nextState instanceof StartVipState) {
				VisitedPlaceWithVipState startTriggerVisitedPlace = createVisitedPlace(State.START);
				vipModule.visitInPlaceStart(startTriggerVisitedPlace);
			} else if (nextState instanceof EndVipState) {
				VisitedPlaceWithVipState endTriggerVisitedPlace = createVisitedPlace(State.END);
				vipModule.visitInPlaceEnd(endTriggerVisitedPlace);
			} else if (nextState instanceof UnknownState) {
				//Reset wifi, ipc and interaction id
				resetWifi();
				ipc = null;
				interactionId = null;
			} else if ((this.currentState != null) && (this.currentState instanceof EndVipState) && (nextState instanceof StartSuspendState)) {
				interactionId = null;
			}
			currentState = nextState;
			stateHistory.add(nextState);
		}
	}

	private VisitedPlaceWithVipState createVisitedPlace(State state) {
		VisitedPlace visitedPlace = sensedPlace.updateVisitedPlace(currentState.getIpc(), sensedPlace.getManaualId(),
				sensedPlace.getDetectedId(), lastSensorTimestamp, interactionId, //Start or end visit, same interactionId
				state, ipc, wifiIpc);
		return new VisitedPlaceWithVipState(visitedPlace, this);
	}


	public IState getCurrentState() {
		return currentState;
	}

	/**
	 * With the default limit of 50, a distance below 50 gives High, below 150 Medium, below 500
	 * Low, and anything else Far. For a manual place (limit 60) these bounds become 60, 180 and
	 * 600.
	 */
	private IPC calcIpcFromCoord(Coord coord) {
		distanceToCenter = sensedPlace.distanceToCenter(coord);
		distanceFromEnvelope = -1;
		IPC currIPC;

		//Check the level of distance from the center if envelope is not used (if so or far from center)
		if (distanceFromEnvelope < 0 || !sensedPlace.hasEnvelpe() || (distanceToCenter < MaxDistanceToCenter) ||
				(distanceFromEnvelope > distanceToCenter / 2)) {
			currIPC = distanceToCenter < MaxDistanceToCenter ? IPC.High : distanceToCenter < MaxDistanceToCenter * 3 ?
					IPC.Medium : (distanceToCenter >= MaxDistanceToCenter * 3) && (distanceToCenter < MaxDistanceToCenter * 10) ?
					IPC.Low : IPC.Far;

		} else {//envelope in use and we are not close to the center
			// Envelope ladder with the limit of 10: below 10 High, below 30 Medium, below 200 Low,
			// otherwise Far.
			double distanceToEnvelope = sensedPlace.distanceToEnvelope(coord);
			currIPC = distanceToEnvelope < MaxDistanceToEnvelope ? IPC.High : distanceToEnvelope < MaxDistanceToEnvelope * 3 ? IPC.Medium :
					distanceToEnvelope >= MaxDistanceToEnvelope * 3 && distanceToEnvelope < MaxDistanceToEnvelope * 20 ? IPC.Low : IPC.Far;
		}
		return currIPC;
	}

	/**
	 * Returns null only when the place yields no match stats; every other path assigns a level.
	 */
	private IPC calcIpcFromWifi(WifiScan wifiResult) {
		IPC currIPC = null;
		WifiMatchStats stats = sensedPlace.calcWifiMatchStats(wifiResult);
		if (stats != null) {
			if ((stats.scannedBssids == 1) && (stats.matchingSsids > 0) && (wifiResult.isWifiConnected())) {
				currIPC = IPC.High;//Connected to the only BSSID in the scan
			}
			else if ((stats.knownSsids == 0) && stats.scannedBssids == 0) {
				currIPC = IPC.Medium;//No usual connected ssid or bssids
			} else {
				boolean isWifiMatchingSSIDs = false;
				float ssidSimilarity = 0;
				// SSID similarity is used only when the place knows at least 4 SSIDs, and it must
				// exceed 0.66 to count as a match.
				if (stats.knownSsids >= MINIMUM_NUMBER_OF_KNOWN_SSIDS_FOR_SSID_MATCH) {
					ssidSimilarity = calcSsidSimilarity(stats.knownSsids, stats.matchingSsids, stats.scannedSsids);
					isWifiMatchingSSIDs = ssidSimilarity > 0.66f;
				}
				if (isWifiMatchingSSIDs) {
					currIPC = IPC.High;
				}
				else {
					boolean noStrongMatch = stats.highlyMatchedStrongBssids < 3; //less than 3 highly matched strong bssids
					//Strong BSSIDs match - as many highly matched strong BSSIDs as there are known strong BSSIDs
					boolean strongBssidMatch = (stats.knownStrongBssids > 0) && (stats.highlyMatchedStrongBssids == stats.knownStrongBssids);
					if (noStrongMatch && !strongBssidMatch) {
						double MAX_POPULARITY_FACTOR = 0.3D;
						// The popularity score gives High above 0.3, Medium above 0.1 and Far
						// otherwise. For example, factoredSeen 2 over a top-K total of 10 gives
						// 0.2, which is Medium.
						double scoreFactor = stats.factoredSeen / stats.totalFactoredPopularityTopK;
						if (scoreFactor > MAX_POPULARITY_FACTOR) {
							currIPC = IPC.High;
						} else {
							double MIN_POPULARITY_FACTOR = 0.1D;
							if (scoreFactor > MIN_POPULARITY_FACTOR) {
								currIPC = IPC.Medium;

							} else {
								currIPC = IPC.Far;

							}
						}
					} else {//Minimum 3 highly matched strong BSSIDs or all the known strong BSSIDs matched
						currIPC = IPC.High;

					}
				}
			}
			if (currIPC != IPC.High && wifiResult.isWifiConnected()) {//Connected: use the latest IPC seen for this ssid if it is higher
				String connected = wifiResult.getConnectedSsid();
				WifiScanWindow.TimedWifiMatch lastConnected = currentState.getWifiScanWindow().getLatestScan(connected);
				IPC lastConnectedIPC = null;
				if (lastConnected != null) {
					lastConnectedIPC = lastConnected.ipc;
				}
				// Compares by enum ordinal, so it depends on the declaration order of IPC.
				if (lastConnectedIPC != null && lastConnectedIPC.ordinal() > currIPC.ordinal()) {
					currIPC = lastConnectedIPC;
				}
			}
		}

		return currIPC;
	}


	/**
	 * Calculate SSID similarity
	 *
	 * @param totalKnown    total number of known SSIDs
	 * @param totalMatching total number of matching SSIDs
	 * @param totalScanned  total number of Scanned SSIDs
	 */
	private float calcSsidSimilarity(int totalKnown, int totalMatching, int totalScanned) {
		/*
		 * Similarity considers matching ratio and size for known and non-available scanned SSIDS
		 * This means that given the same ratio of matching SSIDs:
		 * If there are more SSIDs that are not found in this visit, it is less probable that that they are the same location.
		 * Similarly, if there are more SSIDs that we never saw in this place, it is less probable that this is the same location
		 */
		float similarity;
		//Scanned but not matching SSIDs add a quarter of their number to the known total
		totalKnown = totalKnown + (totalScanned - totalMatching) / MINIMUM_NUMBER_OF_KNOWN_SSIDS_FOR_SSID_MATCH;
		similarity = ((float) totalMatching) / totalKnown;

		return similarity;
	}

	/**
	 * Uses the smallest of the visit-center distance, the radius-aware visit distance and the
	 * fuse-fix distance. Below 150 gives High, below 300 Medium, below 500 Low, otherwise Far. For
	 * a null visit, visitDistanceToCenter keeps its previous value.
	 */
	private IPC calcIpcFromVisit(IVisitEntry visitEntry) {
		IPC currIPC = IPC.Far;
		if (visitEntry != null) {//No visit, IPC stays Far
			Coord currentCoord = new Coord(visitEntry.getCenterCoordinate().getLatitude(), visitEntry.getCenterCoordinate().getLongitude());
			long centerDistance = sensedPlace.distanceToCenter(currentCoord);
			long vipDistance = sensedPlace.visitDistanceToCenter(currentCoord, visitEntry.getRadius());
			ILocationData fuseData = visitEntry.getFuseLocation();
			Coord fuseCoord = new Coord(fuseData.getLatitude(), fuseData.getLongitude());
			long fuseDistance = sensedPlace.distanceToCenter(fuseCoord);

			visitDistanceToCenter = Math.min(vipDistance, centerDistance); //At least one makes sense
			visitDistanceToCenter = Math.min(visitDistanceToCenter, fuseDistance); //Take best estimate for place in visit
			if (visitDistanceToCenter < 150) {
				currIPC = IPC.High;//The distance from the center was very close
			} else if (visitDistanceToCenter < 300) {
				currIPC = IPC.Medium;//The distance from the center was a bit far
			} else if (visitDistanceToCenter < 500) {
				currIPC = IPC.Low;//The distance from the center was a bit far
			}

		}

		return currIPC;
	}


	public List<IState> getStateHistory() {
		return stateHistory;
	}

	public SensedPlace getSensedPlace() {
		return sensedPlace;
	}

	/**
	 * Requires currentState to be an AbstractState because of the cast. The scan window gets a new
	 * entry only when the Wi-Fi IPC or the connected SSID differs from what was last recorded.
	 */
	public void forceState(VipStateType stateType, long senseorTimestamp, IPC ipc, IPC wifiIpc, String connectedSsid) {
		lastSensorTimestamp = senseorTimestamp;
		this.ipc = ipc;
		((AbstractState) currentState).ipc = ipc;
		WifiScanWindow wifiScanWindow = currentState.getWifiScanWindow();
		boolean newWifiScan = false;
		String prevConnectedSsid = wifiScanWindow.getConnectedSsid();
		boolean isWifiConnected = prevConnectedSsid != null;
		boolean forcedWifiConnected = connectedSsid != null;
		if ((wifiIpc != this.wifiIpc) || (isWifiConnected != forcedWifiConnected)) { //The value has changed
			newWifiScan = true;
		} else {
			if ((connectedSsid != null) && (!connectedSsid.equals(prevConnectedSsid))) {
				newWifiScan = true;
			}
		}

		if (newWifiScan) {
			wifiScanWindow.addWifiScan(senseorTimestamp, wifiIpc, connectedSsid);
		}

		// Only Start and End can be forced. For any other type initialState stays null, so
		// changeState does nothing, but the ipc and scan-window updates above remain.
		AbstractState initialState = null;
		if (stateType == VipStateType.Start) {
			initialState = new StartVipState(placeId, sensedPlace, senseorTimestamp, ipc, wifiScanWindow, currentState.getMotInfo());
		} else if (stateType == VipStateType.End) {
			initialState = new EndVipState(placeId, sensedPlace, senseorTimestamp, ipc, wifiScanWindow, currentState.getMotInfo());
		}

		changeState(initialState, StateChangeCause.FORCE);
	}

	private void printFromFuse(IState currentState, long distanceToCenter) {
		String conditions = String.format("distance: %d ", distanceToCenter);
		printState(VIPSensorType.FUSE, currentState, conditions);
	}

	private void printFromWifi(IState currentState, int lastMatching) {
		String conditions = String.format("matching-wifi: %d ", lastMatching);
		printState(VIPSensorType.WIFI, currentState, conditions);
	}

	private void printFromVisit(IState currentState, long visitDistanceToCenter, State state) {
		String conditions;
		if (state != null) {
			switch (state) {
				case START:
					conditions = String.format("visitDistanceToCenter:%d ", visitDistanceToCenter);
					break;
				case END:
					conditions = "visit_end";
					break;
				default:
					throw new RuntimeException("unknown State: " + state);
			}
		} else {
			conditions = "null_visit";
		}
		printState(VIPSensorType.VISIT, currentState, conditions);
	}

	// Output hook for state traces; prints nothing
	private void printState(VIPSensorType place, IState state, String conditions) {
	}

	public void setStaticPolicy(boolean isStatic) {
		this.isStatic = isStatic;
	}


	/**
	 * Returns true only when the other place is clearly better and the current state answers with
	 * a non-null transition that is not Start. That transition is applied and tagged with the
	 * other place's id.
	 */
	public boolean updateOtherStates(VipState otherState) {
		boolean isTriggerStopNeeded = true;
		if (otherState == this || otherState == null) {
			return false;
		}

		if (otherState.isClearlyBetter(this)) {
			IState nextState = currentState.onSuperiorOtherOngoingState(otherState.currentState);
			if (nextState == null || nextState.getState() == VipStateType.Start) {
				return false;
			}
			changeState(nextState, StateChangeCause.SUPERIOR_OTHER_STATE, otherState.placeId.getIdentifier());
			return isTriggerStopNeeded;
		}

		return false;
	}

	public boolean isInferior(VipState otherState) {
		return otherState != this && otherState != null &&
				otherState.isClearlyBetter(this);
	}


	/**
	 * Wi-Fi is checked first. High Wi-Fi wins against other Wi-Fi that is null or below Medium,
	 * and loses in the mirrored case. Otherwise, High fuse IPC wins only when the other place has
	 * a fuse IPC that is null or below Medium, has no Wi-Fi BSSIDs, or has a degrading Wi-Fi
	 * trend.
	 */
	boolean isClearlyBetter(VipState otherState) {
		if (otherState == null) {
			return false;
		}

		IState me = this.currentState;
		IState other = otherState.currentState;
		IPC myWifiStrength = me.getWifiIpc();
		IPC otherWifiStrength = other.getWifiIpc();
		IPC myFuseIPC = me.getIpc();
		IPC otherFuseIPC = other.getIpc();


		//Check if one is clearly going to be a winner and one surely loser in all cases
		if ((myWifiStrength == IPC.High) &&
				(otherWifiStrength == null || otherWifiStrength.ordinal() < IPC.Medium.ordinal())) {
			return true;

		} else if ((otherWifiStrength == IPC.High) &&
				(myWifiStrength == null || myWifiStrength.ordinal() < IPC.Medium.ordinal())) {
			return false;
		} else if (myFuseIPC == IPC.High && otherFuseIPC != myFuseIPC) {
			WifiScanWindow wifiScanWindowForOtherState = otherState.currentState.getWifiScanWindow();
			if (otherFuseIPC == null || otherFuseIPC.ordinal() < IPC.Medium.ordinal() ||//Other has very low position in the place
					!otherState.hasWifiSignature() || //Other has no wifi signature
					(wifiScanWindowForOtherState != null && wifiScanWindowForOtherState.getTrendDirection() == TrendDirection.DEGRADING)) {
				return true;//Clear winner when other has low position, no wifi signature or degrading wifi
			}
		}
		return false;
	}

	private boolean hasWifiSignature() {
		return sensedPlace.getWifiBssidsCount() > 0;
	}

	/**
	 * Suspend states always want location fixes; other states decide for themselves.
	 */
	public boolean isLocationDataNeeded() {
		VipStateType currentStateType = this.currentState.getState();
		return ((currentStateType == VipStateType.EndSuspend) || (currentStateType == VipStateType.StartSuspend)/*It is in suspend state*/ ||
				(currentState.isLocationDataNeeded()));
	}
}
