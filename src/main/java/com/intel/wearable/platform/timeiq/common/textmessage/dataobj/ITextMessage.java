/*
 * Read-only view of one text message: its body, direction, other party's address, message type and
 * identifier.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;

/**
 * Interface for all text message types.<br>
 *
 */
public interface ITextMessage {

    String getMessage();

    IMMessageDirection getMessageDirection();

    String getOtherSideAddress();

    TextMessageType getInstateMessageType();

    String getMessageId();

}
