/*
 * Push message body that describes an alarm by an id, a time string and an info string, mapped one
 * key per field. Unlike TSOPushAlarmRequest, it has no pushId, user or headers. It also has no
 * equals or hashCode of its own, so instances compare by identity.
 */
package com.intel.wearable.platform.timeiq.push;

import java.util.HashMap;
import java.util.Map;

public class TSOPushAlarm implements IPushMessage {
    private String alarmId;
    /**
     * Only a String; nothing here parses it or checks it against ISO 8601.
     */
    private String alarmTimeISO8601;
    private String alarmInfo;


    public TSOPushAlarm() {
    }

    public TSOPushAlarm(String alarmId, String alarmTimeISO8601, String alarmInfo) {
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
    public void initObjectFromMap(Map<String, Object> map) {
        // Missing keys set the matching fields to null.
        alarmId = (String) map.get("alarmId");
        alarmTimeISO8601 = (String) map.get("alarmTimeISO8601");
        alarmInfo = (String) map.get("alarmInfo");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("alarmId", alarmId);
        map.put("alarmTimeISO8601", alarmTimeISO8601);
        map.put("alarmInfo", alarmInfo);
        return map;
    }
}
