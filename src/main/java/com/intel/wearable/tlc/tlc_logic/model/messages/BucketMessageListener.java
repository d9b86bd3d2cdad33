/*
 * Implemented by BucketGroupController; AppSessionRecorder calls it once per message, on the
 * thread that delivers it.
 */
package com.intel.wearable.tlc.tlc_logic.model.messages;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;

/**
 * Told each of the SDK's external messages while a bucket screen is in front.
 */
public interface BucketMessageListener {
    void onBucketMessage(IMessage message);
}
