/*
 * The rule countVisits consults: which instants count, when a stay is long enough, and whether a
 * visit may span midnight.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection;

interface VisitTimeofDay {
    boolean isVisitTime(long locationTime, double locationLongitude, String timezone);
    boolean isLongStay(int durationInMinutes, double timeFrameDurationInMinutes);

    boolean isOvernightVisit();
}
