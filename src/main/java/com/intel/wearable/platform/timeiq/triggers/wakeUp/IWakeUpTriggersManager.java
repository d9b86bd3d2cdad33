/*
 * Manager contract for wake-up triggers; it adds nothing to the base manager contract.
 */
package com.intel.wearable.platform.timeiq.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;

public interface IWakeUpTriggersManager extends IBaseTriggersManager<WakeUpTriggerInner> {

}
