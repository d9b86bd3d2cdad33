package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

import com.intel.wearable.platform.timeiq.dbobjects.places.mot.MotInfo;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.location.LocationBaseSensorData;

/**
 * Interface for motion detection.
 */
public interface IMotDetector {

    /**
     * Function for handling new incoming location.
     *
     * @param location location to use.
     * @return Expected mot calculated from incoming location.
     */
    MotInfo onLocationReceived(LocationBaseSensorData location);

    /**
     * Function for handling new incoming activities.
     *
     * @param activity activity to use.
     * @return Expected mot calculated from incoming activity.
     */
    MotInfo onActivityReceived(ActivitySensorData activity);

    /**
     * Function for handling new incoming Bluetooth data.
     *
     * @param btData Bluetooth data to use.
     * @return Expected mot calculated from incoming Bluetooth data.
     */
    MotInfo onBluetoothDataReceived(BluetoothDeviceSensorData btData);

    /**
     * Function for storing internal data for recovery after reboot.
     */
    void store();

    /**
     * Function for restoring internal data after reboot.
     */
    void restore();

}
