/*
 * SessionListener whose start, complete and fail callbacks do nothing, for use where a listener is
 * required but its events are not needed.
 */
package com.intel.wearable.platform.ble.callback;

import com.intel.wearable.platform.core.Transfer;
import com.intel.wearable.platform.link.callbacks.SessionListener;

public class EmptyStateListener implements SessionListener {

    @Override
    public void onStart(Transfer transfer) {

    }

    @Override
    public void onComplete(Transfer transfer) {

    }

    @Override
    public void onFail(Transfer transfer) {

    }
}
