/*
 * Binds the generic trigger manager contract to time trigger records.
 */
package com.intel.wearable.platform.timeiq.triggers.time;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;

public interface ITimeTriggersManager extends IBaseTriggersManager<TimeTriggerInner> {

}
