/*
 * Holds location samples in a linked list and converts that list to and from a list of plain maps
 * so it can be persisted. A separate sample, set by the history module when its sensor policy
 * turns static, is kept alongside but is not part of the map form, so it is not written by
 * objectToMap or read by initObjectFromMap.
 */
package com.intel.wearable.platform.timeiq.places.modules.locationhistory;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;
import com.intel.wearable.platform.timeiq.dbobjects.places.DBLocationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Persistable history of the user's locations.
 * <p>The history is a list of {@link ILocationData ILocationData} samples kept in the order they were added,
 * the oldest first and the newest at the end.
 */
public class LocationHistory extends ATSOBaseDBObject {

    /**
     * Returned by reference from getLocationHistory, so callers append and remove samples directly
     * on this list.
     */
    private LinkedList<ILocationData> locationHistory = new LinkedList<>();
    private ILocationData fuseWhileStatic;

    public LinkedList<ILocationData> getLocationHistory() {
        return this.locationHistory;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        // Reads back the list that objectToMap writes under the same key; each entry becomes a new
        // DBLocationData filled from its own map.
        List<Map<String, Object>> resultList = (List) objectMap.get("locationHistory");
        // A fresh list replaces any samples already held, so restoring from a map does not merge
        // with existing samples.
        locationHistory = new LinkedList<ILocationData>();
        for (Map<String, Object> obj: resultList) {
            ILocationData temp = new DBLocationData();
            temp.initObjectFromMap(obj);
            locationHistory.add(temp);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> hm = new HashMap<>();
        List<Map<String,Object>> resultList = new ArrayList<>();
        for (ILocationData loc: locationHistory) {
            resultList.add(loc.objectToMap());
        }
        hm.put("locationHistory", resultList);
        return hm;
    }

    public void setFuseWhileStatic(ILocationData value) {
        this.fuseWhileStatic = value;
    }

    public ILocationData getFuseWhileStatic() {
        return this.fuseWhileStatic;
    }
}
