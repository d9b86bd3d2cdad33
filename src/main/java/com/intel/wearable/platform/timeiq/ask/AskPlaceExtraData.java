/*
 * Holds the place that travels with a reminder ask whose trigger is a place, and converts it to
 * and from a map under the single key "place". A null place is left out of the map. When reading,
 * a missing key leaves the field as it was, so a null place round-trips as null. Equality and hash
 * depend only on the place.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.HashMap;
import java.util.Map;

public class AskPlaceExtraData implements IMappable{

    TSOPlace place;

    public AskPlaceExtraData() {
    }

    public AskPlaceExtraData(TSOPlace place) {
        this.place = place;
    }

    public TSOPlace getPlace() {
        return place;
    }

    public void setPlace(TSOPlace place) {
        this.place = place;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> params) {
        // The value under "place" must be a map shaped like TSOPlace.objectToMap output; any other
        // type fails the cast.
        Map<String, Object> placeMap = (Map<String, Object>) params.get("place");
        if ( placeMap != null ){
            place = new TSOPlace();
            place.initObjectFromMap(placeMap);
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> res = new HashMap<>();
        if (place != null){
            res.put("place",place.objectToMap());
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AskPlaceExtraData that = (AskPlaceExtraData) o;

        return place != null ? place.equals(that.place) : that.place == null;

    }

    @Override
    public int hashCode() {
        return place != null ? place.hashCode() : 0;
    }
}
