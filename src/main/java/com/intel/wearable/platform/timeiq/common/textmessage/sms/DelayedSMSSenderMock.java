/*
 * Implements the delayed sender without any delivery: sendDelayedTextSms and cancelSms ignore
 * their arguments and return false, so callers treat each scheduled send and each cancel as
 * failed.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.sms;

/**
 * Mock delayed sms sender.
 */
public class DelayedSMSSenderMock implements IDelayedSMSSender{
    /* (non-Javadoc)
     * @see com.intel.wearable.platform.timeiq.common.textmessage.sms.IDelayedSMSSender#sendDelayedTextSms(java.lang.String, java.lang.String, java.lang.String, Long)
     */
    @Override
    public boolean sendDelayedTextSms(String phoneNumber, String message,String messageId,Long scheduledTime) {
        return false;
    }

    @Override
    public boolean cancelSms(String messageId) {
        return false;
    }
}
