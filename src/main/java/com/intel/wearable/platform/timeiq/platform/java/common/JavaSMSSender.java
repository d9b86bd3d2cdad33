/*
 * Reports every SMS as sent by returning true, and sends nothing.
 */
package com.intel.wearable.platform.timeiq.platform.java.common;

import com.intel.wearable.platform.timeiq.common.textmessage.sms.ISMSSender;

public class JavaSMSSender implements ISMSSender {
    @Override
    public boolean sendTextSms(String destinationNumber, String textMessage, String actionString) {
        return true;
    }
}
