/*
 * Contract for the component that owns the current sensor policy: it keeps sets of change
 * listeners and policy electors, can be pushed to react to movement, and reports the active
 * policy.
 */
package com.intel.wearable.platform.timeiq.sensors.resourcemanager;

import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.IPolicyElector;
import com.intel.wearable.platform.timeiq.sensors.resourcemanager.policy.SDKPolicy;

public interface IResourceManager {

    void registerListener(IPolicyChangeListener listener);
    void unRegisterListener(IPolicyChangeListener listener);
    void registerElector(IPolicyElector elector);
    void unRegisterElector(final IPolicyElector elector);
    void forceMovementDetected();

    SDKPolicy getCurrentPolicy();
}
