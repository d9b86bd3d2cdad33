/*
 * Value object pairing a full and a clean phone number string, with equality over both strings and
 * conversion to and from a string-keyed map. The one-argument constructor makes the clean form
 * equal to the full one, while the two-argument constructor and clone keep the two strings
 * independent.
 */
package com.intel.wearable.platform.timeiq.api.common.contact;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PhoneNumber implements IMappable, Serializable {
    /**
     * Public map keys, shared by objectToMap and initObjectFromMap.
     */
    public static final String FULL_PHONE_NUMBER_FIELD = "m_fullPhoneNumber";
    public static final String CLEAN_PHONE_NUMBER_FIELD = "m_cleanPhoneNumber";
    private String m_fullPhoneNumber;
    private String m_cleanPhoneNumber;

    public PhoneNumber() {
    }

    public PhoneNumber(String phoneNumber) {
        m_fullPhoneNumber = phoneNumber;
        initCleanPhoneNumber();
    }

    public PhoneNumber(String fullPhoneNumber, String cleanPhoneNumber) {
        m_fullPhoneNumber = fullPhoneNumber;
        m_cleanPhoneNumber = cleanPhoneNumber;
    }

    @Override
    public PhoneNumber clone(){
        return new PhoneNumber(m_fullPhoneNumber,m_cleanPhoneNumber);
    }


    /**
     * Copies the full number unchanged, so PhoneNumber("x") ends up with both fields set to "x".
     */
    private void initCleanPhoneNumber() {
        m_cleanPhoneNumber = m_fullPhoneNumber;
    }

    public String getFullPhoneNumber() {
        return m_fullPhoneNumber;
    }

    public String getCleanPhoneNumber() {
        return m_cleanPhoneNumber;
    }

    /**
     * Both strings must match, null-safely, so PhoneNumber("1") equals PhoneNumber("1", "1") but
     * not PhoneNumber("1", null). ContactInfo depends on this when it checks whether its list
     * already contains the preferred number.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhoneNumber that = (PhoneNumber) o;

        if (m_fullPhoneNumber != null ? !m_fullPhoneNumber.equals(that.m_fullPhoneNumber) : that.m_fullPhoneNumber != null)
            return false;
        return !(m_cleanPhoneNumber != null ? !m_cleanPhoneNumber.equals(that.m_cleanPhoneNumber) : that.m_cleanPhoneNumber != null);

    }

    @Override
    public int hashCode() {
        int result = m_fullPhoneNumber != null ? m_fullPhoneNumber.hashCode() : 0;
        result = 31 * result + (m_cleanPhoneNumber != null ? m_cleanPhoneNumber.hashCode() : 0);
        return result;
    }


    /**
     * A null map is ignored, and an absent key leaves the matching field unchanged, so partial
     * data can be laid over existing values. A present key whose value is not a String throws
     * ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            if (map.containsKey(FULL_PHONE_NUMBER_FIELD)) {
                m_fullPhoneNumber = (String) map.get(FULL_PHONE_NUMBER_FIELD);
            }
            if (map.containsKey(CLEAN_PHONE_NUMBER_FIELD)) {
                m_cleanPhoneNumber = (String) map.get(CLEAN_PHONE_NUMBER_FIELD);
            }

        }
    }

    /**
     * Null fields are omitted, so a round trip through initObjectFromMap on a fresh instance
     * leaves them null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (m_fullPhoneNumber != null) {
            map.put(FULL_PHONE_NUMBER_FIELD, m_fullPhoneNumber);
        }
        if (m_cleanPhoneNumber != null) {
            map.put(CLEAN_PHONE_NUMBER_FIELD, m_cleanPhoneNumber);
        }
        return map;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PhoneNumber{");
        sb.append("m_cleanPhoneNumber='").append(m_cleanPhoneNumber).append('\'');
        sb.append(", m_fullPhoneNumber='").append(m_fullPhoneNumber).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
