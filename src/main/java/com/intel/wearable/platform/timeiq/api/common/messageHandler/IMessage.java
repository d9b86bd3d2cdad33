/*
 * Declares a message that carries an enum-typed kind and a payload of any type.
 */
package com.intel.wearable.platform.timeiq.api.common.messageHandler;

public interface IMessage<T extends Enum, D> {
    T getType();

    D getData();
}
