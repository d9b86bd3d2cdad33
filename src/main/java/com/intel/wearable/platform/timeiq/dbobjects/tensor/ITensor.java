/*
 * Declares a float tensor addressed by integer position arrays, with value totals and access to
 * its stored samples.
 */
package com.intel.wearable.platform.timeiq.dbobjects.tensor;

import java.util.Collection;

public interface ITensor {
    float get(int[] dimensionsValue);

    void set(int[] dimensionsValue, float cellValue);

    Collection<int[]> getNonZeroSamples();

    float getAbsTotal();

    float getTotal();

}
