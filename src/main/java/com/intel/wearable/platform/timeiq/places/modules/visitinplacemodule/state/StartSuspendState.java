package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.Mot;
import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.SensedPlace;

/**
 * this is a common START suspension state for both real-time and sync-result models
 *
 */
public class StartSuspendState extends AbstractState {

	// data count for removing early negative IPC
	private static final int LOW_FUSE_COUNT_THREASHOLD = 3;
	/**
	 * Counts Low fuse readings tolerated so far. The first three Low readings only increment it,
	 * and the fourth returns UnknownState.
	 */
	private int lowFuseIpcCount = 0;

	// suspend time in minutes
	private int suspendTimeMins = 0;
	// highest Ipc value reported for this place
	private IPC bestIpc = IPC.Far;

	public StartSuspendState(PlaceID placeId, SensedPlace sensedPlace, long creationTime, IPC ipc, WifiScanWindow wifiLowECDF, MotInfo motInfo) {
		super(placeId, sensedPlace, creationTime, VipStateType.StartSuspend, ipc, wifiLowECDF, motInfo);
		
		setIpc(ipc);
		updateSuspendTime(ipc, false);
	}

	/**
	 * Sets the suspension length from the reading: High 3, Medium 5, Low 7 minutes. Far leaves it
	 * unchanged. A null reading sets 3 only when isFirst; the constructor passes false, so a null
	 * start leaves 0 and the first expiry check passes at once.
	 */
	private void updateSuspendTime(IPC ipc,boolean isFirst) {

		if (ipc != null) {

			// update bestIpc - for checking only second data-point if first was low
			if (ipc.ordinal() > bestIpc.ordinal()) {
				bestIpc = ipc;
			}

			if (ipc == IPC.High) {
				suspendTimeMins = 3;
			} else if (ipc == IPC.Medium) {
				suspendTimeMins = 5;
			} else if (ipc == IPC.Low) {
				suspendTimeMins = 7;
			}
		} else if (isFirst) {
			suspendTimeMins = 3;
		}
	}

	// make sure that if suspend time has passed- return state
	private IState reportStateWhenExpired(long creationTime) {

		// Measured from this state's creation, not from the reading. For example, 420000 ms gives
		// 7.0 minutes, which just meets the Low length.
		double timeDiffMinutes = (creationTime - this.creationTime) / 1000.0 / 60.0;
		if (timeDiffMinutes >= suspendTimeMins) {
			IPC wifiIpc = getWifiIpc();
			// TODO: can we get here with lastIPC==null 
			if (bestIpc.ordinal() >= IPC.High.ordinal() && (wifiIpc == null || wifiIpc.ordinal() >= IPC.Medium.ordinal())) {
				return new StartVipState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			}
			// An expired state whose current ipc is High, but whose WiFi is too weak, returns null
			// and stays suspended.
			if (ipc != IPC.High) {
				return new UnknownState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			}
		}

		return null;
	}

	@Override
	public boolean isLocationDataNeeded() {
		return true; // geo-fence exit is possible in StartSuspendState
	}
	
	/*
	 * WiFi update
	 */
	@Override
	protected IState updateWifiIpc(boolean locationIsStale, long creationTime) {

		IState $ = null;

		if (!locationIsStale) {
			// 1. first check if degrading or far 
			// if wifi degrading or far --> go to unknown
			if (wifiScanWindow.size() > 1 && isWifiFarOrDegrading()) {
				$ = new UnknownState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			}
			// 2. only if wifi is high --> go to start
			else if (getWifiIpc() == IPC.High) {
				$ = new StartVipState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			}
		}
		return $;
	}

	/*
	 * on relevant geo-fence exit
	 */
	@Override
	protected IState onRelevantGeofenceExit(long creationTime) {		
		return new UnknownState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
	}
	
	/*
	 * fuse update
	 */
	@Override
	protected IState updateIpc(IPC ipc, long creationTime, IPC lastIpc, long ipcStartTime, boolean ipcUncertaintyFlag) {
		// A switch on a null ipc throws NullPointerException, so callers must pass a value.
		switch (ipc) {
		case Far:
			return new UnknownState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
		case Low:	
			//TODO: to check lastIpc here and not this.ipc
			IPC lastIpcState = getIpc();

			// update low Fuse Ipc Count
			if (lastIpcState != null && lastIpcState.ordinal() > ipc.ordinal() || lowFuseIpcCount >= LOW_FUSE_COUNT_THREASHOLD) {
				return new UnknownState(getPlaceId(), sensedPlace, creationTime, ipc, wifiScanWindow, mot);
			} else {
				lowFuseIpcCount++;
			} 
			break;
		case Medium:
		case High:	
			//TODO: to check lastIpc here and not this.ipc
			if (this.lastDecidingSensorType == VIPSensorType.WIFI) {
				// go back to start when WIFI is high
				if (getWifiIpc() == IPC.High) {
					return new StartVipState(getPlaceId(), sensedPlace, creationTime, this.ipc, wifiScanWindow, mot);
				}
			}
			break;
		default:
			break;
		}

		// reset the timer with suspension time of new ipc & check if expired
		updateSuspendTime(ipc, false);
		return reportStateWhenExpired(creationTime);
	}
	
	/*
	 * on MOT update
	 */
	@Override
	public IState onMotUpdateInternal(MotInfo motInfo, boolean ipcUncertaintyFlag) {

		// Only a change into DRIVING counts, and it is ignored while the IPC is uncertain.
		if (!ipcUncertaintyFlag && Mot.DRIVING == motInfo.getMot() && getMot() != motInfo.getMot()) {
			// end the suspend state if MOT has changed to driving.
			return new UnknownState(getPlaceId(), sensedPlace, motInfo.getTimestamp(), ipc, wifiScanWindow, this.mot);
		}
		return null;
	}

}
