/*
 * Holds one audit record of an API call (a numeric timestamp, its text form, the function name, a
 * result code and a message) and converts it to and from a string-keyed map through IMappable.
 * objectToMap writes only the non-null fields and stores the result code by its enum name.
 * initObjectFromMap reads the same keys back, so loading a map into a fresh object gives one that
 * equals the source. equals and hashCode both cover all five fields.
 */
package com.intel.wearable.platform.timeiq.common.utils.apiUsageAudit;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class ApiUsageAuditObj implements IMappable {
    private long timeStamp;

    /**
     * Text form of the time, kept separately; nothing here derives it from timeStamp or checks
     * that the two agree.
     */
    private String timeStampStr;

    // function name
    private String apiFunctionName;

    // Result - OK/ERROR
    private ResultCode resultCode;

    // Result message for the case of Error
    private String resultMessage;

    public ApiUsageAuditObj() {
    }

    /**
     * The parameter named success is stored as the result code whatever code it holds, including
     * error codes.
     */
    public ApiUsageAuditObj(long timeStamp, String timeStampStr, String apiFunctionName, ResultCode success, String resultMessage) {
        this.timeStamp = timeStamp;
        this.timeStampStr = timeStampStr;
        this.apiFunctionName = apiFunctionName;
        this.resultCode = success;
        this.resultMessage = resultMessage;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStampStr() {
        return timeStampStr;
    }

    public void setTimeStampStr(String timeStampStr) {
        this.timeStampStr = timeStampStr;
    }

    public String getApiFunctionName() {
        return apiFunctionName;
    }

    public void setApiFunctionName(String apiFunctionName) {
        this.apiFunctionName = apiFunctionName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiUsageAuditObj)) return false;

        ApiUsageAuditObj that = (ApiUsageAuditObj) o;

        if (timeStamp != that.timeStamp) return false;
        // Null-safe comparison: two null strings count as equal, and null against non-null does
        // not.
        if (timeStampStr != null ? !timeStampStr.equals(that.timeStampStr) : that.timeStampStr != null)
            return false;
        if (apiFunctionName != null ? !apiFunctionName.equals(that.apiFunctionName) : that.apiFunctionName != null)
            return false;
        // Identity comparison is enough here because ResultCode is restored with valueOf and name,
        // so each code is a single enum constant.
        if (resultCode != that.resultCode) return false;
        return !(resultMessage != null ? !resultMessage.equals(that.resultMessage) : that.resultMessage != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves; for example,
        // a timestamp of 1L << 32 hashes to 1.
        int result = (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (timeStampStr != null ? timeStampStr.hashCode() : 0);
        result = 31 * result + (apiFunctionName != null ? apiFunctionName.hashCode() : 0);
        result = 31 * result + (resultCode != null ? resultCode.hashCode() : 0);
        result = 31 * result + (resultMessage != null ? resultMessage.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unchanged.
        if (map != null) {
            // Missing string keys reset these fields to null, but missing timeStamp or resultCode
            // keys keep the old values, so reusing an instance can mix data from two maps.
            timeStampStr = (String) map.get("timeStampStr");
            apiFunctionName = (String) map.get("apiFunctionName");
            resultMessage = (String) map.get("resultMessage");

            // Read as Number so an Integer, Long or Double value is accepted; longValue truncates
            // a Double.
            Number timeStamp2 = (Number) map.get("timeStamp");
            if (timeStamp2 != null)
                timeStamp = timeStamp2.longValue();

            // A non-String value fails the cast with ClassCastException, and an unknown name makes
            // valueOf throw IllegalArgumentException.
            String resultCodeStr = (String) map.get("resultCode");
            if (resultCodeStr != null)
                resultCode = ResultCode.valueOf(resultCodeStr);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (timeStampStr != null)
            map.put("timeStampStr", timeStampStr);

        if (apiFunctionName != null)
            map.put("apiFunctionName", apiFunctionName);

        if (resultMessage != null)
            map.put("resultMessage", resultMessage);

        // Always written, even when zero, and autoboxed to Long.
        map.put("timeStamp", timeStamp);

        if (resultCode != null)
            map.put("resultCode", resultCode.name());

        return map;
    }

}
