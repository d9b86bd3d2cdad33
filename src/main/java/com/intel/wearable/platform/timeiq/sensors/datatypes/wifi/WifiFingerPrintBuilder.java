/*
 * Collects an SSID and access point readings, then turns them into a WifiNetworkFingerprint
 * through WifiNetworkFingerprint.convert. That conversion keeps only each spot's BSSID and level,
 * so frequency and timestamp are dropped.
 */
package com.intel.wearable.platform.timeiq.sensors.datatypes.wifi;

import java.util.ArrayList;
import java.util.List;

public class WifiFingerPrintBuilder {
    private String ssid;
    private List<AssociatedWifiSpot> associatedWifiSpots;


    public WifiFingerPrintBuilder setSSID(String ssid) {
        this.ssid = ssid;
        return this;
    }

    /**
     * Null spots are ignored. After setAssociatedWifiSpots, appended spots go into the caller's
     * list. With no spots at all, build yields a fingerprint whose bssls is null.
     */
    public WifiFingerPrintBuilder appendWifiSpot(AssociatedWifiSpot associatedWifiSpot) {
        if (associatedWifiSpot != null) {
            if (associatedWifiSpots == null) {
                associatedWifiSpots = new ArrayList<AssociatedWifiSpot>();
            }
            associatedWifiSpots.add(associatedWifiSpot);
        }
        return this;
    }

    public WifiFingerPrintBuilder setAssociatedWifiSpots(List<AssociatedWifiSpot> associatedWifiSpots) {
        this.associatedWifiSpots = associatedWifiSpots;
        return this;
    }

    public WifiNetworkFingerprint build() {
        return WifiNetworkFingerprint.convert(this.ssid, this.associatedWifiSpots);

    }
}
