package com.intel.wearable.platform.timeiq.common.devicestatemanager;

import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateData;
import com.intel.wearable.platform.timeiq.common.devicestatemanager.data.DeviceStateType;

import java.util.List;

/**
 * The interface is used to listen to device state event.
 */
public interface IDeviceStateListener {

    /**
     * The call back function that is called by the DeviceStateManager.
     */
    <T extends DeviceStateData> void onDeviceStateChange(T data, List<DeviceStateType> stateType);

}
