/*
 * Holds a list of SecurePayload entries and converts between that list and a map whose
 * "securePayload" key holds a list of per-entry maps. Each entry is decoded and encoded through
 * SecurePayload's own map methods.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the output format of Fetch Message API response:
 * a list of secure payloads, each holding an encryptedKey and an encryptedPayload.
 */
public class TSOPushFetchMessageResponse implements IMappable {

    private List<SecurePayload> securePayload;

    public TSOPushFetchMessageResponse() {
    }

    public TSOPushFetchMessageResponse(List<SecurePayload> securePayload) {
        this.securePayload = securePayload;
    }

    public List<SecurePayload> getSecurePayload() {
        return securePayload;
    }

    public void setSecurePayload(List<SecurePayload> securePayload) {
        this.securePayload = securePayload;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // Raw and unchecked casts: a list element that is not a Map throws ClassCastException in
        // the loop below.
        List pushMsgsMaps = (List<List>) map.get("securePayload");
        // Always a fresh list, so a missing key gives an empty list rather than null and replaces
        // any earlier contents.
        securePayload = new ArrayList<>();

        if (pushMsgsMaps != null) {
            for (Map pushMsgMap : (List<Map>) pushMsgsMaps) {
                SecurePayload lItem = new SecurePayload();
                lItem.initObjectFromMap(pushMsgMap);
                securePayload.add(lItem);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // A null field still writes an empty list, so decoding the result gives an empty list, not
        // null.
        List sSPlist = new ArrayList();

        Map<String, Object> map = new HashMap<>();
        if (securePayload != null) {
            for (SecurePayload payload : securePayload) {
                Map lItem = payload.objectToMap();
                sSPlist.add(lItem);
            }
        }
        map.put("securePayload", sSPlist);
        return map;
    }
}
