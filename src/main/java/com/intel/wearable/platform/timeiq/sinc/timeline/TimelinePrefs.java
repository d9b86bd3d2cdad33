/*
 * Holds string keys for timeline preferences; each value is the class name, a dot and the
 * constant's own name, so changing a value changes the key that is looked up.
 */
package com.intel.wearable.platform.timeiq.sinc.timeline;

public class TimelinePrefs {
    public static final String ENABLE_NOTIFY = "TimelinePrefs.ENABLE_NOTIFY";
    public static final String ENABLE_MOCK_ROUTINES = "TimelinePrefs.ENABLE_MOCK_ROUTINES";
    public static final String ENABLE_COMBINED_PLACE_TRIGGERS_IN_TIMELINE = "TimelinePrefs.ENABLE_COMBINED_PLACE_TRIGGERS_IN_TIMELINE";
    public static final String DEFAULT_PREFERRED_MOT = "TimelinePrefs.DEFAULT_PREFERRED_MOT";
    public static final String ENABLE_MOT_RECOMMENDATION = "TimelinePrefs.ENABLE_MOT_RECOMMENDATION";
}
