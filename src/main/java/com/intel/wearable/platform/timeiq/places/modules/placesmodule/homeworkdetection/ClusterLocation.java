/*
 * Holds one location sample that lay near a cluster center, its timezone id, and a link to the
 * sample added just before it. Consecutive near-center samples form a backward-linked chain.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.homeworkdetection;

import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

public class ClusterLocation {

    private ILocationData locationData;
    private String timezone;
    private ClusterLocation previous =null;

    public ClusterLocation(ILocationData locationData, ClusterLocation previous) {
        this.locationData = locationData;
        // With no timezone id, the hour and day helpers in ProcessedClusterData fall back to their
        // fixed default zone for this sample.
        this.timezone =null;
        this.previous = previous;
    }

    public ClusterLocation(ILocationData locationData, ClusterLocation previous, String timezoneId) {
        this.locationData = locationData;
        this.timezone =timezoneId;
        this.previous = previous;

    }

    public ILocationData getLocationData() {
        return locationData;
    }

    public String getTimezone(){
        return timezone;
    }

    public ClusterLocation getPrevious() {
        return previous;
    }
}
