/*
 * A stay at one place over a time range, with a display name, the name's source and a driving
 * flag. Place, name, name source and driving flag are fixed at construction. The interval, routine
 * and routine arrival deviation can be replaced through setters.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.routines.IRoutineObject;
import com.intel.wearable.platform.timeiq.api.routines.TimeDeviation;
import com.intel.wearable.platform.timeiq.api.timeline.IStay;
import com.intel.wearable.platform.timeiq.api.timeline.StayNameSource;
import com.intel.wearable.platform.timeiq.common.time.TimeRange;

/**
 * User stay
 */
public class Stay implements IStay {

    private final TSOPlace place;
    /**
     * Not final, unlike the place, so setTimeInterval can move the stay.
     */
    private TimeRange timeInterval;
    private final String name;
    private final StayNameSource nameSource;
    private final boolean drivingStay;
    /**
     * Both routine fields stay null until their setters are called.
     */
    private IRoutineObject routine;
    private TimeDeviation routineArrival;

    public Stay(TSOPlace place, TimeRange timeInterval, String name, StayNameSource nameSource, boolean drivingStay) {
        this.place = place;
        this.timeInterval = timeInterval;
        this.name = name;
        this.nameSource = nameSource;
        this.drivingStay = drivingStay;
    }

    @Override
    public TSOPlace getPlace() {
        return place;
    }

    @Override
    public TimeRange getTimeInterval() {
        return timeInterval;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public StayNameSource getNameSource() {
        return nameSource;
    }

    @Override
    public boolean isDrivingStay() {
        return drivingStay;
    }

    @Override
    public String toString() {
        // Null values still print. A null interval gives an empty string, a place without a name
        // shows its coordinate, and a missing place or name shows n/a.
        return "[timeInterval=" + (timeInterval != null ? timeInterval : "") +
                ";place=" + (place != null ? (place.getName() != null ?  place.getName() : place.getCoordinate()) : "n/a") +
                ";name=" + (name != null ? name : "n/a") +
                ";nameSource=" + nameSource +
                ";drivingStay=" + drivingStay + ";routineArrival=" + routineArrival + ";routine=" + routine + "]";
    }

    /**
     * Replaces the interval on this object, so every holder of this stay sees the new range.
     */
    public void setTimeInterval(TimeRange timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public IRoutineObject getRoutine() {
        return routine;
    }

    public void setRoutine(IRoutineObject routine) {
        this.routine = routine;
    }

    @Override
    public TimeDeviation getRoutineArrival() {
        return routineArrival;
    }

    public void setRoutineArrival(TimeDeviation routineArrival) {
        this.routineArrival = routineArrival;
    }
}
