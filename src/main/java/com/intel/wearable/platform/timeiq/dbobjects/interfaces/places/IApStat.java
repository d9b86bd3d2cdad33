package com.intel.wearable.platform.timeiq.dbobjects.interfaces.places;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.List;

/**
 * Higher level data structure conveying the multiple Access Points found in the available scans.
 */
public interface IApStat extends IMappable {

    /**
     *
     * @return Ordered list of mac addresses of the AP in the signature.
     */
    List<String> getBssidStringArray();

    /**
     * return id of this stat
     * @return
     */
    String getId();

    /**
     * Getter for variance
     * @return
     */
    double getVariance();

    /**
     * RSS median of all the scans that contains this AP
     * @return Median of all the scans
     */
    Integer getMedian();

    /**
     *
     * @return List of RSS values for the APs in the signature.
     */
    List<Integer> getRssStringArray();

    /**
     * Getter for sigma
     * @return
     */
    double getSigma();

    /**
     * Getter for SigmaOfSquares
     * @return
     */
    double getSigmaOfSquares();
}
