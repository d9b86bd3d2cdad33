/*
 * Every method does nothing: messages are dropped, listeners are never stored or notified, and
 * init and dispose have no effect.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;

public class ExternalEngineMock implements IExternalMessageEngine
{
    @Override
    public void init()
    {

    }

    @Override
    public void dispose()
    {

    }

    @Override
    public void register(IMessageListener listener)
    {

    }

    @Override
    public void unRegister(IMessageListener listener)
    {

    }

    /**
     * The listener is ignored, so a caller waiting on onMessageSent never receives that call.
     */
    @Override
    public void addMessage(IMessage<MessageType, ? extends Object> message, ISentValidationListener i_listener)
    {

    }

    @Override
    public void addMessage(IMessage<MessageType, ? extends Object> message)
    {

    }
}
