/*
 * Ties a task to a place through a transition (enter, stay or leave). It can instead carry
 * unresolved candidates: a list of possible places and a raw location string.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

import java.util.ArrayList;
import java.util.List;

public class PlaceConstraint {

    protected final TSOPlace    place;
    protected final TransitionType relation;
    protected final List<TSOPlace> possiblePlaces;
    protected final String locationString;

    public PlaceConstraint( TSOPlace place, TransitionType relation, List<TSOPlace> possiblePlaces, String locationString) {
        this.place = place;
        this.relation = relation;
        this.possiblePlaces = possiblePlaces;
        this.locationString = locationString;
    }

    public PlaceConstraint(TSOPlace place, TransitionType relation) {
        // The shorter constructors supply an empty possible-place list and a null location string,
        // so hasUnknownPlace is false for them.
        this(place, relation, new ArrayList<TSOPlace>(), null);
    }

    public PlaceConstraint(TSOPlace place) {
        this(place,TransitionType.STAY);
    }

    public TSOPlace getPlace(){
        return place;
    }

    public TransitionType getRelation(){
        return relation;
    }

    /**
     * Returns the place only for a matching relation; for example, a LEAVE constraint asked for
     * ENTER gives null. The argument must be non-null.
     */
    public TSOPlace getPlace(TransitionType relation){
        return (relation.equals(this.relation)) ? place : null;
    }

    public List<TSOPlace> getPossiblePlaces() {
        return possiblePlaces;
    }

    public String getLocationString() {
        return locationString;
    }

    /**
     * Only a STAY relation with a known place can be at a place; ENTER and LEAVE always give false.
     */
    public boolean isAtPlace(TSOPlace place){
        return this.relation == TransitionType.STAY && this.place != null ? this.place.isSamePlace(place) : false;
    }

    @Override
    public String toString() {
        return "PlaceConstraint [place=" + place + ", relation=" + relation + "]";
    }

    public boolean hasUnknownPlace() {
        // True when candidates were supplied; an empty location string still counts, since only
        // null is tested.
        return !possiblePlaces.isEmpty() || locationString != null;
    }

}
