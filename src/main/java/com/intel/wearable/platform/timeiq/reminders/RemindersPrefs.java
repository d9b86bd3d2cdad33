/*
 * Two string constants naming preference entries for call notifications; both keys share the
 * TlcPrefs. prefix.
 */
package com.intel.wearable.platform.timeiq.reminders;

/**
 *  Preference keys used by reminders.
 */

public class RemindersPrefs {

    public static final String FAILED_CALLS_NOTIFICATION   = "TlcPrefs.FAILED_CALLS_NOTIFICATION";

    public static final String MISSED_CALLS_NOTIFICATION   = "TlcPrefs.MISSED_CALLS_NOTIFICATION";
}
