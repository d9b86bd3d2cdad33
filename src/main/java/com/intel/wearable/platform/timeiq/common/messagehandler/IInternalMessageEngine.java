package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;

/**
 * Same contract as IExternalMessageEngine, but messages are typed by InnerMessageType.
 */
public interface IInternalMessageEngine extends IMessageHandler
{
    /**
     * Add message to queue
     * When message is sent, listener will be notified with the sent message
     * @param message
     */
    void addMessage(IMessage<InnerMessageType, ? extends Object> message, ISentValidationListener listener);

    /**
     * Add message to queue
     * @param message
     */
    void addMessage(IMessage<InnerMessageType, ? extends Object> message);
}
