/*
 * Ongoing visit. It drops to EndSuspend on a Low or Far fuse IPC, a geofence exit, or a switch
 * into driving. On a non-static Wi-Fi scan that is Far or degrading, it picks EndSuspend, or End
 * when leaving looks certain.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

public class InProgressState extends AbstractState {

    public InProgressState(final PlaceID placeId, SensedPlace sensedPlace, long timestamp, IPC ipc, WifiScanWindow wifiScanWindow, MotInfo mot) {
        super(placeId, sensedPlace, timestamp, VipStateType.InProgress, ipc, wifiScanWindow, mot);
    }

    @Override
    protected IState updateWifiIpc(boolean isStatic, long timestamp) {
        IState newState = null;
        if (!isStatic && (isWifiFarOrDegrading())) {
            final IPC wIpc = getWifiIpc();
            // EndSuspend is chosen when Wi-Fi is still Medium or better and only degrading. It is
            // also chosen when the connection state does not show the network being lost, motion
            // is not DRIVING and the fused IPC is not Far. Example: the previous scan was
            // connected, the current one is not, and Wi-Fi is Far, so End is chosen.
            if ((wIpc != null && (wIpc.ordinal() >= IPC.Medium.ordinal())) ||
                    ((!isPrevWifiScanConnected() || isWifiConnected()) &&
                            (getMot() != Mot.DRIVING) &&
                            (ipc != IPC.Far))) {
                newState = new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, timestamp, isStatic, mot);
            } else {
                newState = new EndVipState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
            }
        }

        return newState;
    }

    protected IState onRelevantGeofenceExit(long timestamp) {
        // Created as non-static, so the suspend state starts with static counting off.
        return new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, timestamp, false, mot);
    }

    @Override
    protected IState updateIpc(IPC ipc, long timestamp, IPC lastVisitIpc, long lastVisitIpcTimestamp, boolean isStatic) {
        return (ipc.ordinal() <= IPC.Low.ordinal()) ? new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, timestamp, isStatic, mot) : null;
    }

    @Override
    public IState onMotUpdateInternal(MotInfo motInfo, boolean isStatic) {
        // Unlike the other hooks, this passes the new motion reading on to the suspend state.
        return (!isStatic && Mot.DRIVING == motInfo.getMot() && getMot() != motInfo.getMot()) ?
                new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, motInfo.getTimestamp(), isStatic, motInfo) :
                null;
    }

}
