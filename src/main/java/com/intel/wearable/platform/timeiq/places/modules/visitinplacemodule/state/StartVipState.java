/*
 * Start state of a visit in a place: each update handler returns the next state, or null to stay.
 * A fuse IPC of Medium or above moves to InProgressState, while a lower IPC, a geo-fence exit or a
 * switch to driving moves to EndSuspendState.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

/**
 * this is a common START state for both real-time and sync-result models
 */
public class StartVipState extends AbstractState {

	public StartVipState(PlaceID placeId, SensedPlace sensedPlace, long creationTime, IPC ipc, WifiScanWindow wifiLowECDF, MotInfo motInfo) {
		super(placeId, sensedPlace, creationTime, VipStateType.Start, ipc, wifiLowECDF, motInfo);
	}	
	
	/*
	 * on relevant geo-fence exit
	 */
	@Override
	protected IState onRelevantGeofenceExit(long creationTime) {	
		// Passes false as the uncertainty flag, whereas updateIpc forwards the caller's flag.
		return new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, creationTime, false, mot);
	}
	
	/*
	 * fuse update
	 */
	@Override
	protected IState updateIpc(IPC ipc, long creationTime, IPC lastIpc, long ipcStartTime, boolean ipcUncertaintyFlag) {
		
		// Compares by ordinal, so this relies on the IPC declaration order; Low goes to
		// EndSuspendState.
		if (ipc.ordinal() >= IPC.Medium.ordinal()) {
			return new InProgressState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
		}
		else {
			return new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, creationTime, ipcUncertaintyFlag, mot);
		}
		
	}

	/*
	 * on MOT update
	 */
	@Override
	public IState onMotUpdateInternal(MotInfo motInfo, boolean ipcUncertaintyFlag) {
		// Fires only on a new DRIVING value; if the stored MOT is already DRIVING, this returns
		// null. The new state keeps this.mot but takes the update's timestamp.
		if (!ipcUncertaintyFlag && Mot.DRIVING == motInfo.getMot() && getMot() != motInfo.getMot()){
			// end this state if MOT has changed to driving.
			return new EndSuspendState(getPlaceId(), sensedPlace, ipc, wifiScanWindow, motInfo.getTimestamp(), ipcUncertaintyFlag, this.mot);
		}
		return null;
	}
}
