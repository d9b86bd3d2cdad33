package com.intel.wearable.platform.timeiq.common.textmessage.sms;

/**
 * SMS sender mock implementation
 */
public class SMSSenderMock implements ISMSSender {
    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender#sendTextSms(String, String, String)
     */
    @Override
    public boolean sendTextSms(String phoneNumber, String message, String messageId) {
        // Always reports success without sending anything, and posts no SMS_SENT status.
        return true;
    }
}
