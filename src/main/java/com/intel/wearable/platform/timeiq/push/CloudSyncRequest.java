/*
 * Carries a sync request aimed at a recipient user, with a content string and a CloudSyncType, and
 * converts it to and from a string-keyed map. The map holds userId, recipientUserId, syncContent
 * and the enum's name. The HTTP headers stay on the object and never enter the map.
 */
package com.intel.wearable.platform.timeiq.push;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.interfaces.ICloudRequest;

import java.util.HashMap;
import java.util.Map;

public class CloudSyncRequest implements IMappable,ICloudRequest {


    /**
     * Set and returned as given by the header accessors. They are left out of objectToMap and
     * initObjectFromMap, so they do not survive a map round trip.
     */
    Map<String, String> httpHeaders;
    String userId;
    String recipientUserId;
    String syncContent;
    CloudSyncType syncType;

    public CloudSyncRequest() {
    }

    /**
     * userId is not a parameter here; callers set it separately through setUserId.
     */
    public CloudSyncRequest(String recipientUserId, String syncContent, CloudSyncType syncType) {
        this.recipientUserId = recipientUserId;
        this.syncContent = syncContent;
        this.syncType = syncType;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return httpHeaders;
    }

    @Override
    public void setHttpHeader(Map<String, String> header) {
        httpHeaders = header;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRecipientUserId() {
        return recipientUserId;
    }

    public void setRecipientUserId(String recipientUserId) {
        this.recipientUserId = recipientUserId;
    }

    public String getSyncContent() {
        return syncContent;
    }

    public void setSyncContent(String syncContent) {
        this.syncContent = syncContent;
    }

    public CloudSyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(CloudSyncType syncType) {
        this.syncType = syncType;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        userId = (String) map.get("userId");
        recipientUserId=(String)map.get("recipientUserId");
        syncContent=(String)map.get("syncContent");
        // Enum.valueOf throws NullPointerException when the syncType key is absent. It throws
        // IllegalArgumentException when the name matches no CloudSyncType constant, so the map
        // must carry a valid name such as "SYNC_PLACES".
        syncType= CloudSyncType.valueOf((String) map.get("syncType"));
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("recipientUserId", recipientUserId);
        map.put("syncContent", syncContent);
        // syncType must be set before this call; a null value makes name() throw
        // NullPointerException.
        map.put("syncType", syncType.name());
        return map;
    }
}
