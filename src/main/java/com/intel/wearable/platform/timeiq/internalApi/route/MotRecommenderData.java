/*
 * Holds a recommended mode of travel with a free-text reason, and converts to and from a
 * string-keyed map through IMappable. objectToMap writes the enum by its name and leaves out null
 * fields, and initObjectFromMap reads the same two keys back, so the pair round-trips. Equality
 * and hashing both cover the two fields.
 */
package com.intel.wearable.platform.timeiq.internalApi.route;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

/**
 * this class contains recommended Mot and the reason for that
 */
public class MotRecommenderData implements IMappable {

    String reason;
    MotType motType;

    public MotRecommenderData(MotType motType, String reason) {
        this.motType = motType;
        this.reason = reason;
    }

    public String toString() {
        StringBuilder dataBuilder = new StringBuilder();
        dataBuilder.append("MotRecommenderData");
        dataBuilder.append('{');
        dataBuilder.append("motType=").append(motType);
        dataBuilder.append(", reason=").append("'").append(reason).append('\'');
        dataBuilder.append('}');
        return dataBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MotRecommenderData that = (MotRecommenderData) o;

        // Enum constants are singletons, so reference comparison is enough for motType; reason
        // needs a null-aware equals.
        if (motType != that.motType) return false;
        return reason != null ? reason.equals(that.reason) : that.reason == null;

    }

    @Override
    public int hashCode() {
        int result = motType != null ? motType.hashCode() : 0;
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        return result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public MotType getMotType() {
        return motType;
    }

    public void setMotType(MotType motType) {
        this.motType = motType;
    }

    /**
     * A null map leaves both fields untouched, and a missing "motType" key keeps the current
     * value. A missing "reason" key, by contrast, sets reason to null. An unknown name makes
     * MotType.valueOf throw IllegalArgumentException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> mapObj) {
        if (mapObj != null) {
            reason = (String) mapObj.get("reason");
            String strMot = (String) mapObj.get("motType");
            if(strMot!=null) {
                motType = MotType.valueOf(strMot);
            }
        }

    }

    /**
     * Because null fields are skipped, an object with both fields null maps to an empty map.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (reason != null) {
            map.put("reason", reason);
        }
        if (motType != null) {
            map.put("motType", motType.name());
        }

        return map;
    }
}
