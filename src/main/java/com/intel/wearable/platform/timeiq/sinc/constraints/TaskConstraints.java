/*
 * Holds up to four optional parts of a task's constraints: a place constraint, a time constraint,
 * a set of allowed movement types and one transport type. The factories fill it either through the
 * four-argument constructor or through the setters, and any part left unset stays null.
 */
package com.intel.wearable.platform.timeiq.sinc.constraints;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.sinc.api.ITaskConstraints;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TaskConstraints implements ITaskConstraints{

    private PlaceConstraint placeConstraint;
    private TimeConstraint timeConstraint;
    private Set<MotConstraint> motConstraints;
    /**
     * Single preferred transport, kept apart from the allowed movement set.
     */
    private MotConstraint transportConstraint;

    public TaskConstraints() {

    }


    public TaskConstraints(PlaceConstraint placeConstraint, TimeConstraint timeConstraint, Set<MotConstraint> motConstraints, MotConstraint transportConstraint) {
        this.placeConstraint = placeConstraint;
        this.timeConstraint = timeConstraint;
        this.motConstraints = motConstraints;
        this.transportConstraint = transportConstraint;
    }

    /**
     * An empty movement set still counts as set, so a TaskConstraints whose only part is an empty
     * set is not empty.
     */
    public boolean isEmpty(){
        return this.placeConstraint == null && this.timeConstraint == null && this.motConstraints == null && this.transportConstraint == null;
    }

    public void setPlaceConstraint(PlaceConstraint placeConstraint) {
        this.placeConstraint = placeConstraint;
    }

    public PlaceConstraint getPlaceConstraint() {
        return placeConstraint;
    }

    public void setTimeConstraint(TimeConstraint timeConstraint) {
        this.timeConstraint = timeConstraint;
    }

    public TimeConstraint getTimeConstraint() {
        return timeConstraint;
    }

    /**
     * Replaces any previous set rather than adding to it; setMotConstraints, by contrast, stores
     * the set it is given as the same reference.
     */
    public void setMotConstraint(MotConstraint motConstraint){
        this.motConstraints = new HashSet<MotConstraint>();
        this.motConstraints.add(motConstraint);
    }

    public void setMotConstraints(Set<MotConstraint> motConstraints) {
        this.motConstraints = motConstraints;
    }

    public Set<MotConstraint> getMotConstraints(){
        return motConstraints;
    }

    public void setTransportConstraints(MotConstraint transportConstraint) {
        this.transportConstraint = transportConstraint;
    }

    public MotConstraint getTransportConstraints(){
        return transportConstraint;
    }

    @Override
    public TSOPlace getPlace(TransitionType relation) {
        // Null when there is no place constraint or when its relation differs from the one asked
        // for.
        return placeConstraint!=null ? placeConstraint.getPlace(relation) : null;
    }


    @Override
    public String toString() {
        return "TaskConstraints [placeConstraint=" + placeConstraint + ", timeConstraint=" + timeConstraint + ", motConstraints="
                + (motConstraints != null ? toString(motConstraints, 10) : null) + ", transportConstraint=" + transportConstraint + "]";
    }

    /**
     * Prints at most maxLen elements in iteration order, with no marker for the rest; for example,
     * twelve entries with maxLen 10 show only the first ten.
     */
    private String toString(Collection<?> collection, int maxLen) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        int i = 0;
        for (Iterator<?> iterator = collection.iterator(); iterator.hasNext()
                && i < maxLen; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(iterator.next());
        }
        builder.append("]");
        return builder.toString();
    }

}
