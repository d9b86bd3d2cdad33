/*
 * Night rule for visit counting: an instant counts when its local hour is 23 through 5, a stay is
 * long after more than 180 recorded minutes, and one visit may run past midnight.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection;

public class NightVisitCondition implements VisitTimeofDay {

    @Override
    public boolean isVisitTime(long locationTime, double locationLongitude, String timezone) {
        int hour= ProcessedClusterData.getHourOfDay(locationTime, locationLongitude, timezone);
        return hour >=23 || hour<=5;
    }

    @Override
    public boolean isLongStay(int durationInMinutes, double timeFrameDurationInMinutes) {
        // Ignores the bucket time span and judges only the accumulated minutes.
        return (durationInMinutes > 180);
    }

    @Override
    public boolean isOvernightVisit() {
        return true;
    }
}
