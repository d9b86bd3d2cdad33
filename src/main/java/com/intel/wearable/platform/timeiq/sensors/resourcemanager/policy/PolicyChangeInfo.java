/*
 * Carries one policy transition: the previous SDKPolicy, the new SDKPolicy and the time of the
 * change. The constructor sets every field, and only getters expose them.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy;

public class PolicyChangeInfo {
    private SDKPolicy m_previousPolicy;
    private SDKPolicy m_newPolicy;
    private long m_timeStamp;

    public PolicyChangeInfo(SDKPolicy previousPolicy, SDKPolicy newPolicy, long timeStamp) {
        this.m_previousPolicy = previousPolicy;
        this.m_newPolicy = newPolicy;
        this.m_timeStamp = timeStamp;
    }

    public SDKPolicy getPreviousPolicy() {
        return m_previousPolicy;
    }

    public SDKPolicy getNewPolicy() {
        return m_newPolicy;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }
}
