package com.intel.wearable.platform.timeiq.protocol.request;

import java.util.Map;

/**
 * Asks the cloud for the user's objects of one DaoType changed since a time.
 */
public class TSOPlaceGetSyncRequest extends TSOUserIdRequest {

    private static final String SYNC_FROM_TIMESTAMP = "syncFromTimestamp";
    private static final String DESERIALIZE_CLASS = "deserializeClass";

    private long syncFromTimestamp;
    private DaoType deserializeClass;

    public TSOPlaceGetSyncRequest() {
    }

    public TSOPlaceGetSyncRequest(String userId, long syncFromTimestamp, DaoType deserializeClass) {
        super(userId);
        this.syncFromTimestamp = syncFromTimestamp;
        this.deserializeClass = deserializeClass;
    }

    public DaoType getDeserializeClass() {
        return deserializeClass;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            Number time = (Number) map.get(SYNC_FROM_TIMESTAMP);
            syncFromTimestamp = time != null ? time.longValue() : 0;
            String type = (String) map.get(DESERIALIZE_CLASS);
            deserializeClass = type != null ? DaoType.valueOf(type) : null;
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(SYNC_FROM_TIMESTAMP, syncFromTimestamp);
        map.put(DESERIALIZE_CLASS, deserializeClass != null ? deserializeClass.name() : null);
        return map;
    }

    @Override
    public String toString() {
        return "TSOPlaceGetSyncRequest{userId='" + getUserId() + "', syncFromTimestamp=" + syncFromTimestamp
                + ", deserializeClass=" + deserializeClass + '}';
    }
}
