/*
 * Stand-in for the wearable library's PlayStoreAvailability (not served): whether the paired phone
 * has the Play Store. There is no phone to ask here, so it answers from the global setting
 * "play_store_availability_on_phone", 1 (available) unless the setting says otherwise.
 */
package com.google.android.wearable.playstore;

import android.content.Context;
import android.provider.Settings;

public final class PlayStoreAvailability {
	public static final String SETTING = "play_store_availability_on_phone";

	private PlayStoreAvailability() {
	}

	public static int getPlayStoreAvailabilityOnPhone(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), SETTING, 1);
	}
}
