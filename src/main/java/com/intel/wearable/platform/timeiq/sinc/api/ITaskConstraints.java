/*
 * Declares read access to a task's constraints: transport, place and time constraints, the set of
 * MotConstraint values, the place for a given TransitionType, and a check for whether the
 * constraints are empty.
 */
package com.intel.wearable.platform.timeiq.sinc.api;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.sinc.constraints.MotConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.PlaceConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TimeConstraint;
import com.intel.wearable.platform.timeiq.sinc.constraints.TransitionType;

import java.util.Set;

public interface ITaskConstraints {
    public MotConstraint getTransportConstraints() ;

    public PlaceConstraint getPlaceConstraint();

    public Set<MotConstraint> getMotConstraints();

    public TimeConstraint getTimeConstraint() ;

    public TSOPlace getPlace(TransitionType transitionType) ;

    boolean isEmpty() ;
}
