/*
 * Immutable report of one SMS send attempt, pairing the message id and destination number with an
 * SMSSentStatus; isSuccess is true only for SENT.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.sms;

/**
 * A status report regarding a sent SMS.
 */
public class SMSSentMessage {
    private final String smsId;
    private final String destinationPhone;
    private final SMSSentStatus status;

    public SMSSentMessage(String smsId, String destinationPhone, SMSSentStatus status) {
        this.smsId = smsId;
        this.destinationPhone = destinationPhone;
        this.status = status;
    }

    public String getDestinationPhone() {
        return destinationPhone;
    }

    public String getSmsId() {
        return smsId;
    }

    public SMSSentStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == SMSSentStatus.SENT;
    }
}
