/*
 * Charge trigger manager contract, fixing the trigger type to ChargeTriggerInner.
 */
package com.intel.wearable.platform.timeiq.triggers.charge;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;

public interface IChargeTriggersManager extends IBaseTriggersManager<ChargeTriggerInner> {
}
