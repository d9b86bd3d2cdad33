/*
 * Holds a user's identifier and name, and converts them to and from a string-keyed map through
 * IMappable. Both map directions use the same two static key strings, so a map written by
 * objectToMap is read back by initObjectFromMap.
 */
package com.intel.wearable.platform.timeiq.api.common.auth;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class TSOUserInfo implements IMappable {
    private String m_identifier;
    private String m_userName;
    private static String IDENTIFIER_FIELD = "m_identifier";
    private static String USERNAME_FIELD = "m_userName";

    /**
     * user info for login
     *
     * @param identifier user identifier
     * @param userName   user name
     */
    public TSOUserInfo(String identifier, String userName) {
        m_identifier = identifier;
        m_userName = userName;
    }

    public String getIdentifier() {
        return m_identifier;
    }

    public String getUserName() {
        return m_userName;
    }

    /**
     * A null map leaves both fields unchanged. Otherwise each field is overwritten and becomes
     * null when its key is absent; a non-String value throws ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            m_identifier = (String) map.get(IDENTIFIER_FIELD);
            m_userName = (String) map.get(USERNAME_FIELD);
        }

    }

    /**
     * Both keys are always written, with null values when a field is null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(IDENTIFIER_FIELD, m_identifier);
        map.put(USERNAME_FIELD, m_userName);
        return map;
    }
}
