/*
 * Called by BucketGroupDataProvider.refresh on the refreshing thread, while that method's lock is
 * held.
 */
package com.intel.wearable.tlc.tlc_logic.model.group;

import com.intel.wearable.tlc.tlc_logic.data.BucketData;

/**
 * Told the buckets when it registers and each time they change.
 */
public interface BucketGroupListener {
    void onBucketDataChanged(BucketData data);
}
