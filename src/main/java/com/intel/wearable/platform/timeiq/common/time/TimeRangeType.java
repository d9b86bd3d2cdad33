package com.intel.wearable.platform.timeiq.common.time;

//Remember to update getNextPartOfDay if adding parts of day here
public enum TimeRangeType {
    /**
     * getTimeRangeForType builds these ranges with inclusive ends, e.g. MORNING runs from
     * 08:00:00.000 to 11:59:59.999.
     */
    WHEN_FREE,              //Free time. either all of today, or 9:00-21:00 on another day
    EARLY_MORNING,          //06:00-08:00 today
    MORNING,                //08:00-12:00 today
    NOON,                   //12:00-14:00 today
    AFTERNOON,              //14:00-18:00 today
    EVENING,                //18:00-21:00 today
    NIGHT                   //21:00-23:59 today
}
