package com.intel.wearable.platform.timeiq.routines;

/**
 * prefs for Routines
 */
public class RoutinesPrefs {
	
	/**
	 * Enable/disable next place notification
	 */
	public static final String NEXT_PLACE_NOTIFICATION_ENABLE = "RoutinesPrefs.NEXT_PLACE_NOTIFICATION_ENABLE";

	/**
	 * Enable/disable Routines feature
	 */
	public static final String ENABLE_ROUTINES = "RoutinesPrefs.ENABLE_ROUTINES";

	/**
	 * Last Timestamp of a sent Routine audit
	 */
	public static final String ROUTINE_AUDIT_TIMESTAMP = "RoutinesPrefs.ROUTINE_AUDIT_TIMESTAMP";
}
