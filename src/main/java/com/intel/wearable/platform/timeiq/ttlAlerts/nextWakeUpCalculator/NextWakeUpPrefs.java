/*
 * Preference keys read through ISdkDefaultPrefs by NextWakeUpCalculatorNaiveImpl: two millisecond
 * margins via getLong and one scaling factor via getDouble.
 */
package com.intel.wearable.platform.timeiq.ttlAlerts.nextWakeUpCalculator;

public final class NextWakeUpPrefs {
	public static final String LONG_MIN_TIME_BEFORE_START_IN_MILLIS = "NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_START_IN_MILLIS";
	public static final String LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS = "NextWakeUpPrefs.LONG_MIN_TIME_BEFORE_NOTIFY_IN_MILLIS";
	public static final String DOUBLE_ALERT_TIME_FACTOR = "NextWakeUpPrefs.DOUBLE_ALERT_TIME_FACTOR";
}
