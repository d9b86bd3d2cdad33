/*
 * Holds the data for a stay-at-home stop: when the stay began, the place of the next start-of-day
 * stay, when the stay at home starts and the current home. It also keeps an id built once from
 * these.
 */
package com.intel.wearable.platform.timeiq.api.routines;

import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;

public class RoutineDataForStopAtHome {

    //to decide if home base switch is relevant
    long stayStartTime;

    //next start of day stay
    TSOPlace place;

    //stay home start time
    Long startTimeForStayAtHome;

    //current home place
    TSOPlace home;
    /**
     * Computed only in the constructor and never recomputed, since no setter exists.
     */
    String id;

    public RoutineDataForStopAtHome(long stayStartTime, TSOPlace place, Long startTimeForStayAtHome, TSOPlace home) {
        this.stayStartTime = stayStartTime;
        this.place = place;
        this.startTimeForStayAtHome = startTimeForStayAtHome;
        this.home = home;
        // Joins the place identifier and the stay-at-home start, so identifier P1 with 1000 gives
        // "P1-1000", and a null start gives "P1-null"; a null place throws NullPointerException
        // here.
        this.id = place.getPlaceId().getIdentifier() + "-" + startTimeForStayAtHome;
    }

    public Long getStartTimeForStayAtHome() {
        return startTimeForStayAtHome;
    }

    public TSOPlace getHome() {
        return home;
    }

    public String getId() {
        return id;
    }

    public long getStayStartTime() {
        return stayStartTime;
    }

    public TSOPlace getPlace() {
        return place;
    }
}
