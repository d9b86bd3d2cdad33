/*
 * Holds interval constants and builds the per-sensor policy table for a PolicyMode. loadPolicyData
 * returns a new map on each call. Four sensors are set in every mode, and four more get settings
 * only for REGULAR and STATIC, so any other mode yields just the first four.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PolicyConfig {
    public final static long MILLIS_OF_0_SECONDS = 0 * 1000;
    public final static long MILLIS_OF_10_SECONDS = 10 * 1000;
    public final static long MILLIS_OF_30_SECONDS = 30 * 1000;
    public final static long MILLIS_OF_1_MINUTE = 60 * 1000;
    public final static long MILLIS_OF_10_MINUTES = 10 * 60 * 1000;
    public final static long MILLIS_OF_1_HOUR = 60 * 60 * 1000;
    /**
     * 24 hours is 86,400,000 ms, which still fits int arithmetic below 2,147,483,647.
     */
    public final static long MILLIS_OF_ALWAYS_ON = 24 * 60 * 60 * 1000;
    public static final long MAX_REGULAR_PRIOR_STATIC_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(15);
    /**
     * Sentinels: -1 marks a stopped sensor's interval, and -2 is what SDKPolicy.getSampleInterval
     * returns for a sensor missing from the table.
     */
    public final static long MILLIS_OF_STOPPED = -1;
    public final static long NOT_LISTED = -2;
    public final static boolean RUNNING = true;
    public final static boolean NOT_RUNNING = false;

    public static final long MIN_REQUIRED_STATIC_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(2);

    public static Map<SensorType, SingleSensorPolicy> loadPolicyData(PolicyMode policyMode) {
        Map<SensorType, SingleSensorPolicy> sensorsPolicy = new HashMap<>();

        // Battery, Bluetooth, device state and network get the same settings in every mode.
        sensorsPolicy.put(SensorType.BATTERY, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
        sensorsPolicy.put(SensorType.BLUETOOTH, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
        sensorsPolicy.put(SensorType.DEVICE_STATE, new SingleSensorPolicy(RUNNING, MILLIS_OF_0_SECONDS));
        sensorsPolicy.put(SensorType.NETWORK, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_HOUR));

        // A null mode throws NullPointerException here.
        if (policyMode.equals(PolicyMode.REGULAR)) {
            sensorsPolicy.put(SensorType.ACTIVITY, new SingleSensorPolicy(RUNNING, MILLIS_OF_10_SECONDS));
            sensorsPolicy.put(SensorType.FUSED, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_MINUTE));
            sensorsPolicy.put(SensorType.WIFI, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_MINUTE));
            sensorsPolicy.put(SensorType.GPS, new SingleSensorPolicy(RUNNING, MILLIS_OF_1_MINUTE));

        } else if (policyMode.equals(PolicyMode.STATIC)) {
            sensorsPolicy.put(SensorType.ACTIVITY, new SingleSensorPolicy(RUNNING, MILLIS_OF_30_SECONDS));
            // STATIC keeps FUSED running at a 24-hour interval and stops WIFI and GPS with
            // interval -1.
            sensorsPolicy.put(SensorType.FUSED, new SingleSensorPolicy(RUNNING, MILLIS_OF_ALWAYS_ON));
            sensorsPolicy.put(SensorType.WIFI, new SingleSensorPolicy(NOT_RUNNING, MILLIS_OF_STOPPED));
            sensorsPolicy.put(SensorType.GPS, new SingleSensorPolicy(NOT_RUNNING, MILLIS_OF_STOPPED));
        }
        return sensorsPolicy;
    }
}
