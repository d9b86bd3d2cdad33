package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;

/**
 * no special API is needed
 */
public interface IMotTriggersManager extends IBaseTriggersManager<MotTriggerInner>{

}
