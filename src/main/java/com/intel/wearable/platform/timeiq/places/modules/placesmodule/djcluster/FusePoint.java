/*
 * A location coordinate with a millisecond timestamp, serving as the point type whose age the
 * clustering decays. Equality and hashing add the time to Coord's own, so the same position seen
 * at two different times gives two distinct map keys. Map conversion writes and reads the time
 * under the "time" key alongside Coord's own fields.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.djcluster;

import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.util.Map;

public class FusePoint extends Coord {

    private static final String TIME = "time";

    private long time;
    @Override
    public String toString() {
        return "FusePoint{" +
                "time=" + time +
                '}'+super.toString();
    }

    public FusePoint(double latitude, double longitude, long time) {
        super(latitude, longitude);
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FusePoint)) return false;
        if (!super.equals(o)) return false;

        FusePoint fusePoint = (FusePoint) o;

        return time == fusePoint.time;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit time into 32 bits by XORing its two halves.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> dataMap) {
        super.initObjectFromMap(dataMap);
        time = MapConversionUtils.getLong(dataMap,TIME);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> ret;
        ret = super.objectToMap();
        ret.put(TIME,time);
        return ret;
    }
}
