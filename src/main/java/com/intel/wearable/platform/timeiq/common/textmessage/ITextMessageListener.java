package com.intel.wearable.platform.timeiq.common.textmessage;

import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;

/**
 * Told by a text message engine of each message the user received or sent.
 */
public interface ITextMessageListener {

    void onTextMessageReceived(ITextMessage message);

    void onTextMessageSent(ITextMessage message);
}
