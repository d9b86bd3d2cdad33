/*
 * Ended-visit state. It ignores geofence exits, motion and superior states, and turns every fuse
 * or Wi-Fi update into a StartSuspend or Unknown candidate.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

public class EndVipState extends AbstractState {
    /**
     * A Medium-or-lower visit IPC newer than this marks a possible visit and blocks StartSuspend.
     */
    private static final long WIFI_END_INFLUENCE_IN_MINS = 5;

    public EndVipState(final PlaceID placeId, SensedPlace sensedPlace, long timestamp, IPC ipc, WifiScanWindow wifiScanWindow, MotInfo mot) {
        super(placeId, sensedPlace, timestamp, VipStateType.End, ipc, wifiScanWindow, mot);
    }

    @Override
    protected IState updateIpc(IPC ipc, long timestamp, IPC lastVisitIpc, long lastVisitIpcTimestamp, boolean isStatic) {
        boolean possibleVisit = false;

        if (lastVisitIpc != null) {
            if (lastVisitIpc.ordinal() <= IPC.Medium.ordinal()) {
                double diffMins = (timestamp - lastVisitIpcTimestamp) / 1000.0 / 60.0;
                possibleVisit = (diffMins < WIFI_END_INFLUENCE_IN_MINS);
            }
        }

        // StartSuspend needs motion other than DRIVING, no recent weak visit IPC, and a High fuse
        // IPC; anything else gives Unknown. Example: visit IPC Low 3 minutes ago with fuse High
        // gives Unknown.
        return ((getMot() != Mot.DRIVING) && !possibleVisit && (ipc.ordinal() >= IPC.High.ordinal())) ?
                new StartSuspendState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot) :
                new UnknownState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
    }

    @Override
    protected IState updateWifiIpc(boolean isStatic, long timestamp) {
        // Static scans never start a suspend; only a non-static High Wi-Fi IPC does.
        return (!isStatic && (getWifiIpc() == IPC.High)) ? //filter only Wi-Fi scans dues to static
                new StartSuspendState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot) :
                new UnknownState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
    }

    @Override
    protected IState onRelevantGeofenceExit(long timestamp) {
        return null;
    }

    @Override
    public IState onMotUpdateInternal(MotInfo motInfo, boolean isStatic) {
        return null;
    }

    /**
     * The visit has already ended, so a superior state causes no change.
     */
    @Override
    public final IState onSuperiorOtherOngoingState(IState superiorState) {
        return null;
    }

}
