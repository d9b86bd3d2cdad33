package com.intel.wearable.platform.timeiq.common.textmessage;

import com.intel.wearable.platform.timeiq.common.textmessage.dataobj.ITextMessage;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

/**
 * Extracts the intent (e.g. a call or a do reminder) that a text message holds.
 */
public interface ITextIntentExtractor {

    /**
     * @return the extracted intent, or null when it could not be had
     */
    IntentReminderResponse extractIntent(ITextMessage message);
}
