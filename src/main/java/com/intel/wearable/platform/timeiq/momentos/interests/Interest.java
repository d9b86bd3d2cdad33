/*
 * Base for moment interests: each instance carries one InterestType, set by the subclass
 * constructor, and converts to and from a string-keyed map that holds the type's enum name under
 * "type". Subclasses add their own fields to that map after calling super.
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * abstract class for the different possible Moment interests (what_next, weather, user_note, etc.)
 */
public abstract class Interest implements IMappable {
    public static final String TYPE = "type";

    private InterestType type;

    protected Interest(InterestType type) {
        this.type = type;
    }

    public InterestType getInterestType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Interest interest = (Interest) o;

        // Equal only for the same concrete class and the same type, so a subclass with fields must
        // compare those too, as TextInterest does.
        return type == interest.type;

    }

    @Override
    public int hashCode() {
        // A null type hashes to 0; equal interests share a type, so their hashes agree.
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Interest{" +
                "type=" + type +
                '}';
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(TYPE, type.name());
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the current type unchanged.
        if (map != null) {
            this.type = MapConversionUtils.getEnum(map, TYPE, InterestType.class);
        }
    }
}
