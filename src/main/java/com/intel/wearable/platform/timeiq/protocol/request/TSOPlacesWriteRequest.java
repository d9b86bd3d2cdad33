/*
 * Carries a user id and a list of sync objects, converting both to and from the nested map form
 * used for cloud requests. objectToMap starts from the base map built by TSOUserIdRequest and adds
 * the list under "syncObjects", with each SyncObject turned into its own map. initObjectFromMap
 * reads the base fields first and then rebuilds every SyncObject from its item map, in list order.
 */
package com.intel.wearable.platform.timeiq.protocol.request;

import com.intel.wearable.platform.timeiq.dblayer.sync.SyncObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the user's pending sync objects (each naming the objects, their DaoType and operation) to
 * the cloud.
 */
public class TSOPlacesWriteRequest extends TSOUserIdRequest {

    private static final String SYNC_OBJECTS = "syncObjects";

    private List<SyncObject> syncObjects;

    public TSOPlacesWriteRequest() {
    }

    public TSOPlacesWriteRequest(String userId, List<SyncObject> syncObjects) {
        super(userId);
        this.syncObjects = syncObjects;
    }

    public List<SyncObject> getSyncObjects() {
        return syncObjects;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // A fresh list is made on every read, so a map without "syncObjects" leaves an empty
            // list, not null and not the previous objects.
            syncObjects = new ArrayList<>();
            List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(SYNC_OBJECTS);
            if (list != null) {
                for (Map<String, Object> itemMap : list) {
                    SyncObject syncObject = new SyncObject();
                    syncObject.initObjectFromMap(itemMap);
                    syncObjects.add(syncObject);
                }
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        List<Map<String, Object>> list = new ArrayList<>();
        if (syncObjects != null) {
            for (SyncObject syncObject : syncObjects) {
                list.add(syncObject.objectToMap());
            }
        }
        // The key is always written, and a null list goes out as an empty one.
        map.put(SYNC_OBJECTS, list);
        return map;
    }
}
