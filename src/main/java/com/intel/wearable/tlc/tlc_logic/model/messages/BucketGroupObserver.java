/*
 * Turns a change notice into a synchronous BucketGroupDataProvider.refresh, so the new buckets
 * reach that provider's listeners on the notifying thread.
 */
package com.intel.wearable.tlc.tlc_logic.model.messages;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;

/**
 * Reads the buckets again when the controller says that the reminders changed.
 */
public class BucketGroupObserver {

    public void onRemindersChanged() {
        ClassFactory.getInstance().resolve(BucketGroupDataProvider.class).refresh();
    }
}
