/*
 * Pairs a PolicyMode with the per-sensor settings that PolicyConfig builds for it at construction,
 * and answers lookups for single sensors. A sensor missing from the table reads as not running,
 * with interval NOT_LISTED (-2).
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.Map;

public class SDKPolicy {

    private PolicyMode m_policyMode;
    protected Map<SensorType, SingleSensorPolicy> m_sensorPolicies;

    public SDKPolicy(PolicyMode policyMode) {
        this.m_policyMode = policyMode;
        // Each instance gets its own new map, and a null mode throws inside loadPolicyData.
        this.m_sensorPolicies = PolicyConfig.loadPolicyData(policyMode);
    }

    public PolicyMode getPolicyMode() {
        return m_policyMode;
    }

    /**
     * Returns the internal map itself, so changes made by callers alter this policy.
     */
    public Map<SensorType , SingleSensorPolicy> getAllSensorPolicies() {
        return m_sensorPolicies;
    }

    /**
     * For example, STATIC gives -1 for GPS, while a mode other than REGULAR or STATIC gives -2 for
     * GPS because GPS is not listed.
     */
    public long getSampleInterval(SensorType sensorType) {
        SingleSensorPolicy singleSensorPolicy = findSensorPolicy(sensorType);

        if (singleSensorPolicy != null)
            return singleSensorPolicy.getSampleInterval();
        else
            return PolicyConfig.NOT_LISTED;
    }

    public boolean isRunning(SensorType sensorType) {
        SingleSensorPolicy singleSensorPolicy = findSensorPolicy(sensorType);

        if (singleSensorPolicy != null)
            return singleSensorPolicy.isRunning();
        else
            return PolicyConfig.NOT_RUNNING;
    }

    private SingleSensorPolicy findSensorPolicy(SensorType sensorType) {
        // An absent or empty table makes every lookup fall through to the sentinels.
        if (m_sensorPolicies == null || m_sensorPolicies.isEmpty())
            return null;

        return m_sensorPolicies.get(sensorType);
    }

    @Override
    public String toString() {
        return "SDKPolicy{" +
                "m_policyMode=" + m_policyMode +
                ", m_sensorPolicies=" + m_sensorPolicies +
                '}';
    }
}
