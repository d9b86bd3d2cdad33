/*
 * Fixed-value provider: init and updateFitData do nothing.
 */
package com.intel.wearable.platform.timeiq.fit;

public class StubFitProvider implements IFitProvider {

    @Override
    public void init() {
    }

    @Override
    public void updateFitData() {
    }

    @Override
    public FitData getFitData() {
        // Each call builds a new FitData with 100 steps, 500 calories, a goal of 200 and zero
        // timestamps.
        return new FitData(100, 500, 0L,
                            200, 0L);
    }
}
