/*
 * Holds an encrypted key, an encrypted payload, a sender phone and an optional uuid, and converts
 * them to and from a string-keyed map. TSOPushFetchMessageResponse builds one of these per list
 * entry. Only uuid is optional: it is written only when set and read only when its key is present,
 * while the other three keys are always written, possibly as null.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class SecurePayload implements IMappable {

    private String encryptedKey;
    private String encryptedPayload;
    private String uuid;
    private String fromPhone;

    public SecurePayload() {
    }

    /**
     * Leaves uuid and fromPhone null, so objectToMap omits uuid and writes fromPhone as null.
     */
    @Deprecated
    public SecurePayload(String encryptedKey, String encryptedPayload) {
        this.encryptedKey = encryptedKey;
        this.encryptedPayload = encryptedPayload;
    }

    public SecurePayload(String encryptedKey, String encryptedPayload, String uuid, String fromPhone) {
        this.encryptedKey = encryptedKey;
        this.encryptedPayload = encryptedPayload;
        this.uuid = uuid;
        this.fromPhone = fromPhone;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public String getEncryptedPayload() {
        return encryptedPayload;
    }

    public void setEncryptedPayload(String encryptedPayload) {
        this.encryptedPayload = encryptedPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public void setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        this.encryptedKey = (String) map.get("encryptedKey");
        this.encryptedPayload = (String) map.get("encryptedPayload");
        this.fromPhone = (String) map.get("fromPhone");
        // With this containsKey check, a map without "uuid" keeps whatever uuid the object already
        // had instead of clearing it. A key that is present with a null value does clear it.
        if (map.containsKey("uuid")) {
            this.uuid = (String) map.get("uuid");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("encryptedKey", encryptedKey);
        map.put("encryptedPayload", encryptedPayload);
        map.put("fromPhone", fromPhone);
        // Leaving out the key for a null uuid pairs with the containsKey check on decode, so a
        // round trip keeps uuid null.
        if (uuid != null) {
            map.put("uuid", uuid);
        }
        return map;
    }
}
