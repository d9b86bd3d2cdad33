package com.intel.wearable.platform.timeiq.common.textmessage.sms;

/**
 * Status of a sent SMSs.
 */
public enum SMSSentStatus {

    /**
     * The SMS was sent successfully.
     */
    SENT,

    /**
     * No service available - could not send the SMS.
     */
    NO_SERVICE,

    /**
     * System error - couldn't send the SMS .
     */
    SYSTEM_ERROR,

    /**
     * Radio is off - couldn't send the SMS.
     */
    RADIO_OFF,

    /**
     * An unknown failure has occurred - the SMS wasn't sent.
     */
    GENERIC_FAILURE


}
