/*
 * Fluent builder for AssociatedWifiSpot: each setter stores one field and returns the builder for
 * chaining. build creates a new spot from the current values, so unset fields stay null or zero,
 * and one builder can produce several spots.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

public class AssociatedWifiSpotsBuilder {

    private String bssid;
    private int frequency;
    private int level;
    private long timestamp;



    public AssociatedWifiSpotsBuilder setBssid(String bssid) {
        this.bssid = bssid;
        return this;
    }

    public AssociatedWifiSpotsBuilder setFrequency(int frequency) {
        this.frequency = frequency;
        return this;
    }

    public AssociatedWifiSpotsBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public AssociatedWifiSpotsBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public AssociatedWifiSpot build() {
        return new AssociatedWifiSpot(this.bssid, this.frequency, this.level, this.timestamp);
    }
}
