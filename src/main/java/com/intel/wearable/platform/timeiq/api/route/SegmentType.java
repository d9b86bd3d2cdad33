/*
 * Kinds of route segment. ARouteData.getRouteSegment returns the first segment matching one of
 * these kinds.
 */
package com.intel.wearable.platform.timeiq.api.route;

public enum SegmentType {
    TimeToTTL, OriginInDoor, TimeToCar, Travel, Park, DestinationInDoor, WaitTimeAtDestination, WaitBeforeLeaveOrigin;
}
