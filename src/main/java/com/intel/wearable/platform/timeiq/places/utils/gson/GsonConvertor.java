package com.intel.wearable.platform.timeiq.places.utils.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.common.logger.TSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.internalApi.sensors.basesensor.BaseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.activity.ActivitySensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.battery.BatteryLeverInfoData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.bluetooth.BluetoothDeviceSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.devicestate.DeviceStateSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.network.NetworkConsumptionData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.FuseSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.position.GPSSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.userinput.UserInputSensorData;
import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiBaseSensorData;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads back the sensor samples that SensorDumpFileLogger writes, one a line: an optional time
 * comment followed by the sample's map form in JSON.
 */
public class GsonConvertor {

    private static final String TAG = GsonConvertor.class.getSimpleName();
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    /**
     * The sample's sensor type picks its class. Gives null for an empty line, a line that is not
     * a sample, or a sensor type that has no sample class.
     */
    public static BaseSensorData convertJsonToBaseSensorData(String line) {
        if (line == null) {
            return null;
        }
        String json = line.trim();
        if (json.startsWith("/*")) {
            int commentEnd = json.indexOf("*/");
            if (commentEnd < 0) {
                return null;
            }
            json = json.substring(commentEnd + 2).trim();
        }
        if (json.isEmpty()) {
            return null;
        }
        try {
            Map<String, Object> map = GSON.fromJson(json, MAP_TYPE);
            Object sensorTypeName = map == null ? null : map.get(BaseSensorData.SENSOR_TYPE_FIELD);
            if (!(sensorTypeName instanceof String)) {
                return null;
            }
            BaseSensorData sensorData = newSensorData(SensorType.valueOf((String) sensorTypeName));
            if (sensorData != null) {
                sensorData.initObjectFromMap(map);
            }
            return sensorData;
        } catch (RuntimeException e) {
            TSOLogger.get().w(TAG, "can't read sensor data line: " + line, e);
            return null;
        }
    }

    private static BaseSensorData newSensorData(SensorType sensorType) {
        switch (sensorType) {
            case GPS:
                return new GPSSensorData();
            case FUSED:
                return new FuseSensorData();
            case WIFI:
                return new WifiBaseSensorData();
            case ACTIVITY:
                return new ActivitySensorData();
            case BLUETOOTH:
                return new BluetoothDeviceSensorData();
            case BATTERY:
                return new BatteryLeverInfoData();
            case USER_INPUT:
                return new UserInputSensorData();
            case DEVICE_STATE:
                return new DeviceStateSensorData();
            case NETWORK:
                return new NetworkConsumptionData();
            default:
                return null;
        }
    }
}
