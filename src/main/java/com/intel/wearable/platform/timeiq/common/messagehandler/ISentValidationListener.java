package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;

/**
 * Validation listener which is responsible to validate that the message is sent
 */
public interface ISentValidationListener
{
    /**
     * Called when message is sent
     * @param message Sent message
     */
    void onMessageSent(IMessage message);
}
