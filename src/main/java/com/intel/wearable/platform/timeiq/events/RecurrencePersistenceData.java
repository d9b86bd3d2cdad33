/*
 * Persisted record that links a recurring event's master id to the ids of its instances. The
 * master id is kept in the inherited objectId field and exposed as the parent id. objectToMap and
 * initObjectFromMap convert the id list to and from a generic map under the key "recurrentIds", on
 * top of the base class fields.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecurrencePersistenceData extends ATSOSyncDbObject {

    private List<String> recurrentIds;

    public RecurrencePersistenceData() {
    }

    public RecurrencePersistenceData(String masterEventId, List<String> recurringIds) {
        objectId = masterEventId;
        recurrentIds = recurringIds;
    }

    public String getParentId() { return objectId;}

    public void setParentId(String parentId) {objectId = parentId;}

    public List<String> getRecurrentIds() {
        return recurrentIds;
    }

    public void setRecurrentIds(List<String> recurrentIds) {
        this.recurrentIds = recurrentIds;
    }

    public boolean isEmpty() {
        return recurrentIds.isEmpty();
    }

    public int size() {
        return recurrentIds.size();
    }

    public void removeInstance(String eventId) {
        // List.remove(Object) removes only the first matching id. An id that is not in the list
        // leaves it unchanged.
        recurrentIds.remove(eventId);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> dataMap = super.objectToMap();
        List<Object> otherList = new ArrayList<>();
        // Copies the ids into a List<Object> so that the map holds plain generic values.
        for(String id:recurrentIds) {
            otherList.add(id);
        }
        dataMap.put("recurrentIds", otherList);
        return dataMap;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        super.initObjectFromMap(map);
        // Starts a fresh list on every load, so a map without "recurrentIds" gives an empty list
        // rather than keeping earlier contents.
        recurrentIds = new ArrayList<>();
        List<Object> otherList = (List<Object>) map.get("recurrentIds");
        if(otherList != null) {
            for (Object ob : otherList) {
                recurrentIds.add((String) ob);
            }
        }
    }

}
