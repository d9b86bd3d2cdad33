/*
 * Holds one insight about a user as a mutable bean and converts it to and from a string-keyed map
 * through the IMappable methods. objectToMap and initObjectFromMap use the same eight keys, so a
 * map written by one can be read back by the other; renaming a key in one method but not the other
 * makes that field drop out on the round trip. equals and hashCode both cover all eight fields, so
 * an instance behaves as a hash key only while none of those fields change.
 */
package com.intel.wearable.platform.timeiq.insights;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

public class UserModelInsight implements IMappable {
    /**
     * Both time fields are plain longs, so they hold 0 until a setter or initObjectFromMap assigns
     * them.
     */
    private long              effectiveTime;
    private long expirationTime;
    private String            userId;
    private String originalObjKey;
    private UBIInsightType uBIInsightType;
    private String insightExplanation;
    private String suggestedActionValue;
    private InsightActionType             insightActionType;

    /**
     * Leaves every reference field null and both times 0; callers fill it afterwards through the
     * setters or initObjectFromMap.
     */
    public UserModelInsight() {
    }

    /**
     * Sets the six non-time fields only; effectiveTime and expirationTime stay at 0 until their
     * setters are called.
     */
    public UserModelInsight(String userId, String originalObjKey, UBIInsightType uBIInsightType,
                              String insightExplanation, String suggestedActionValue, InsightActionType insightActionType) {

        this.userId = userId;
        this.originalObjKey = originalObjKey;
        this.uBIInsightType = uBIInsightType;
        this.insightExplanation = insightExplanation;
        this.suggestedActionValue = suggestedActionValue;
        this.insightActionType = insightActionType;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }
    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOriginalObjKey() {
        return originalObjKey;
    }
    public void setOriginalObjKey(String originalObjKey) {
        this.originalObjKey = originalObjKey;
    }

    public String getInsightExplanation() {
        return insightExplanation;
    }
    public void setInsightExplanation(String insightExplanation) {
        this.insightExplanation = insightExplanation;
    }

    public String getSuggestedActionValue() {
        return suggestedActionValue;
    }
    public void setSuggestedActionValue(String suggestedActionValue) {
        this.suggestedActionValue = suggestedActionValue;
    }

    public UBIInsightType getuBIInsightType() { return uBIInsightType; }
    public void setuBIInsightType(UBIInsightType uBIInsightType) { this.uBIInsightType = uBIInsightType; }

    public InsightActionType getInsightActionType() {
        return insightActionType;
    }
    public void setInsightActionType(InsightActionType insightActionType) {
        this.insightActionType = insightActionType;
    }


    //******** IMappable Methods********//

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map is ignored, leaving every field as it was rather than clearing it.
        if (map != null) {
            // Plain casts throw ClassCastException if a stored value is not a String, and a
            // missing key yields null because Map.get returns null for it.
            userId = (String) map.get("userId");
            originalObjKey = (String)map.get("originalObjKey");
            // Enums are read back from the name strings that objectToMap stores, with null passed
            // as the fallback value.
            uBIInsightType = MapConversionUtils.getEnumOrDefault(map, "uBIInsightType", null, UBIInsightType.class);
            insightActionType = MapConversionUtils
                    .getEnumOrDefault(map, "insightActionType", null, InsightActionType.class);
            insightExplanation = (String) map.get("insightExplanation");
            suggestedActionValue = (String) map.get("suggestedActionValue");
            expirationTime = MapConversionUtils.getLong(map,"expirationTime");
            effectiveTime = MapConversionUtils.getLong(map,"effectiveTime");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserModelInsight)) return false;

        UserModelInsight that = (UserModelInsight) o;

        // Compares the primitive times first, then each reference field with a null-safe check:
        // two nulls count as equal, and one null against a value does not.
        if (effectiveTime != that.effectiveTime) return false;
        if (expirationTime != that.expirationTime) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (originalObjKey != null ? !originalObjKey.equals(that.originalObjKey) :
                that.originalObjKey != null) return false;
        if (uBIInsightType != null ? !uBIInsightType.equals(that.uBIInsightType) :
                that.uBIInsightType != null) return false;
        if (insightExplanation != null ? !insightExplanation.equals(that.insightExplanation) :
                that.insightExplanation != null) return false;
        if (suggestedActionValue != null ? !suggestedActionValue.equals(that.suggestedActionValue) :
                that.suggestedActionValue != null) return false;
        return insightActionType != null ? insightActionType.equals(that.insightActionType) :
                that.insightActionType == null;

    }

    @Override
    public int hashCode() {
        // Combines the same eight fields equals compares, in a fixed order with multiplier 31,
        // with a null field counting as 0, so equal objects get equal hashes.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (originalObjKey != null ? originalObjKey.hashCode() : 0);
        result = 31 * result + (uBIInsightType != null ? uBIInsightType.hashCode() : 0);
        result = 31 * result + (insightExplanation != null ? insightExplanation.hashCode() : 0);
        result = 31 * result + (suggestedActionValue != null ? suggestedActionValue.hashCode() : 0);
        result = 31 * result + (insightActionType != null ? insightActionType.hashCode() : 0);
        // Folds the 64-bit time into 32 bits the same way Long.hashCode does: for effectiveTime
        // 0x100000005 the shift gives 0x1, the XOR gives 0x100000004, and the int cast keeps 4.
        result = 31 * result + (int) (effectiveTime ^ (effectiveTime >>> 32));
        result = 31 * result + (int) (expirationTime ^ (expirationTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Strings and enums are wrapped in single quotes, and a null field prints as null; the two
        // times are printed as raw numbers.
        final StringBuffer sb = new StringBuffer("UserModelInsight{");
        sb.append("userId='").append(userId).append('\'');
        sb.append(", originalObjKey='").append(originalObjKey).append('\'');
        sb.append(", uBIInsightType='").append(uBIInsightType).append('\'');
        sb.append(", insightExplanation='").append(insightExplanation).append('\'');
        sb.append(", suggestedActionValue='").append(suggestedActionValue).append('\'');
        sb.append(", insightActionType='").append(insightActionType).append('\'');
        sb.append(", effectiveTime=").append(effectiveTime);
        sb.append(", expirationTime=").append(expirationTime);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A new HashMap is built on each call, so later changes to the returned map do not reach
        // this object.
        Map<String, Object> map = new HashMap<>();

        // String fields are put even when null, since HashMap accepts null values, so these keys
        // are always present.
        map.put("userId", userId);
        map.put("originalObjKey", originalObjKey);

        // An enum key is left out entirely when its field is null; a non-null enum is stored as
        // its name() string, which initObjectFromMap turns back into the constant.
        if (uBIInsightType != null) {
            map.put("uBIInsightType", uBIInsightType.name());
        }
        if (insightActionType != null) {
            map.put("insightActionType", insightActionType.name());
        }
        map.put("insightExplanation", insightExplanation);
        map.put("suggestedActionValue", suggestedActionValue);
        // The long times are autoboxed to Long values in the map.
        map.put("expirationTime", expirationTime);
        map.put("effectiveTime", effectiveTime);

        return map;
    }

}
