package com.intel.wearable.platform.timeiq.momentos.moments;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * represents a moment, a measurable state for which TimeIQ will generate events
 *
 *
 */
public abstract class Moment implements IMappable {

    public static final String TYPE = "type";

    /**
     * Each subclass fixes this in its constructor, and initObjectFromMap overwrites it from the
     * map.
     */
    private MomentType type;

    protected Moment(MomentType type) {
        this.type = type;
    }

    /**
     * create a unifying moment - a moment that is activated only when all sub-moments are activated.
     * @param moments the sub-moments
     * @return a logical-AND moment
     */
    public static Moment and(Moment... moments) {
        // Called with no arguments or a null array, this gives an AND moment with no sub-moments.
        return new LogicalAndMoment(moments);
    }

    public MomentType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof keeps equals symmetric across subclasses. Different
        // subclasses are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        Moment moment = (Moment) o;

        return type == moment.type;

    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Moment{" +
                "type=" + type +
                '}';
    }

    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();

        // The type is stored by enum name, and initObjectFromMap reads it back with getEnum.
        map.put(TYPE, type.name());

        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            type = MapConversionUtils.getEnum(map, TYPE, MomentType.class);
        }
    }
}
