/*
 * Records one doze state change: its time, whether the device went idle, and a short date string
 * formatted from the time. It converts to and from a string-keyed map through IMappable. The
 * string is set only by the constructor or setter or map, and setDozeStateChangeTime does not
 * refresh it. equals and hashCode use all three fields.
 */
package com.intel.wearable.platform.timeiq.platform.android.common.system;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.time.DateFormatType;
import com.intel.wearable.platform.timeiq.common.utils.time.PlacesTimeFormatUtil;

import java.util.HashMap;
import java.util.Map;

public class DozeModeAuditObj implements IMappable {
    private long dozeStateChangeTime;
    private String dozeStateChangeTimeStr;
    private boolean isIdle;

    public DozeModeAuditObj(long dozeStateChangeTime, boolean isIdle) {
        this.dozeStateChangeTime = dozeStateChangeTime;
        this.isIdle = isIdle;
        // A time of zero or less leaves the string null, so toString prints null and objectToMap
        // leaves out its key.
        if(dozeStateChangeTime>0) {
            this.dozeStateChangeTimeStr = PlacesTimeFormatUtil.convertTimeStampToDateString(dozeStateChangeTime, DateFormatType.DATE_SHORT);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DozeModeAuditObj{");
        sb.append("dozeStateChangeTime=").append(dozeStateChangeTime);
        sb.append(", dozeStateChangeTimeStr='").append(dozeStateChangeTimeStr).append('\'');
        sb.append(", isIdle=").append(isIdle);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DozeModeAuditObj)) return false;

        DozeModeAuditObj that = (DozeModeAuditObj) o;

        if (dozeStateChangeTime != that.dozeStateChangeTime) return false;
        if (isIdle != that.isIdle) return false;
        // Two null strings count as equal. A null here against a non-null there does not.
        return dozeStateChangeTimeStr != null ? dozeStateChangeTimeStr.equals(that.dozeStateChangeTimeStr) : that.dozeStateChangeTimeStr == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XORing its high and low halves. For time
        // 0x100000002 that is 1 ^ 2 = 3. The string hash and idle flag are then mixed in with
        // factor 31.
        int result = (int) (dozeStateChangeTime ^ (dozeStateChangeTime >>> 32));
        result = 31 * result + (dozeStateChangeTimeStr != null ? dozeStateChangeTimeStr.hashCode() : 0);
        result = 31 * result + (isIdle ? 1 : 0);
        return result;
    }



    public long getDozeStateChangeTime() {
        return dozeStateChangeTime;
    }

    public void setDozeStateChangeTime(long dozeStateChangeTime) {
        this.dozeStateChangeTime = dozeStateChangeTime;
    }




    public String getDozeStateChangeTimeStr() {
        return dozeStateChangeTimeStr;
    }

    public void setDozeStateChangeTimeStr(String dozeStateChangeTimeStr) {
        this.dozeStateChangeTimeStr = dozeStateChangeTimeStr;
    }



    public boolean isIdle() {
        return isIdle;
    }

    public void setIsIdle(boolean isIdle) {
        this.isIdle = isIdle;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> valuesMap) {
        if (valuesMap != null) {
//          fix JSON changes conversion for long type
            Number num = ((Number) valuesMap.get("dozeStateChangeTime"));
            // A missing key keeps the current time rather than zeroing it.
            if (num!=null) {
                this.dozeStateChangeTime = num.longValue();
            }
            // Unlike the other two fields, the string is overwritten even when the key is absent,
            // becoming null.
            dozeStateChangeTimeStr = (String) valuesMap.get("dozeStateChangeTimeStr");
            Boolean isPrimitive = (Boolean) valuesMap.get("isIdle");
            // A missing isIdle keeps the current flag. A value that is not a Boolean throws
            // ClassCastException at the cast above.
            if (isPrimitive!=null) {
                isIdle = isPrimitive.booleanValue();
            }
        }

    }


    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> valuesMap = new HashMap<String, Object>();
        valuesMap.put("dozeStateChangeTime", dozeStateChangeTime);
        // Omitted when null. initObjectFromMap reads the missing key back as null, so a round trip
        // keeps the value.
        if (dozeStateChangeTimeStr!=null) {
            valuesMap.put("dozeStateChangeTimeStr", dozeStateChangeTimeStr);
        }
        valuesMap.put("isIdle", isIdle);

        return valuesMap;
    }
}
