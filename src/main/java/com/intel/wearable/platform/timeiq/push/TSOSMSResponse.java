/*
 * Holds a message id and an SMSErrorType and maps them under "msgId" and "errorType", with the
 * error type stored as its constant name. Unlike the requests here, it implements IPushMessage
 * rather than extending TSOUserIdRequest, so it carries no user id and builds its map from
 * scratch.
 */
package com.intel.wearable.platform.timeiq.push;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's report on an SMS it was asked to send: answered to the request and pushed again
 * when a scheduled SMS goes out.
 */
public class TSOSMSResponse implements IPushMessage {

    private String msgId;
    private SMSErrorType errorType;

    public TSOSMSResponse() {
    }

    public TSOSMSResponse(String msgId, SMSErrorType errorType) {
        this.msgId = msgId;
        this.errorType = errorType;
    }

    public String getMsgId() {
        return msgId;
    }

    public SMSErrorType getErrorType() {
        return errorType;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            msgId = (String) map.get("msgId");
            String type = (String) map.get("errorType");
            // valueOf throws IllegalArgumentException for a name that is no SMSErrorType constant;
            // a missing value gives null.
            errorType = type != null ? SMSErrorType.valueOf(type) : null;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("msgId", msgId);
        map.put("errorType", errorType != null ? errorType.name() : null);
        return map;
    }

    @Override
    public String toString() {
        return "TSOSMSResponse{msgId='" + msgId + "', errorType=" + errorType + '}';
    }
}
