/*
 * Represents a timestamped visit state change at a location, together with an accuracy value. It
 * can be used as a geo coordinate, as a timed object ordered by timestamp, and as a
 * map-convertible record. initObjectFromMap and objectToMap use the same four keys, with the state
 * stored by its enum name.
 */
package com.intel.wearable.platform.timeiq.places.datatypes.visit;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.IGeoCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ITimedObject;
import com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.State;

import java.util.HashMap;
import java.util.Map;

public class TSOVisitEvent implements IGeoCoordinate, IMappable, ITimedObject {

    private static final String TIMESTAMP = "timestamp";
    private static final String ACCURACY = "accuracy";
    private static final String STATE = "state";
    private static final String CENTER = "center";

    private long timestamp;
    private State state;
    private TSOCoordinate center;
    private double accuracy;

    public TSOVisitEvent() {}

    public TSOVisitEvent(long timestamp, State state, TSOCoordinate center, double accuracy) {
        this.timestamp = timestamp;
        this.state = state;
        this.center = center;
        this.accuracy = accuracy;
    }
    @Override
    public long getTimestamp(){
        return this.timestamp;
    }

    public State getState() {
        return state;
    }

    /**
     * Exposes the center only through the IGeoCoordinate interface.
     */
    public IGeoCoordinate getCenter() {
        return center;
    }

    public double getAccuracy() {
        return accuracy;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves every field unchanged; a missing timestamp or accuracy falls back to 0
        // or 0.0.
        if (map != null ) {
            timestamp = MapConversionUtils.getLong(map, TIMESTAMP, 0L);
            state = MapConversionUtils.getEnum(map, STATE, State.class);
            center = MapConversionUtils.getIMappable(map, CENTER, TSOCoordinate.class);
            accuracy = MapConversionUtils.getDouble(map, ACCURACY, 0.0);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> result = new HashMap<>(5);
        // Timestamp and accuracy are always written because they are primitives. State and center
        // are written only when non-null, and the center goes in as the TSOCoordinate object
        // itself.
        result.put(TIMESTAMP, timestamp);
        if (state != null)
            result.put(STATE, state.name());
        if (center != null)
            result.put(CENTER, center);
        result.put(ACCURACY, accuracy);
        return result;
    }

    @Override
    public int compareTo(ITimedObject compareObj) {
        // Orders by ascending timestamp; events with equal timestamps compare as 0 whatever their
        // state or location.
        return Long.compare(this.timestamp, compareObj.getTimestamp());
    }

    @Override
    public double getLatitude() {
        // Without a center the coordinate reads as 0, which cannot be told apart from a real zero
        // latitude.
        if (center != null)
            return center.getLatitude();
        return 0;
    }

    @Override
    public double getLongitude() {
        if (center != null)
            return center.getLongitude();
        return 0;
    }
}
