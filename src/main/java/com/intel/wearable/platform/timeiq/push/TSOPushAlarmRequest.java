/*
 * Names a push target by pushId and an alarm by id, time string and info, plus the caller's userId
 * and HTTP headers. These five fields, userId included, round-trip through a string-keyed map, but
 * the headers do not. equals, hashCode and toString cover the same five fields and leave the
 * headers out, so two requests that differ only in headers are equal.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

public class TSOPushAlarmRequest implements IMappable,ICloudRequest
{
    /**
     * Package-private fields, readable and writable from this package without the setters.
     */
    Map<String,String> httpHeaders;
    String userId;
    String pushId;
    String alarmId;
    /**
     * Kept as text; this class does no parsing or format check on it.
     */
    String alarmTimeISO8601;
    String alarmInfo;


    /**
     * Leaves every field null until initObjectFromMap or the setters fill them.
     */
    public TSOPushAlarmRequest() {
    }

    /**
     * userId is not a parameter; set it with setUserId, or objectToMap writes it as null.
     */
    public TSOPushAlarmRequest( String pushId, String alarmId, String alarmTimeISO8601, String alarmInfo) {
        this.pushId = pushId;
        this.alarmId = alarmId;
        this.alarmTimeISO8601 = alarmTimeISO8601;
        this.alarmInfo = alarmInfo;
    }

    public String getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(String alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmTimeISO8601() {
        return alarmTimeISO8601;
    }

    public void setAlarmTimeISO8601(String alarmTimeISO8601) {
        this.alarmTimeISO8601 = alarmTimeISO8601;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        userId = (String) map.get("userId");
        pushId = (String) map.get("pushId");
        alarmId = (String) map.get("alarmId");
        alarmTimeISO8601 = (String) map.get("alarmTimeISO8601");
        // Each missing key sets its field to null, overwriting any earlier value.
        alarmInfo = (String) map.get("alarmInfo");
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("pushId", pushId);
        map.put("alarmId", alarmId);
        map.put("alarmTimeISO8601", alarmTimeISO8601);
        map.put("alarmInfo", alarmInfo);
        return map;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> header) {   //setter function
        this.httpHeaders=header;
    }

    @Override
    public String getUserId()  {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId=userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass instead of using instanceof, so an instance of a subclass never equals
        // a plain TSOPushAlarmRequest.
        if (o == null || getClass() != o.getClass()) return false;

        TSOPushAlarmRequest that = (TSOPushAlarmRequest) o;

        // Each field check treats two nulls as equal and a null against a non-null as unequal.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (pushId != null ? !pushId.equals(that.pushId) : that.pushId != null) return false;
        if (alarmId != null ? !alarmId.equals(that.alarmId) : that.alarmId != null) return false;
        if (alarmTimeISO8601 != null ? !alarmTimeISO8601.equals(that.alarmTimeISO8601) : that.alarmTimeISO8601 != null)
            return false;
        return alarmInfo != null ? alarmInfo.equals(that.alarmInfo) : that.alarmInfo == null;

    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain over the five fields, with nulls counting as 0. With only userId
        // "a" set, 97 is multiplied by 31 four times, giving 89581537, which still fits in an int.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (pushId != null ? pushId.hashCode() : 0);
        result = 31 * result + (alarmId != null ? alarmId.hashCode() : 0);
        result = 31 * result + (alarmTimeISO8601 != null ? alarmTimeISO8601.hashCode() : 0);
        result = 31 * result + (alarmInfo != null ? alarmInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Headers are left out here, as in equals.
        return "TSOPushAlarmRequest{" +
                "userId='" + userId + '\'' +
                ", pushId='" + pushId + '\'' +
                ", alarmId='" + alarmId + '\'' +
                ", alarmTimeISO8601='" + alarmTimeISO8601 + '\'' +
                ", alarmInfo='" + alarmInfo + '\'' +
                '}';
    }
}
