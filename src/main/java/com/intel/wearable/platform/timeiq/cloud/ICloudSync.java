package com.intel.wearable.platform.timeiq.cloud;

/**
 * Carries out the sync orders that the cloud pushes (PushCloudSync); resolving it starts it.
 */
public interface ICloudSync {
}
