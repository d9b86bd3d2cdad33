/*
 * All switches are static final boolean constants, so code that tests them is settled when it is
 * compiled and changing one needs a rebuild. common.LogFlags extends this class, so the same
 * constants are also reachable under that name.
 */
package com.intel.wearable.tlc.tlc_logic.config;

/**
 * The program's feature and logging switches, fixed at build time.
 */
public class LogFlags {
    /** TlcBgService schedules CheckSleepReceiver's repeating alarm */
    public static final boolean sleepCheckEnabled = true;
    /** boot and sleep-check events are reported to the SDK logger's monitor */
    public static final boolean CHECK_SLEEP_MONITOR = true;
    /** the About screen offers the extra logs switch */
    public static final boolean extraLogsSupported = true;
    /**
     * HIDE_MY_PLACES and INDOOR_SERVICES are the only feature switches here that are off.
     */
    public static final boolean HIDE_MY_PLACES = false;
    public static final boolean PREFERRED_MOT = true;
    public static final boolean WAKE_UP_TIME = true;
    public static final boolean DEFAULT_REMINDER_VIEW = true;
    public static final boolean COMPLETED_TASKS = true;
    public static final boolean INDOOR_SERVICES = false;
    public static final boolean SMART_INTENT_ANCHORING = true;
    public static final boolean ROUTINES = true;
    public static final boolean RESET_DELETED_INSIGHTS = true;
    public static final boolean ALARM_NOTIFICATIONS = true;
}
