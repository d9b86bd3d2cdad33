/*
 * Immutable pair of an enum message type and its payload, used as the IMessage passed to message
 * engines.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;

public class MessageImpl<T extends Enum, D> implements IMessage<T, D> {

    private final T type;
    private final D data;

    public MessageImpl(T type, D data) {
        this.type = type;
        this.data = data;
    }

    public T getType() {
        return type;
    }

    public D getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof MessageImpl) {

            MessageImpl message = (MessageImpl) o;

            // Two messages are equal only when both type and data are equal; data is compared with
            // its own equals, so payload classes need value equality for this to match.
            if (this.type.equals(message.type))
                return this.data.equals(message.data);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the type and data hashes, consistent with equals
        // since both fields take part.
        int result = type.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MessageImpl{");
        sb.append("data=").append(data);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
