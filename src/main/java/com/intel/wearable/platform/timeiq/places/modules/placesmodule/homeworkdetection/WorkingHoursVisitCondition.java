/*
 * Working-hours rule for visit counting: instants from 08:00 until before 19:00, Monday through
 * Thursday, count. A stay is long either by recorded minutes or by bucket span, and visits restart
 * each day.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection;

public class WorkingHoursVisitCondition implements VisitTimeofDay {
   private static int MinDuration=ProcessedClusterData.T_6_HOURS_IN_MINUTES;
   /**
    * Equals 90, a quarter of the 360-minute minimum.
    */
   private static int MinStayHours=MinDuration/4;

    @Override
    public boolean isVisitTime(long locationTime, double locationLongitude, String timezone) {

        int dayOfWeek = ProcessedClusterData.getDayOfWeek(locationTime, locationLongitude, timezone);
        if (dayOfWeek < 2 || dayOfWeek > 5)
            return false;

        int hour= ProcessedClusterData.getHourOfDay(locationTime, locationLongitude, timezone);
        return hour >=8 && hour<19;
    }

    @Override
    public boolean isLongStay(int durationInMinutes, double timeFrameDurationInMinutes) {
        // Long if at least 360 minutes were recorded, or if the buckets span at least 360 minutes
        // and more than 90 were recorded. For example, 120 minutes over a 400-minute span
        // qualifies.
        return (durationInMinutes >= MinDuration) ||
                (timeFrameDurationInMinutes >= MinDuration && (durationInMinutes > MinStayHours));
    }

    @Override
    public boolean isOvernightVisit() {
        return false;
    }
}
