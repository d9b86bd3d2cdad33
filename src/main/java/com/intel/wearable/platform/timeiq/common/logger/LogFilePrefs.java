package com.intel.wearable.platform.timeiq.common.logger;

/**
 * contains prefs keys for log file module
 */
public final class LogFilePrefs {

    /**
     * These are preference keys, not values; changing a string loses values already stored under
     * the old key.
     */
    public static final String MAIN_LOG = "LogFilePrefs.MAIN_LOG";

    /**
     * max size of each log file
     */
    public static final String MAX_LOG_FILE_SIZE = "LogFilePrefs.MAX_LOG_FILE_SIZE";
    /**
     * max total size in MB of all logs together
     */
    public static final String MAX_TOTAL_SIZE_IN_MB = "LogFilePrefs.MAX_TOTAL_SIZE_IN_MB";
    /**
     * max DB size in MB.
     */
    public static final String MAX_DB_SIZE_IN_MB = "LogFilePrefs.MAX_DB_SIZE_IN_MB";
    /**
     * max total size in MB of all logs together after a deletion operation has occurred
     */
    public static final String MAX_TOTAL_SIZE_AFTER_DELETION_IN_MB = "LogFilePrefs.MAX_TOTAL_SIZE_AFTER_DELETION_IN_MB";
    /**
     * enables dumping the file log
     */
    public static final String DUMP_FILE_LOG = "LogFilePrefs.DUMP_FILE_LOG";
    /**
     * setting this value to true will enable stat files
     */
    public static final String ENABLE_STAT_FILES = "LogFilePrefs.ENABLE_STAT_FILES";
    /**
     * contains prefs keys for file names of STAT file module
     */
    public static final String NETWORK_CONSUMPTION_STATS = "LogFilePrefs.StatFilePrefs.NETWORK_CONSUMPTION_STATS";
    public static final String SENSORS_STATS = "LogFilePrefs.StatFilePrefs.SENSORS_STATS";
    public static final String POLICY_STATS = "LogFilePrefs.StatFilePrefs.POLICY_STATS";
    public static final String DEVICE_STATE_STATS = "LogFilePrefs.StatFilePrefs.DEVICE_STATE_STATS";
    /**
     * Read from build prefs as the default minimal level; the value must be a LOG_LEVEL constant
     * name.
     */
    public static final String MINIMAL_LOGGING_LEVEL = "LogFilePrefs.MINIMAL_LOGGING_LEVEL";
    /**
     * User-pref key for the runtime override. It holds a LOG_LEVEL name, or an empty string once
     * cleared.
     */
    public static final String OVERRIDE_LOG_LEVEL = "LogFilePrefs.OVERRIDE_LOG_LEVEL";
}
