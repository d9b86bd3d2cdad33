/*
 * Groups the access points observed at one reference point and picks the most-seen one as the main
 * access point. The list is stored under one map key as a list of PlaceAp maps. Equality and
 * hashing defer to the list, so element order and each PlaceAp's equals decide the result.
 */
package com.intel.wearable.platform.timeiq.dbobjects.places.wifi;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceRefPoint implements IMappable {
    private static final String AP_FIELD = "aplist";
    private List<PlaceAp> aplist = new ArrayList<>();

    public PlaceRefPoint() {
    }

    public PlaceAp getMainPlaceAp() {
        PlaceAp result = null;
        if (aplist != null && !aplist.isEmpty()) {
            for (PlaceAp currentAp : aplist) {
                if (currentAp != null) {
                    if (result == null) {
                        result = currentAp;
                    } else {
                        // A later AP replaces the current pick only when its seen is non-null and
                        // either strictly greater or the pick has none. Example: seen values 3,
                        // null, 5, 5 select the third entry, since a tie keeps the earlier one.
                        result = (currentAp.getSeen() != null && (result.getSeen() == null || currentAp.getSeen() > result.getSeen())) ? currentAp : result;
                    }
                }
            }
        }
        return result;
    }

    public void setAplist(List<PlaceAp> aplist) {
        this.aplist = aplist;
    }

    public List<PlaceAp> getAplist() {
        return aplist;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // Appends to whatever aplist already holds instead of replacing it. The stored value must
        // be an ArrayList of maps, or the cast fails.
        if (map.containsKey(AP_FIELD)) {
            ArrayList<Map<String, Object>> apListAsObj = (ArrayList<Map<String, Object>>) map.get(AP_FIELD);
            for (int i = 0; i < apListAsObj.size(); i++) {
                PlaceAp placeAp = new PlaceAp();
                placeAp.initObjectFromMap(apListAsObj.get(i));
                aplist.add(placeAp);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        ArrayList<Map<String, Object>> apListAsObj = new ArrayList<>();
        if (aplist != null && !aplist.isEmpty()) {
            for (PlaceAp placeAp : aplist) {
                apListAsObj.add(placeAp.objectToMap());
            }
        }
        // The key is always written, as an empty list when aplist is null or empty.
        map.put(AP_FIELD, apListAsObj);
        return map;
    }

    @Override
    public boolean equals(Object o){

        boolean result = false;

        if (this == o){
            result = true;
        }
        else if (o != null && getClass() == o.getClass()){

            PlaceRefPoint that = (PlaceRefPoint) o;
            result = getAplist().equals(that.getAplist());
        }
        return result;
    }

    @Override
    public int hashCode(){
        return getAplist().hashCode();
    }
}
