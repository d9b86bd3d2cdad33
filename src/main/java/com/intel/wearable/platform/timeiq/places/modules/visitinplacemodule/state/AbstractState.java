/*
 * Base class for the visit-in-place states. The event handlers ask a subclass hook for a candidate
 * next state and pass it through checkStateTransition, which returns the candidate or null. A
 * Start or End candidate must win a vote in handleStartNewState or handleEndNewState. There, at
 * least one other signal must agree, or a fuse verdict must be repeated long enough. The ipc and
 * mot fields are replaced only after the check, so the vote reads the values from before the
 * update. Each state holds the sensed place and the Wi-Fi scan window and hands them to every
 * state it creates.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class AbstractState implements IState {
    protected final SensedPlace sensedPlace;
    protected final VipStateType state;
    protected final PlaceID placeId;
    /**
     * Latest motion reading; onMotUpdate replaces it only after the transition check, so hooks and
     * votes compare against the previous reading.
     */
    protected MotInfo mot;
    /**
     * Start of this state; EndSuspendState measures its timeout from it, and the default
     * onSuperiorOtherOngoingState stamps the End state with it.
     */
    protected long creationTime;
    /**
     * Time of the last fuse or Wi-Fi update, read only by toString.
     */
    private long updateTime;
    /**
     * Last fused IPC; onIpcUpdate stores the new value after the check, so getIpc() in the votes
     * returns the previous one.
     */
    protected IPC ipc;
    protected final WifiScanWindow wifiScanWindow;

    /**
     * Set by the previous state's checkStateTransition to the sensor that created this state; a
     * later Wi-Fi-only decision by that same sensor is filtered.
     */
    protected VIPSensorType lastDecidingSensorType;
    /**
     * Consecutive fuse candidates that finish a suspend, with the time of the first; together they
     * let a persistent fuse verdict score on its own. Each new state object starts at zero.
     */
    protected int fuseBasedPendingDecisionCount;
    protected Long firstFuseBasedPendingDecisionTime;

    /**
     * 3 min 40 s, that is 220000 ms, of pending fuse decisions before the fuse can earn a vote
     * point.
     */
    private static final long FUSE_INSISTENCE_TIME = TimeUnit.MINUTES.toMillis(3) + TimeUnit.SECONDS.toMillis(40);
    /**
     * After 300000 ms of pending decisions, the fuse point no longer depends on motion agreeing.
     */
    private static final long FUSE_INSISTENCE_TIME_TO_OVERRIDE_MOT = TimeUnit.MINUTES.toMillis(5);

    /**
     * Passed with MINIMAL_WIFI_INSISTENCE_TIME to isHighIPC as its count and time thresholds.
     */
    private static final int MINIMUM_WIFI_COUNT_FOR_WIFI_ONLY_DECISION = Integer.MAX_VALUE;

    /**
     * The count must exceed this, so at least 9 pending fuse decisions are needed.
     */
    private static final int MINIMUM_FUSE_COUNT_FOR_FUSE_ONLY_DECISION = 8;

    private static final long MINIMAL_WIFI_INSISTENCE_TIME = Long.MAX_VALUE;

    /**
     * Set through setVisit and shown only in toString.
     */
    protected boolean haveVisit;

    public AbstractState(final PlaceID placeId, SensedPlace sensedPlace, long timestamp, final VipStateType state,
                         IPC ipc, WifiScanWindow wifiScanWindow, MotInfo mot) {
        this.sensedPlace = sensedPlace;
        this.mot = mot;
        this.creationTime = timestamp;
        this.updateTime = timestamp;
        this.state = state;
        this.placeId = placeId;
        this.ipc = ipc;
        this.wifiScanWindow = wifiScanWindow;
        this.fuseBasedPendingDecisionCount = 0;
        this.firstFuseBasedPendingDecisionTime = null;
    }

    public boolean isLocationDataNeeded() {
        return false;
    }

    /**
     * By default, ending this visit answers a superior state elsewhere; the End carries this
     * state's creationTime rather than the current time.
     */
    public IState onSuperiorOtherOngoingState(IState superiorState) {
        return new EndVipState(placeId, sensedPlace, creationTime, ipc, wifiScanWindow, mot); //generate end state
    }

    @Override
    public MotInfo getMotInfo() {
        return mot;
    }

    public Mot getMot() {
        if (mot == null) {
            return null;
        }

        return mot.getMot();
    }

    @Override
    public WifiScanWindow getWifiScanWindow() {
        return wifiScanWindow;
    }

    @Override
    public boolean isWifiConnected() {
        if (wifiScanWindow == null) {
            return false;
        } else {
            return wifiScanWindow.isWifiConnected();
        }
    }

    protected boolean isPrevWifiScanConnected() {
        return wifiScanWindow.isPrevWifiScanConnected();
    }

    /**
     * Either condition is enough: Wi-Fi IPC Far, or the window's trend degrading.
     */
    protected boolean isWifiFarOrDegrading() {
        return getWifiIpc() == IPC.Far || wifiScanWindow.getTrendDirection() == TrendDirection.DEGRADING;
    }

    public boolean isWifiHighOrImproving() {
        return getWifiIpc() == IPC.High || wifiScanWindow.getTrendDirection() == TrendDirection.IMPROVING;
    }

    public IPC getWifiIpc() {
        return (wifiScanWindow == null) ? null : wifiScanWindow.getWifiIpc();
    }

    public VipStateType getState() {
        return state;
    }

    protected void setIpc(IPC ipc) {
        this.ipc = ipc;
    }

    public void setVisit(boolean haveVisit) {
        this.haveVisit = haveVisit;
    }

    public void setDecidingSensor(VIPSensorType sensor) {
        this.lastDecidingSensorType = sensor;
    }

    /**
     * The default hook proposes no transition; subclasses react here to the scan that
     * onWifiIpcUpdate has just added.
     */
    protected IState updateWifiIpc(boolean isStatic, long timestamp) {
        return null;
    }

    @Override
    public final IState onWifiIpcUpdate(IPC ipc, long timeMillis, boolean isStatic, String bssid) {
        this.updateTime = timeMillis;
        // The scan enters the window before the hook runs, so the subclass sees the new Wi-Fi IPC
        // and trend.
        wifiScanWindow.addWifiScan(timeMillis, ipc, bssid);
        IState newState = updateWifiIpc(isStatic, timeMillis);
        newState = checkStateTransition(timeMillis, VIPSensorType.WIFI, newState);
        return newState;
    }

    @Override
    public final IState onIpcUpdate(IPC fuseIpc, long timestamp, IPC lastVisitIpcParam, long lastVisitIpcTimestamp, boolean isStaticParam) {
        this.updateTime = timestamp;
        IState newState = updateIpc(fuseIpc, timestamp, lastVisitIpcParam, lastVisitIpcTimestamp, isStaticParam);

        if (newState != null) {
            final VipStateType newStateType = newState.getState();
            // A candidate is pending when it completes a suspend: Start from StartSuspend or
            // Unknown, or End from EndSuspend or InProgress. The first one stamps the start time.
            // Any other candidate resets the count, and a null candidate changes nothing.
            if (((newStateType == VipStateType.Start) && ((state == VipStateType.StartSuspend) || (state == VipStateType.Unknown))) ||
                    ((newStateType == VipStateType.End) && ((state == VipStateType.EndSuspend) || (state == VipStateType.InProgress)))) {
                if (fuseBasedPendingDecisionCount == 0) {
                    firstFuseBasedPendingDecisionTime = timestamp;
                }

                ++fuseBasedPendingDecisionCount;
            } else {
                fuseBasedPendingDecisionCount = 0;
            }
        }

        newState = checkStateTransition(timestamp, VIPSensorType.FUSE, newState);
        // Stored after the check, so the vote used the previous fused IPC.
        this.ipc = fuseIpc;
        return newState;
    }

    /**
     * A candidate survives only if its vote passes and one of four things holds. The sensor
     * differs from the one that decided this state, or it is the fuse, or it is Wi-Fi while the
     * fused IPC is Medium or High, or isHighIPC agrees. Example: Wi-Fi created this state, a new
     * Wi-Fi candidate arrives and ipc is Low, so the candidate is dropped unless isHighIPC returns
     * true. The winner is tagged with the deciding sensor.
     */
    protected IState checkStateTransition(long timeMillis, VIPSensorType type, IState newState) {

        IState resultedState = null;
        if (newState != null && isStateTransitionAllowed(timeMillis, type, newState)) {
            IPC currentIpc = getIpc();
            if (lastDecidingSensorType != type || type == VIPSensorType.FUSE ||
                    (type == VIPSensorType.WIFI && currentIpc != null && currentIpc.compareTo(IPC.Medium) >= 0) ||
                    wifiScanWindow.isHighIPC(MINIMUM_WIFI_COUNT_FOR_WIFI_ONLY_DECISION, MINIMAL_WIFI_INSISTENCE_TIME, timeMillis)) {
                newState.setDecidingSensor(type);
                resultedState = newState;
            }
        }

        return resultedState;
    }

    /**
     * One point is enough to end. Points come from other sensors: DRIVING, Wi-Fi Far or degrading,
     * a previous fused IPC of Medium or lower, or a geofence exit. Example: a fuse End whose
     * pending decisions began 4 minutes ago, with 9 of them, no motion reading and no Wi-Fi IPC,
     * earns the fuse point, so End is allowed.
     */
    private boolean handleEndNewState(long timeMillis, VIPSensorType type) {
        int score = 0;

        if (type != VIPSensorType.MOT && getMot() == Mot.DRIVING) {
            score += 1;
        }

        if ((type != VIPSensorType.WIFI) && isWifiFarOrDegrading()) {
            score += 1;
        }

        IPC currentIpc = getIpc();
        if (type != VIPSensorType.FUSE) {
            if ((currentIpc != null) && (currentIpc.ordinal() <= IPC.Medium.ordinal())) {
                score += 1;
            }
        } else {
            // The fuse scores on its own only after 220000 ms of pending decisions. It also needs
            // more than 8 of them, motion not STATIONARY or 300000 ms elapsed, and a Wi-Fi IPC
            // that is absent or below Medium.
            if (firstFuseBasedPendingDecisionTime != null && (timeMillis - firstFuseBasedPendingDecisionTime >= FUSE_INSISTENCE_TIME)) {
                IPC wifiIpc = wifiScanWindow.getWifiIpc();
                if (fuseBasedPendingDecisionCount > MINIMUM_FUSE_COUNT_FOR_FUSE_ONLY_DECISION &&
                        ((getMot() != Mot.STATIONARY) ||
                                (firstFuseBasedPendingDecisionTime != null &&
                                        (timeMillis - firstFuseBasedPendingDecisionTime >= FUSE_INSISTENCE_TIME_TO_OVERRIDE_MOT))) &&
                        ((wifiIpc == null) || (wifiIpc.ordinal() < IPC.Medium.ordinal()))) {
                    score += 1;
                }
            }
        }

        if (type == VIPSensorType.GEO_FENCE) {
            score += 1;
        }

        return (score >= 1);
    }

    /**
     * One point is enough to start. It can come from a non-fuse sensor with a previous fused IPC
     * of High, Wi-Fi High or improving from a non-Wi-Fi sensor, or motion other than DRIVING from
     * a non-motion sensor. A missing motion reading also counts. Otherwise a fuse verdict that is
     * persistent enough scores.
     */
    private boolean handleStartNewState(long timeMillis, VIPSensorType type) {
        int score = 0;

        IPC currentIpc = getIpc();
        if (type != VIPSensorType.FUSE) {
            if ((currentIpc != null) && (currentIpc.ordinal() > IPC.Medium.ordinal())) {
                score += 1;
            }
        }

        if (type != VIPSensorType.WIFI && isWifiHighOrImproving()) {
            score += 1;
        }

        if (type != VIPSensorType.MOT && getMot() != Mot.DRIVING) {
            score += 1;
        }

        if (type == VIPSensorType.FUSE) {
            if (firstFuseBasedPendingDecisionTime != null && (timeMillis - firstFuseBasedPendingDecisionTime >= FUSE_INSISTENCE_TIME)) {
                IPC wifiIpc = wifiScanWindow.getWifiIpc();
                // Mirror of the End rule: motion must not be DRIVING unless 300000 ms have passed,
                // and Wi-Fi IPC must be absent or at least Medium.
                if (fuseBasedPendingDecisionCount > MINIMUM_FUSE_COUNT_FOR_FUSE_ONLY_DECISION &&
                        ((getMot() != Mot.DRIVING) ||
                                (firstFuseBasedPendingDecisionTime != null &&
                                        (timeMillis - firstFuseBasedPendingDecisionTime >= FUSE_INSISTENCE_TIME_TO_OVERRIDE_MOT))) &&
                        ((wifiIpc == null) || (wifiIpc.ordinal() >= IPC.Medium.ordinal()))) {
                    score += 1;
                }
            }
        }

        return (score >= 1);
    }

    /**
     * Only Start and End candidates are voted on; other state types, and a null candidate, pass.
     */
    protected boolean isStateTransitionAllowed(long timeMillis, VIPSensorType type, IState newState) {
        boolean res = true;

        if (newState != null) {

            VipStateType newStateType = newState.getState();

            switch (newStateType) {
                case Start:
                    res = handleStartNewState(timeMillis, type);
                    break;
                case End:
                    res = handleEndNewState(timeMillis, type);
                    break;
                default:
                    break;
            }
        }

        return res;
    }

    @Override
    public final IState onMotUpdate(MotInfo motInfo, boolean isStaticParam) {
        // The hook runs before mot is replaced, so it can detect a change by comparing getMot()
        // with the new reading.
        IState newState = onMotUpdateInternal(motInfo, isStaticParam);
        newState = checkStateTransition(motInfo.getTimestamp(), VIPSensorType.MOT, newState);
        this.mot = motInfo;
        return newState;
    }

    @Override
    public IState onIpcUpdateFromVisit(IPC ipc, long ipcTimestamp, IPC lastVisitIpc, long lastVisitIpcTimestamp, boolean isStatic) {
        // Visit-based IPC is ignored when the window has a Wi-Fi IPC and the place has known
        // BSSIDs. Otherwise it uses the updateIpc hook but leaves the pending count, updateTime
        // and ipc untouched.
        if ((wifiScanWindow.getWifiIpc() != null) && (sensedPlace.getWifiBssidsCount() != 0)) {
            return null;
        }

        IState newState = updateIpc(ipc, ipcTimestamp, lastVisitIpc, lastVisitIpcTimestamp, isStatic);
        newState = checkStateTransition(ipcTimestamp, VIPSensorType.VISIT, newState);
        return newState;
    }

    @Override
    public IPC getIpc() {
        return ipc;
    }

    @Override
    public String toString() {
        // Compact log line: identifier cut to 6 characters, and the last update as HH:mm dd/MM in
        // the default time zone.
        String pId = this.placeId.getIdentifier();
        if (pId != null) {
            pId = (pId.length() > 6 ? pId.substring(0, 6) : pId);
        }

        return String.format("[%6s, %s, %-17s, IPC=%-6s, visit:%-5b]",
                pId,
                epochTimeToISO(updateTime),
                state.name(),
                (ipc != null ? ipc.name() : "null"),
                haveVisit);

    }

    private String epochTimeToISO(long timestamp) {
        return new SimpleDateFormat("HH:mm dd/MM").format(new Date(timestamp));
    }

    public PlaceID getPlaceId() {
        return placeId;
    }

    @Override
    public final IState onGeofenceExit(IGeoCoordinate geoPoint, float accuracy, long timestamp) {
        // The exit counts only when the point lies closer to the place center than the reported
        // accuracy; otherwise the hook is not called.
        IState newState = isRelevantGeofence(geoPoint, accuracy)
                ? checkStateTransition(timestamp, VIPSensorType.GEO_FENCE, onRelevantGeofenceExit(timestamp))
                : null;
        return newState;
    }

    private boolean isRelevantGeofence(IGeoCoordinate geoPoint, float accuracy) {
        return (geoPoint != null) && (sensedPlace.distanceToCenter(geoPoint) < accuracy);
    }

    /**
     * handle geofence left event
     */
    protected abstract IState onRelevantGeofenceExit(long timestamp);

    /**
     * handle MOT update
     */
    protected abstract IState onMotUpdateInternal(MotInfo motInfo, boolean isStatic);

    /**
     * handle IPC update
     */
    protected abstract IState updateIpc(IPC fuseIpc, long timestamp, IPC lastVisitIpc, long lastVisitIpcTimestamp, boolean isStatic);

}
