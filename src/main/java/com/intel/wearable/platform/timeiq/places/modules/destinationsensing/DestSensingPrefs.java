/*
 * Defines one constant: a preference key for the destination-sensing notification setting.
 */
package com.intel.wearable.platform.timeiq.places.modules.destinationsensing;

public class DestSensingPrefs {
	public static final String DEST_SENSING_NOTIFICATION_ENABLE = "DestSensingPrefs.DEST_SENSING_NOTIFICATION_ENABLE";
}
