/*
 * Carries the contact list for the upload, together with the user id and HTTP headers that the
 * cloud request interface exposes. Only userId and contacts appear in the map form, and the
 * headers stay on the object alone.
 */
package com.intel.wearable.platform.timeiq.contacts;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class represents user contacts request sent to the cloud
 */
public class TSOSendUserContactsRequest implements IMappable, ICloudRequest {
    private Map<String, String> httpHeaders;
    private String userId;

    private List<ContactProto> contacts;

    public TSOSendUserContactsRequest(List<ContactProto> contacts) {
        // The list is held by reference, so changes the caller makes before sending are included.
        this.contacts = contacts;
    }

    public TSOSendUserContactsRequest() {
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> httpHeader) {
        this.httpHeaders = httpHeader;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ContactProto> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactProto> contacts) {
        this.contacts = contacts;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        this.userId = MapConversionUtils.getString(objMap, "userId");
        // Contacts come back as an ArrayList, with elements that MapConversionUtils builds as
        // ContactProto.
        this.contacts = MapConversionUtils.getCollection(objMap, "contacts", ArrayList.class, ContactProto.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("userId", this.userId);
        // Each ContactProto becomes its own nested map, so the result holds maps rather than proto
        // objects; sizing the list to contacts.size() avoids regrowth.
        List<Map<String, Object>> contactsList = new ArrayList<>(contacts.size());
        for (ContactProto contact : contacts) {
            Map<String, Object> contactMap = contact.objectToMap();
            contactsList.add(contactMap);
        }
        objMap.put("contacts", contactsList);
        return objMap;
    }
}
