/*
 * Carries a user id, a list of UserMetadata items and a timestamp, in the same map form as its
 * base class. The base map from TSOUserIdRequest gets the items under "metadata", each as its own
 * key/value map, and the timestamp under "timestamp". Reading goes the other way, base fields
 * first.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the user's metadata items to the cloud, with the time they were taken.
 */
public class TSOUserMetadataRequest extends TSOUserIdRequest {

    private static final String METADATA = "metadata";
    private static final String TIMESTAMP = "timestamp";

    private ArrayList<UserMetadata> metadata;
    private long timestamp;

    public TSOUserMetadataRequest() {
    }

    public TSOUserMetadataRequest(String userId, ArrayList<UserMetadata> metadata, long timestamp) {
        super(userId);
        this.metadata = metadata;
        this.timestamp = timestamp;
    }

    public ArrayList<UserMetadata> getMetadata() {
        return metadata;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Always a new list, so a missing "metadata" entry gives an empty list.
            metadata = new ArrayList<>();
            List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(METADATA);
            if (list != null) {
                for (Map<String, Object> itemMap : list) {
                    UserMetadata item = new UserMetadata();
                    item.initObjectFromMap(itemMap);
                    metadata.add(item);
                }
            }
            Number time = (Number) map.get(TIMESTAMP);
            // Any Number is accepted and converted by longValue(), so an Integer 1500 gives 1500L;
            // a missing timestamp becomes 0.
            timestamp = time != null ? time.longValue() : 0;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        List<Map<String, Object>> list = new ArrayList<>();
        if (metadata != null) {
            for (UserMetadata item : metadata) {
                list.add(item.objectToMap());
            }
        }
        map.put(METADATA, list);
        // The primitive long is boxed to a Long in the map.
        map.put(TIMESTAMP, timestamp);
        return map;
    }
}
