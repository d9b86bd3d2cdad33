/*
 * Stores the outcome of one recommendation as a result code, a message and an optional MotType.
 * Through IMappable it converts to and from a flat String-keyed map. objectToMap writes the enum
 * by name and initObjectFromMap restores it with MotType.valueOf, so reading back a map produced
 * here restores the same field values.
 */
package com.intel.wearable.platform.timeiq.motrecommender;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class MotRecommenderResultMongoEntry implements IMappable {
    /**
     * Keys of the flat map; objectToMap and initObjectFromMap must use the same ones.
     */
    private static final String CODE = "resultCode";
    private static final String MESSAGE = "message";
    private static final String RECOMMENDATION = "recommendedMot";

    private String resultCode;
    private String message;
    private MotType recommendedMot;

    public MotRecommenderResultMongoEntry(){}

    public MotRecommenderResultMongoEntry(String resultCode, String message, MotType recommendedMot) {
        this.resultCode = resultCode;
        this.message = message;
        this.recommendedMot = recommendedMot;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> resultAsMap) {
        // A null map leaves every field unchanged, and a missing key sets its field to null. A
        // non-String value or an unknown MotType name throws to the caller; an unknown name throws
        // only after code and message are already assigned.
        if (resultAsMap != null) {
            resultCode = (String) resultAsMap.get(CODE);
            message = (String) resultAsMap.get(MESSAGE);
            // objectToMap leaves the recommendation out when it is null
            Object recommendation = resultAsMap.get(RECOMMENDATION);
            recommendedMot = recommendation != null ? MotType.valueOf((String) recommendation) : null;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> mapToReturn = new HashMap<>();
        // Code and message are always written, even when null, so both keys appear in every map.
        mapToReturn.put(CODE, resultCode);
        mapToReturn.put(MESSAGE, message);
        if (recommendedMot != null) {
            mapToReturn.put(RECOMMENDATION, recommendedMot.name());
        }
        return mapToReturn;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MotType getRecommendedMot() {
        return recommendedMot;
    }

    public void setRecommendedMot(MotType recommendedMot) {
        this.recommendedMot = recommendedMot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so objects of different runtime classes are never
        // equal, even a subclass and this class.
        if (o == null || getClass() != o.getClass()) return false;

        MotRecommenderResultMongoEntry that = (MotRecommenderResultMongoEntry) o;

        if (resultCode != null ? !resultCode.equals(that.resultCode) : that.resultCode != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        // Enum constants are compared by reference, which also matches two nulls.
        return recommendedMot == that.recommendedMot;

    }

    @Override
    public int hashCode() {
        int result = resultCode != null ? resultCode.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (recommendedMot != null ? recommendedMot.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MotRecommenderResultMongoEntry{" +
                "resultCode='" + resultCode + '\'' +
                ", message='" + message + '\'' +
                ", recommendedMot=" + recommendedMot +
                '}';
    }
}
