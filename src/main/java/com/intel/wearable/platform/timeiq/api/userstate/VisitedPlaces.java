package com.intel.wearable.platform.timeiq.api.userstate;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of PlaceIDs that keeps ArrayList order and duplicates. It maps to a single "ids" key
 * holding one map per PlaceID.
 */
public class VisitedPlaces extends ArrayList<PlaceID>
                           implements IMappable {
    public VisitedPlaces() {}

    public VisitedPlaces(final VisitedPlaces p) {
        super(p);
    }

    /**
     * Calculates the difference between two sets (lists) of {@link PlaceID}, in both directions: the diff from
     * this instance to p2, and the diff from p2 to this instance.
     * @param p2 - the second set used to calculate the difference against.
     * @param p1MinusP2 - the set that will hold the places that compose this set, without the ones that are in p2.
     * @param p2MinusP1 - the set that will hold the places in p2, without the ones that compose this set.
     */
    public void getMutualDiff(final VisitedPlaces p2,
                              VisitedPlaces p1MinusP2,
                              VisitedPlaces p2MinusP1) {
        // The outputs are appended to, not cleared first, so pass empty lists. removeAll drops
        // every copy of a matching place. Example: this=[A,B], p2=[B,C] gives p1MinusP2=[A] and
        // p2MinusP1=[C]. A null p2 makes p1MinusP2 a full copy of this and leaves p2MinusP1
        // untouched.
        if (p1MinusP2 != null) {
            p1MinusP2.addAll(this);
            if (p2 != null) {
                p1MinusP2.removeAll(p2);
            }
        }

        if (p2MinusP1 != null && p2 != null) {
            p2MinusP1.addAll(p2);
            p2MinusP1.removeAll(this);
        }
    }


    /****************************************
     * IMappable Interface
     ****************************************/
    private static final String IDS = "ids";
    @SuppressWarnings("unchecked")
    @Override
    public void initObjectFromMap(final Map<String, Object> map) {
        // Clearing first makes loading replace the contents. A missing "ids" key leaves the list
        // empty.
        clear();
        final List<Map<String, Object>> idsMap =
            (List<Map<String, Object>>) map.get(IDS);
        if (idsMap != null) {
            for (final Map<String, Object> point: idsMap) {
                final PlaceID st = new PlaceID();
                st.initObjectFromMap(point);
                add(st);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        final Map<String, Object> map =
            new HashMap<>();
        final List<Object> idsMap =
            new ArrayList<>();
        for (final PlaceID pid : this) {
            idsMap.add(pid.objectToMap());
        }
        map.put(IDS, idsMap);
        return map;
    }
}
