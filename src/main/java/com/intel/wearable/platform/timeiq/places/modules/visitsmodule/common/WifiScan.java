/*
 * Holds one Wi-Fi scan: a time stamp, a list of access-point sources and, optionally, the SSID the
 * device was connected to. The fingerprint constructor flattens each fingerprint's BSSID and level
 * arrays into WifiSource entries and keeps the connected SSID only when it matches a scanned
 * network name. Callers read sources through an unmodifiable view and can append through
 * setSources.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common;

import com.intel.wearable.platform.timeiq.sensors.datatypes.wifi.WifiNetworkFingerprint;
import com.intel.wearable.platform.timeiq.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiScan {
    private static final Set<String> ILLEGAL_SSIDS = new HashSet<String>(
            Arrays.asList(new String[]{"0x", "<unknown ssid>"}));
    private long timeStamp = -1;
    private List<WifiSource> sources;
    private String connectedSsid;

    public WifiScan() {
        sources = new ArrayList<>();
    }

    /**
     * Creates a scan holding only a time stamp, without sources
     */
    public WifiScan(long timeStamp) {
        this.timeStamp = timeStamp;
    }


    public WifiScan(WifiScan oldScan, long timeStamp) {
        this.timeStamp = timeStamp;
        // The source list object is shared, not copied, so a source appended to either scan
        // through setSources shows up in both.
        this.sources = oldScan.sources;
        if (this.sources == null) {
            //guard against a scan stored without sources
            this.sources = new ArrayList<WifiSource>();
        }
    }

    /**
     * constructor for wifi fingerprints
     *
     * @param fingerprints
     * @param ts
     */
    public WifiScan(List<WifiNetworkFingerprint> fingerprints, long ts, String connectedSsid) {
        timeStamp = ts;
        sources = new ArrayList<>();
        for (WifiNetworkFingerprint f : fingerprints) {
            String ssid = f.getSsid();
            //keep the connected ssid if it is among the scanned networks
            if (this.connectedSsid == null && ssid != null && connectedSsid != null && ssid.equals(connectedSsid.replace("\"", ""))) {
                this.connectedSsid = connectedSsid;
            }

            long[] bb = f.getBssids();
            short[] ll = f.getLevels();

            // Levels are read at the same index as BSSIDs, so the levels array must be at least as
            // long as the BSSID array.
            for (int i = 0; i < bb.length; i++) {
                if (bb[i] != 0) {
                    //convert bssid from long to string
                    sources.add(new WifiSource(WifiNetworkFingerprint.convertToString(bb[i]), ssid, ll[i]));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "WifiScan{" +
                "connectedSsid=" + connectedSsid +
                ", timeStr=" + TimeUtils.convertLongToISOTime(this.timeStamp) +
                ", timeStamp=" + timeStamp +
                ", sources=" + sources +
                '}';
    }

    public List<WifiSource> getSources() {
        return Collections.unmodifiableList(sources);
    }

    public void setSources(WifiSource wifiSource) {
        sources.add(wifiSource);
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getConnectedSsid() {
        return connectedSsid;
    }

    public boolean isWifiConnected() {
        // Connected means the SSID is non-null, non-empty and not listed in ILLEGAL_SSIDS.
        return (connectedSsid != null) && !connectedSsid.isEmpty() && !ILLEGAL_SSIDS.contains(connectedSsid);
    }
}
