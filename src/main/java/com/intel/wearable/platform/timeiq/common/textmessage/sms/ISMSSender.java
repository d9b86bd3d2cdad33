package com.intel.wearable.platform.timeiq.common.textmessage.sms;

/**
 * sms sender api
 */
public interface ISMSSender {

    /**
     * send the sms message
     * @param phoneNumber - phone number to send to
     * @param message - message
     * @param messageId - message id
     * @return true if everything was fine , false otherwise
     */
    boolean sendTextSms(String phoneNumber, String message, String messageId);

}
