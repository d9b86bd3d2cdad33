/*
 * Holds one SMS as an ITextMessage: the text, direction and other-side address set at
 * construction, plus an id drawn from a random UUID. The class has no setters, so none of these
 * values change after the constructor. equals and hashCode both use all four fields, which keeps
 * them consistent for hash-based collections, and toString prints the same four for logging.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;

import java.util.UUID;

/**
 * Sms message data object.
 */
public class SMSMessage implements ITextMessage {

    /**
     * Set once from UUID.randomUUID() in the constructor. Because equals compares it, two messages
     * built separately with the same text, direction and address are still unequal unless their
     * random ids collide.
     */
    private String messageId;
    private String message;
    private IMMessageDirection direction;
    private String otherSideAddress;

    /**
     * constructor.
     *
     * @param message - message
     * @param direction - message direction
     * @param otherSideAddress - other side address
     */
    public SMSMessage(String message, IMMessageDirection direction, String otherSideAddress) {
        this.messageId = UUID.randomUUID().toString();
        this.message = message;
        this.direction = direction;
        this.otherSideAddress = otherSideAddress;
    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage#getMessageId()
     */
    @Override
    public String getMessageId() {
        return messageId;
    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage#getInstateMessageType()
     */
    @Override
    public TextMessageType getInstateMessageType() {
        // Returns SMS for every instance, whatever the constructor received.
        return TextMessageType.SMS;
    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage#getMessage()
     */
    @Override
    public String getMessage() {
        return message;
    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage#getMessageDirection()
     */
    @Override
    public IMMessageDirection getMessageDirection() {
        return direction;
    }

    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage#getOtherSideAddress()
     */
    @Override
    public String getOtherSideAddress() {
        return otherSideAddress;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // The same instance short-circuits to true; a null or a different runtime class leaves
        // result false.
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {

            SMSMessage that = (SMSMessage) o;

            // Each branch treats two nulls as equal and a null against a non-null as unequal; the
            // first mismatch sets false and skips the remaining fields.
            if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null) {
                result = false;
            } else if (message != null ? !message.equals(that.message) : that.message != null) {
                result = false;
            } else if (direction != that.direction) {
                result = false;
            } else if (otherSideAddress != null ? !otherSideAddress.equals(that.otherSideAddress) : that.otherSideAddress != null) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same four fields equals uses, with 0 for a null
        // field, and int overflow simply wraps; for example, all fields null gives 0.
        int result = messageId != null ? messageId.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (otherSideAddress != null ? otherSideAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SMSMessage{");
        sb.append("direction=").append(direction);
        sb.append(", messageId='").append(messageId).append('\'');
        sb.append(", message='").append(message).append('\'');
        sb.append(", otherSideAddress='").append(otherSideAddress).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
