/*
 * Contract for one state of the per-place visit state machine. Each on... handler takes a sensor
 * event and returns a proposed next state, or null when there is none. The getters expose the
 * fused IPC, Wi-Fi IPC, motion and scan window that the state carries.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;

public interface IState {
    IPC getIpc();

    VipStateType getState();

    IPC getWifiIpc();

    boolean isWifiConnected();

    WifiScanWindow getWifiScanWindow();

    void setVisit(boolean visit);

    void setDecidingSensor(VIPSensorType sensor);

    /**
     * AbstractState treats the fourth and fifth arguments as the last visit IPC and its timestamp.
     */
    IState onIpcUpdate(IPC fuseIpc, long timestamp, IPC lastWifiIpc, long lastWifiIpcTimestamp, boolean isStatic);

    boolean isLocationDataNeeded();

    IState onWifiIpcUpdate(IPC ipc, long timestamp, boolean isStatic, String bssid);

    IState onMotUpdate(MotInfo motInfo, boolean isStatic);

    IState onIpcUpdateFromVisit(IPC ipc, long ipcTimestamp, IPC lastVisitIpc, long lastVisitIpcTimestamp, boolean isStatic);
    IState onSuperiorOtherOngoingState(IState superiorState);
    IState onGeofenceExit(IGeoCoordinate geoPoint, float accuracy, long timestamp);

    MotInfo getMotInfo();

    Mot getMot();

}
