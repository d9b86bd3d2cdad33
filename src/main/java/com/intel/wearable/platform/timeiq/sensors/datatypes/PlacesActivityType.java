/*
 * Holds one activity guess: a confidence, a numeric type and a name. It converts to and from a
 * string-keyed map whose keys are the field-name constants, and its equality and hash cover all
 * three fields.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlacesActivityType implements IMappable, Serializable {

    //Fields
    private int m_confidence;
    private int m_type;
    private String m_nameFromType;

    //Constants
    public static final String CONFIDENCE_FIELD = "m_confidence";
    public static final String TYPE_FIELD = "m_type";
    public static final String NAME_FROM_TYPE_FIELD = "m_nameFromType";

    //CTOR
    public PlacesActivityType() {

    }

    public PlacesActivityType(int confidence, int type, String nameFromType) {
        m_confidence = confidence;
        m_type = type;
        m_nameFromType = nameFromType;
    }

    //Getters and setters

    public int getConfidence() {
        return m_confidence;
    }

    /**
     * The Integer is unboxed, so passing null throws NullPointerException; setType behaves the
     * same way.
     */
    public void setConfidence(Integer confidence) {
        m_confidence = confidence;
    }

    public int getType() {
        return m_type;
    }

    public void setType(Integer type) {
        this.m_type = type;
    }

    public String getNameFromType() {
        return m_nameFromType;
    }

    public void setNameFromType(String nameFromType) {
        this.m_nameFromType = nameFromType;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> values) {
        // A null map leaves every field unchanged.
        if (values != null) {
            // A number is accepted as either Integer or Double, and a Double is truncated: 87.9
            // becomes 87. A missing key or any other type leaves the field as it was.
            if (values.get(CONFIDENCE_FIELD) instanceof Integer) {
                m_confidence = (Integer) values.get(CONFIDENCE_FIELD);
            }
            else if (values.get(CONFIDENCE_FIELD) instanceof Double) {
                m_confidence = ((Double) values.get(CONFIDENCE_FIELD)).intValue();
            }
            if (values.get(TYPE_FIELD) instanceof Integer) {
                m_type = (Integer) values.get(TYPE_FIELD);
            }
            else if (values.get(TYPE_FIELD) instanceof Double) {
                m_type = ((Double) values.get(TYPE_FIELD)).intValue();
            }
            // The name is read whatever is present: a missing key sets it to null, and a
            // non-String value throws ClassCastException.
            m_nameFromType = (String) values.get(NAME_FROM_TYPE_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> data = new HashMap<>();

        data.put(CONFIDENCE_FIELD, m_confidence);
        data.put(TYPE_FIELD, m_type);
        // A null name is left out of the map; reading that map back gives null again, so the round
        // trip keeps it.
        if (m_nameFromType != null)
            data.put(NAME_FROM_TYPE_FIELD, m_nameFromType);

        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal when its three fields match.
        if (!(o instanceof PlacesActivityType)) return false;

        PlacesActivityType that = (PlacesActivityType) o;

        if (m_confidence != that.m_confidence) return false;
        if (m_type != that.m_type) return false;
        return m_nameFromType != null ? m_nameFromType.equals(that.m_nameFromType) : that.m_nameFromType == null;

    }

    @Override
    public int hashCode() {
        int result = m_confidence;
        result = 31 * result + m_type;
        result = 31 * result + (m_nameFromType != null ? m_nameFromType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PlacesActivityType{" +
                "m_confidence=" + m_confidence +
                ", m_type=" + m_type +
                ", m_nameFromType='" + m_nameFromType + '\'' +
                '}';
    }
}
