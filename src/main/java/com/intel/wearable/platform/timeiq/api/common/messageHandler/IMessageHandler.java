/*
 * Declares a handler lifecycle through init and dispose, and the adding and removing of listeners
 * that receive messages.
 */
package com.intel.wearable.platform.timeiq.api.common.messageHandler;

public interface IMessageHandler {

    void init();

    void dispose();

    void register(IMessageListener messageListener);

    void unRegister(IMessageListener messageListener);
}
