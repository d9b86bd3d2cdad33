package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

/**
 * this is a common UNKNOWN state for both real-time and sync-result models
 *
 */
public class UnknownState extends AbstractState {

	/**
	 * Fuse readings that started at least this many minutes ago no longer block a start.
	 */
	private static final double WIFI_UNKNOWN_INFLUENCE_IN_MINS = 5.0;

	public UnknownState(PlaceID placeId, SensedPlace sensedPlace, long creationTime, IPC ipc, WifiScanWindow wifiLowECDF, MotInfo motInfo) {
		super(placeId, sensedPlace, creationTime, VipStateType.Unknown, ipc, wifiLowECDF, motInfo);
	}
	
	/*
	 * WiFi update
	 */
	@Override
	protected IState updateWifiIpc(boolean locationIsStale, long creationTime) {
		
		if (!locationIsStale){
			IPC wifiIpc = getWifiIpc();
			if (wifiIpc == IPC.High) {
				// WiFi High starts suspension while keeping this state's fuse ipc.
				return new StartSuspendState(getPlaceId(), sensedPlace, creationTime, this.ipc, wifiScanWindow, mot);
			}
		}
		
		return null;
	}
	
	/*
	 * on relevant geo-fence exit
	 */
	@Override
	protected IState onRelevantGeofenceExit(long creationTime) {	
		// A geo-fence exit changes nothing, since the state is already UNKNOWN.
		return null;
	}
	
	/*
	 * fuse update
	 */
	@Override
	protected IState updateIpc(IPC ipc, long creationTime, IPC lastIpc, long ipcStartTime, boolean ipcUncertaintyFlag) {
		
		boolean possibleStartState = true;
		
		if (lastIpc != null){
			// We're not interested in IPC values which happened WIFI_UNKNOWN_INFLUENCE_IN_MINS ago
			double timeDiffMinutes = (creationTime - ipcStartTime) / 1000.0 / 60.0;
			// For example, a reading that began 180000 ms ago (3.0 minutes) is recent, so a start
			// needs it above Low. A missing or older previous reading leaves the start possible.
			if (timeDiffMinutes < WIFI_UNKNOWN_INFLUENCE_IN_MINS) {
				possibleStartState = (lastIpc.ordinal() > IPC.Low.ordinal());
			}
		}
		IPC ipcState = this.ipc;
		if (ipcState != null){
			// && binds before ||, so either a rise to at least Medium or a High reading with a
			// possible start leads to StartSuspendState.
			if (ipc.ordinal() > ipcState.ordinal() && ipc.ordinal() >= IPC.Medium.ordinal()      // IPC improved to at least medium
			        || (ipc == IPC.High && ipcState != null && possibleStartState)) { // IPC is high and the trend is "improving" 
				return new StartSuspendState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			}
		}
		else{
			// With no previous ipc, only a High reading can start suspension.
			if (ipc == IPC.High && possibleStartState) { // IPC is high and the trend is "improving" 
				return new StartSuspendState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			}
		}
		return null;
	}

	/*
	 * on MOT update
	 */
	@Override
	public IState onMotUpdateInternal(MotInfo motInfo, boolean ipcUncertaintyFlag) {
		// default impl
		return null;
	}

	@Override
	public final IState onSuperiorOtherOngoingState(IState startState) {
		// default impl - other superior ongoing state has started, no change of state is needed 
		return null;
		
	}

}
