/*
 * Pairs a text message with the intent-extraction response produced for it; both references are
 * set once in the constructor and never reassigned.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

/**
 * Dataobject of Intent result
 */
public class IntentExtractedData {
    private ITextMessage message;
    private IntentReminderResponse response;

    /**
     * Either argument may be null, since nothing here checks them; callers reading the pair must
     * allow for that.
     */
    public IntentExtractedData(ITextMessage message,IntentReminderResponse response){
        this.message=message;
        this.response=response;
    }

    public IntentReminderResponse getResponse() {
        return response;
    }

    public ITextMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IntentExtractedData{");
        sb.append("message=").append(message);
        sb.append(", response=").append(response);
        sb.append('}');
        return sb.toString();
    }
}
