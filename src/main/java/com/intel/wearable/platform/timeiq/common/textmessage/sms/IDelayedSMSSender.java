package com.intel.wearable.platform.timeiq.common.textmessage.sms;

/**
 * delayed sms sender.
 */
public interface IDelayedSMSSender {



    /**
     * sends SMS
     * @param phoneNumber - phone to send to
     * @param message - the text message
     * @param messageId - message id
     * @param scheduledTime  - time in millis to send the sms, or null to send now
     * @return <b><i>true</i></b> - SMS successfully sent <br> or <b><i>false</i></b> - otherwise.
     */
    boolean sendDelayedTextSms(String phoneNumber, String message,String messageId,Long scheduledTime);


    /**
     * cancel sms
     * @param messageId - id of the sms to cancel
     * @return true if the sms was cancelled, false otherwise
     */
    boolean cancelSms(String messageId);
}
