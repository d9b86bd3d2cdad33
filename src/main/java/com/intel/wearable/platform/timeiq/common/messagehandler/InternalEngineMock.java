/*
 * Implements IInternalMessageEngine with empty bodies, so messages added here are dropped and no
 * registered listener is ever called.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;

/**
 * no-op engine for when we dont want the real implementation
 */

public class InternalEngineMock implements IInternalMessageEngine {
    @Override
    public void init() {

    }

    @Override
    public void register(IMessageListener listener) {

    }

    @Override
    public void unRegister(IMessageListener listener) {

    }

    @Override
    public void dispose() {

    }

    /**
     * The validation listener is ignored too; callers waiting on it get no callback.
     */
    @Override
    public void addMessage(IMessage<InnerMessageType, ?> message, ISentValidationListener sentValidationListener) {
    }

    @Override
    public void addMessage(IMessage<InnerMessageType, ?> message) {

    }
}
