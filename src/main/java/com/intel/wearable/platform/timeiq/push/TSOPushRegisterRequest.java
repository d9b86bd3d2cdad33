/*
 * Adds a secondary id, a registration id, a public key, a platform type and a phone number to the
 * base request's map form, each under a key named like its field. The platform type is stored as
 * its enum constant name.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.protocol.request.TSOUserIdRequest;

import java.util.Map;

/**
 * Registers the device's push token and public key with the push server under a secondary id; the
 * phone, when set, receives a validation SMS.
 */
public class TSOPushRegisterRequest extends TSOUserIdRequest {

    private String secondaryId;
    private String registrationId;
    private String publicKey;
    private PlatformType platformType;
    private String phone;

    public TSOPushRegisterRequest() {
    }

    /**
     * Neither the user id nor the phone is set here; the phone comes only through setPhone.
     */
    public TSOPushRegisterRequest(String secondaryId, String registrationId, String publicKey, PlatformType platformType) {
        this.secondaryId = secondaryId;
        this.registrationId = registrationId;
        this.publicKey = publicKey;
        this.platformType = platformType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            secondaryId = (String) map.get("secondaryId");
            registrationId = (String) map.get("registrationId");
            publicKey = (String) map.get("publicKey");
            String type = (String) map.get("platformType");
            // A name that is not a PlatformType constant makes valueOf throw
            // IllegalArgumentException; a missing value gives null.
            platformType = type != null ? PlatformType.valueOf(type) : null;
            phone = (String) map.get("phone");
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put("secondaryId", secondaryId);
        map.put("registrationId", registrationId);
        map.put("publicKey", publicKey);
        // name() is what valueOf reads back in initObjectFromMap.
        map.put("platformType", platformType != null ? platformType.name() : null);
        map.put("phone", phone);
        return map;
    }
}
