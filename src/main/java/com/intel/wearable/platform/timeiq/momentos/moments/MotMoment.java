/*
 * Describes a moment tied to one motion activity type. It writes the type to a map, and reads it
 * back, under the motType key as the enum name, beside the base type entry. The checked
 * constructor is for callers; the unchecked one leaves motType null until initObjectFromMap sets
 * it.
 */
package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.Map;

/**
 * represent a mot moment - a moment that occurs a during a specified "mot" (motion activity) of the user
 * 
 */
public class MotMoment extends Moment {

    private static final String MOT_TYPE = "motType";
    private MotType motType;

    // for reflection
    public MotMoment() {
        super(MomentType.MOT);
    }

    public MotMoment(MotType motType) {
        super(MomentType.MOT);
        // objectToMap calls name() on motType, so rejecting null here keeps serialization from
        // failing later.
        if (motType == null) {
            throw new IllegalArgumentException("motType cannot be null");
        }
        this.motType = motType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MotMoment motMoment = (MotMoment) o;

        // Enum constants are singletons, so comparing by identity is enough.
        return motType == motMoment.motType;

    }

    public MotType getMotType() {
        return motType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (motType != null ? motType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MotMoment{" +
                "motType=" + motType +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(MOT_TYPE, motType.name());
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Mirrors objectToMap by reading back the enum name it stored.
            motType = MapConversionUtils.getEnum(map, MOT_TYPE, MotType.class);
        }
    }
}
