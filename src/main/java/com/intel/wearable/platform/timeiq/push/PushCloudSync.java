/*
 * Push message body that pairs a CloudSyncType with a content string. It is serialized to a map
 * holding the enum's name and the content. As an IPushMessage it carries no user or header data,
 * unlike CloudSyncRequest.
 */
package com.intel.wearable.platform.timeiq.push;

import java.util.HashMap;
import java.util.Map;

public class PushCloudSync implements IPushMessage
{
    private CloudSyncType syncType;
    private String syncContent;

    public PushCloudSync() {
    }

    public PushCloudSync(CloudSyncType syncType, String syncContent) {
        this.syncType = syncType;
        this.syncContent = syncContent;
    }

    public CloudSyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(CloudSyncType syncType) {
        this.syncType = syncType;
    }

    public String getSyncContent() {
        return syncContent;
    }

    public void setSyncContent(String syncContent) {
        this.syncContent = syncContent;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // valueOf throws NullPointerException for a missing key and IllegalArgumentException for
        // an unknown name.
        syncType= CloudSyncType.valueOf((String)map.get("syncType"));
        syncContent=(String)map.get("syncContent");
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> map=new HashMap<>();
        // Needs a non-null syncType, else NullPointerException.
        map.put("syncType",syncType.name());
        map.put("syncContent",syncContent);
        return map;
    }
}
