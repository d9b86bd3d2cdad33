/*
 * Adds a phone number, message text, message id and schedule time, all plain strings, to the base
 * request's map form under keys named like the fields. The fields are set only through setters and
 * have no getters. The schedule string is passed through as given, with no parsing or checking
 * here.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.Map;

/**
 * Asks the server to send an SMS to a phone number, now ("now") or at an ISO 8601 time.
 */
public class TSOSMSRequest extends TSOUserIdRequest {

    private String phoneNumber;
    private String message;
    private String msgId;
    private String scheduleTime8601;

    public TSOSMSRequest() {
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setScheduleTime8601(String scheduleTime8601) {
        this.scheduleTime8601 = scheduleTime8601;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            // Base fields are read first, then each string; any missing key gives null for that
            // field.
            super.initObjectFromMap(map);
            phoneNumber = (String) map.get("phoneNumber");
            message = (String) map.get("message");
            msgId = (String) map.get("msgId");
            scheduleTime8601 = (String) map.get("scheduleTime8601");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put("phoneNumber", phoneNumber);
        map.put("message", message);
        map.put("msgId", msgId);
        map.put("scheduleTime8601", scheduleTime8601);
        return map;
    }

    @Override
    public String toString() {
        // The text form shows only the message id and the schedule time, leaving out the phone
        // number and the message.
        return "TSOSMSRequest{msgId='" + msgId + "', scheduleTime8601='" + scheduleTime8601 + "'}";
    }
}
