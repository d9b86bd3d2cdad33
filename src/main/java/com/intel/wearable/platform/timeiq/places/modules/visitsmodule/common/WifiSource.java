/*
 * Immutable record of one access point seen in a scan: its BSSID, network name and signal level.
 * Equality covers all three fields and tolerates null strings, so the same BSSID reported at a
 * different level counts as a different source.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.common;

public class WifiSource {
    private final String bssid;
    private final int level;
    private final String ssid;

    public WifiSource(String bssid, String ssid, int level) {
        this.bssid = bssid;
        this.level = level;
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiSource that = (WifiSource) o;

        if (level != that.level) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with multiplier 31, and a null string
        // contributes 0, so equal sources always hash alike.
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + level;
        return result;
    }

    @Override
    public String toString() {
        return String.format("ssid=%s, bssid=%s, level=%d", ssid, bssid, level);
    }


}
