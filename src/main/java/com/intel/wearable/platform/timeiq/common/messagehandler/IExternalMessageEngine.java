package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageHandler;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;

/**
 * Engine to send messages to external client
 */
public interface IExternalMessageEngine extends IMessageHandler
{
    /**
     * Add message to queue
     * When message is sent, listener will be notified with the sent message
     * @param message
     */
    void addMessage(IMessage<MessageType, ? extends Object> message, ISentValidationListener listener);

    /**
     * Add message to queue
     * @param message
     */
    void addMessage(IMessage<MessageType, ? extends Object> message);
}
