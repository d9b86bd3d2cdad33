package com.intel.wearable.platform.timeiq.momentos.realizer;

import java.util.List;

/**
 * Module responsible for value add to registered Moments. i.e. get the data according to which moment was triggered
 */
public interface IRealizer {

    /**
     * Builds the display entries for the currently active moments each time it is called.
     */
    List<RealizedData> getDisplayData();


}
