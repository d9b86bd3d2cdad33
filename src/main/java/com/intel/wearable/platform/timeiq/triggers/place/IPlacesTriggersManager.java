package com.intel.wearable.platform.timeiq.triggers.place;

import com.intel.wearable.platform.timeiq.triggers.IBaseTriggersManager;

/**
 * This interface is in charge of managing all the place triggers.
 *
 */
public interface IPlacesTriggersManager extends IBaseTriggersManager<PlaceTriggerInner> {
}
