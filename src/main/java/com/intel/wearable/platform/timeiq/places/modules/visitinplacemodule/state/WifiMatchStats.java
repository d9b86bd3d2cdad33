/*
 * Immutable bundle of Wi-Fi match counts and popularity totals for one scan against a place's
 * known Wi-Fi signature, built by SensedPlace.calcWifiMatchStats. VipState.calcIpcFromWifi reads
 * its package-private fields directly to choose a Wi-Fi IPC.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitinplacemodule.state;

public class WifiMatchStats {
    final int knownBssids;
    final int matchingBssids;
    final double matchingBssidsPopularityTotal;
    final int scannedBssids;
    final int knownSsids;
    final int matchingSsids;
    final int knownStrongBssids;
    final int scannedSsids;
    final String connectedSsid;
    final int highlyMatchedStrongBssids;

    final double seenTotal;
    final double factoredSeen;
    final double totalFactoredPopularityTopK;
    final double popularityTotalForTopK;
    final double totalPopularity;
    final double totalFactoredPopularity;

    /**
     * The parameter order differs from the field order (for example, knownStrongBssids comes after
     * seenTotal, and the factored totals come last), so positional arguments must be matched with
     * care. Counts that are read, such as scannedBssids, matchingSsids and knownSsids, drive the
     * IPC branches; factoredSeen divided by totalFactoredPopularityTopK gives the popularity
     * score.
     */
    public WifiMatchStats(int knownBssids, int matchingBssids, double matchingBssidsPopularityTotal, int scannedBssids,
                          int knownSsids, int matchingSsids, int scannedSsids,
                          double seenTotal,
                          int knownStrongBssids, int highlyMatchedStrongBssids,
                          String connectedSsid,
                          double totalPopularity,
                          double popularityTotalForTopK,
                          double totalFactoredPopularity,
                          double factoredSeen,
                          double totalFactoredPopularityTopK) {
        this.totalFactoredPopularityTopK = totalFactoredPopularityTopK;
        this.factoredSeen = factoredSeen;
        this.totalFactoredPopularity = totalFactoredPopularity;
        this.popularityTotalForTopK = popularityTotalForTopK;
        this.totalPopularity = totalPopularity;
        this.knownStrongBssids = knownStrongBssids;
        this.seenTotal = seenTotal;
        this.knownBssids = knownBssids;
        this.matchingBssids = matchingBssids;
        this.knownSsids = knownSsids;
        this.matchingSsids = matchingSsids;
        this.scannedBssids = scannedBssids;
        this.scannedSsids = scannedSsids;
        this.connectedSsid = connectedSsid;
        this.matchingBssidsPopularityTotal = matchingBssidsPopularityTotal;
        this.highlyMatchedStrongBssids = highlyMatchedStrongBssids;
    }

    /**
     * A null connectedSsid means no Wi-Fi connection was reported with the scan.
     */
    public boolean isConnected() {
        return connectedSsid != null;
    }
}
