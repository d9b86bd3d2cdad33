/*
 * Declares the single callback through which a registered listener receives a message.
 */
package com.intel.wearable.platform.timeiq.api.common.messageHandler;

public interface IMessageListener {
    void onReceive(IMessage message);
}
