package com.intel.wearable.platform.timeiq.api.triggers.wakeUp;

/**
 * Answers questions about the user's wake-up time window (its start and end hour and minute come
 * from the preferences).
 */
public interface IWakeUpUtils {

    /**
     * @return the next time to wake up: the current hour and minute, today if the wake-up start has
     * not come yet, else tomorrow.
     */
    long getNextWakeUpDate();

    /**
     * @return true if the time is inside that day's wake-up window.
     */
    boolean isDuringWakeUpTime(long time);

    /**
     * @return true if the end of today's wake-up window has passed.
     */
    boolean isTodaysWakeUpTimeHasPassed();

    /**
     * @return true if a wake-up trigger may still fire on the day of the time.
     */
    boolean isTimeValidAsWakeUpDate(long time);
}
