/*
 * Grace period after a visit may have ended. Strong presence returns it to InProgress and strong
 * absence moves it to End. Otherwise it ends once a timeout chosen from the fused IPC has passed
 * since creation. While the device stays static from creation, fuse samples are counted. Before 20
 * of them, only a High IPC resumes the visit. A non-static sample switches counting off
 * permanently.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

public class EndSuspendState extends AbstractState {
    /**
     * Minutes until expiry: High 7, Medium 6, Low 4, Far 3; with no IPC, 6 if static, else 4.
     */
    private int suspendTimeMins = 0;

    public EndSuspendState(final PlaceID placeId, SensedPlace sensedPlace, IPC ipc, WifiScanWindow wifiScanWindow, long timestamp, boolean isStatic, MotInfo mot) {
        super(placeId, sensedPlace, timestamp, VipStateType.EndSuspend, ipc, wifiScanWindow, mot);
        updateSuspendTime(ipc, false);
        // A non-static start turns static counting off from the outset.
        if (!isStatic) {
            countInStaticSamples = -1;
        }
    }

    private void updateSuspendTime(IPC ipc, boolean isStatic) {
        if (ipc != null) {
            if (ipc == IPC.High) {
                suspendTimeMins = 7;
            } else if (ipc == IPC.Medium) {
                suspendTimeMins = 6;
            } else if (ipc == IPC.Low) {
                suspendTimeMins = 4;
            } else {
                suspendTimeMins = 3;
            }
        } else {
            if (isStatic) {
                suspendTimeMins = 6;
            } else {
                suspendTimeMins = 4;
            }
        }
    }

    /**
     * Elapsed time is counted from creationTime, not from the last update. Example: created at t,
     * a Medium fuse at t+6.5 min sets the timeout to 6, so End is returned.
     */
    private IState reportStateWhenExpired(long timestamp) {
        IState newState = null;
        double elapsedMins = (timestamp - creationTime) / 1000.0 / 60.0;

        if (elapsedMins >= suspendTimeMins) {
            newState = new EndVipState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
        }
        return newState;
    }

    @Override
    public boolean isLocationDataNeeded() {
        return true;
    }

    @Override
    protected IState onMotUpdateInternal(MotInfo motInfo, boolean isStatic) {
        IState newState = null;
        // Only a switch into DRIVING while not static ends the visit; a repeated DRIVING reading
        // does nothing because getMot() already holds it.
        if (!isStatic && Mot.DRIVING == motInfo.getMot() && getMot() != motInfo.getMot()) {
            newState = new EndVipState(getPlaceId(), sensedPlace, motInfo.getTimestamp(), ipc, wifiScanWindow, mot);
        }

        return newState;
    }

    @Override
    protected IState updateWifiIpc(boolean isStatic, long timestamp) {
        IState newState = null;
        // Acts only on non-static scans, once the window holds more than one scan.
        if (!isStatic && (wifiScanWindow.size() > 1)) {
            if (isWifiFarOrDegrading()) {
                newState = new EndVipState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
            } else if (getWifiIpc() == IPC.High) {
                newState = new InProgressState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
            }
        }
        return newState;
    }

    @Override
    protected IState onRelevantGeofenceExit(long timestamp) {
        return new EndVipState(getPlaceId(), sensedPlace, timestamp, ipc, wifiScanWindow, mot);
    }


    /**
     * Zero or more is the number of static samples seen; -1 means counting is off.
     */
    private int countInStaticSamples = 0;
    private static final int MIN_STATIC_COUNT = 20;

    @Override
    protected IState updateIpc(IPC fuseIpc, long timestamp, IPC lastVisitIpc, long lastVisitIpcTimestamp, boolean isStatic) {

        if (countInStaticSamples >= 0) {
            if (!isStatic) {
                // The first non-static sample stops counting and is itself ignored.
                countInStaticSamples = -1;
                return null;
            } else {
                countInStaticSamples++;

                // Below 20 static samples only a High fuse IPC decides; from the 20th on,
                // handleIpcUpdate applies.
                if (countInStaticSamples < MIN_STATIC_COUNT) {
                    if (fuseIpc.ordinal() >= IPC.High.ordinal()) //firm decision
                    {
                        countInStaticSamples = -1;
                        return new InProgressState(getPlaceId(), sensedPlace, timestamp, fuseIpc, wifiScanWindow, mot);
                    } else {
                        return null;
                    }
                }
            }
        } else {
            // With counting off, any static sample resumes the visit at once.
            if (isStatic) {
                return new InProgressState(getPlaceId(), sensedPlace, timestamp, fuseIpc, wifiScanWindow, mot);
            }
        }

        return handleIpcUpdate(fuseIpc, timestamp);
    }

    /**
     * High resumes and Far or Low ends. Medium ends only when Wi-Fi is Far. Otherwise the timeout
     * is recomputed from this fuse IPC and then checked.
     */
    private IState handleIpcUpdate(IPC fuseIpc, long timestamp) {
        IState newState = null;
        if (fuseIpc.ordinal() >= IPC.High.ordinal()) {
            newState = new InProgressState(getPlaceId(), sensedPlace, timestamp, fuseIpc, wifiScanWindow, mot);
        } else if (fuseIpc.ordinal() <= IPC.Low.ordinal()) {
            newState = new EndVipState(getPlaceId(), sensedPlace, timestamp, fuseIpc, wifiScanWindow, mot);
        } else if (fuseIpc.ordinal() <= IPC.Medium.ordinal()) //it avoids special case where Wi-Fi is Medium and Fuse is Medium
        {
            if (getWifiIpc() == IPC.Far) {
                newState = new EndVipState(getPlaceId(), sensedPlace, timestamp, fuseIpc, wifiScanWindow, mot);
            }
        }

        if (newState == null) {
            updateSuspendTime(fuseIpc, false);
            newState = reportStateWhenExpired(timestamp);
        }
        return newState;
    }

}
