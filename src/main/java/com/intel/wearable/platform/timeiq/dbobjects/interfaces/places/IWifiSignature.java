/*
 * Mappable Wi-Fi signature keyed by BSSID, giving each BSSID an average level and a match count,
 * plus the maximum match count.
 */
package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.Map;

public interface IWifiSignature extends IMappable {

    Map<String, Double> getBssidToAverageLevel();

    Map<String, Integer> getBssidMatchCount();

    int getMaximumMatchCount();
}
