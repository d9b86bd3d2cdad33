/*
 * Contract for a fitness data source that is initialised, refreshed, and read as a FitData.
 */
package com.intel.wearable.platform.timeiq.fit;

public interface IFitProvider {
    void init();
    void updateFitData();
    FitData getFitData();
}
