/*
 * Adds a list of hashed ids, a payload string, a time to live and a message id to the base
 * request's map form, each under a key matching its field name. toString prints only the ids and
 * the message id, leaving the payload out.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends a serialized push message to the devices registered under the given hashed ids; kept and
 * re-sent later when the send fails.
 */
public class TSOPushMsgRequest extends TSOUserIdRequest {

    private List<String> huuIds;
    private String payload;
    private int timeToLive;
    private String msgId;

    public TSOPushMsgRequest() {
    }

    /**
     * This constructor does not set the user id, which stays null until setUserId is called.
     */
    public TSOPushMsgRequest(List<String> huuIds, String payload, int timeToLive, String msgId) {
        this.huuIds = huuIds;
        this.payload = payload;
        this.timeToLive = timeToLive;
        this.msgId = msgId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            List<String> ids = (List<String>) map.get("huuIds");
            // The list read from the map is copied, so later changes to the map's list do not
            // reach this request; a missing list stays null.
            huuIds = ids != null ? new ArrayList<>(ids) : null;
            payload = (String) map.get("payload");
            Number ttl = (Number) map.get("timeToLive");
            // A missing time to live becomes 0.
            timeToLive = ttl != null ? ttl.intValue() : 0;
            msgId = (String) map.get("msgId");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put("huuIds", huuIds);
        map.put("payload", payload);
        map.put("timeToLive", timeToLive);
        map.put("msgId", msgId);
        return map;
    }

    @Override
    public String toString() {
        return "TSOPushMsgRequest{huuIds=" + huuIds + ", msgId='" + msgId + "'}";
    }
}
