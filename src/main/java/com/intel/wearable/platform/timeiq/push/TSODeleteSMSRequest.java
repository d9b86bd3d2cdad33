/*
 * Identifies one message by userId and msgId and maps both fields to and from a string-keyed map.
 * Unlike the other ICloudRequest types here, it keeps no headers. equals and hashCode compare both
 * fields with null treated as a value, so two requests with the same pair match as map keys or set
 * entries.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

public class TSODeleteSMSRequest implements IMappable,ICloudRequest {

    private String userId;
    private String msgId;

    @Override
    public Map<String, String> getHttpHeader() {
        // Always null, whatever was passed to setHttpHeader.
        return null;
    }

    /**
     * Discards the given headers; nothing is stored.
     */
    @Override
    public void setHttpHeader(Map<String, String> map) {

    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String message_id) {
        this.msgId = message_id;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        userId= (String) map.get("userId");
        msgId= (String) map.get("msgId");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map=new HashMap<>();
        map.put("userId",userId);
        map.put("msgId",msgId);
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TSODeleteSMSRequest that = (TSODeleteSMSRequest) o;

        // Null-safe comparison: two null userIds count as equal, but a null and a non-null do not.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        return msgId != null ? msgId.equals(that.msgId) : that.msgId == null;

    }

    @Override
    public int hashCode() {
        // Null fields hash as 0; for userId "a" (hash 97) and a null msgId, the result is 97 * 31
        // = 3007.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (msgId != null ? msgId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TSODeleteSMSRequest{" +
                "userId='" + userId + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
