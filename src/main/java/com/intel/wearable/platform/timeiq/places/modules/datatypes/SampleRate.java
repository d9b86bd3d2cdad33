package com.intel.wearable.platform.timeiq.places.modules.datatypes;

/**
 * This class is used in order to specify the rate of sampling for sensors.
 */
public class SampleRate {
    /**
     * HIGH means one sample every 60000 ms, which is once a minute.
     */
    public static final SampleRate HIGH = new SampleRate(60000);
    /**
     * The constructor is private, so these two are the only instances.
     */
    public static final SampleRate REGULAR = new SampleRate(-1);
    private final long sampleRateMillis;

    private SampleRate(int sampleRateMillis) {
        this.sampleRateMillis = sampleRateMillis;
    }

    /**
     *
     * @return The sample rate in milliseconds.
     */
    public long getSampleRateMillis() {
        return sampleRateMillis;
    }

}
