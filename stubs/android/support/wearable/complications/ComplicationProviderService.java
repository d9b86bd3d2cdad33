/*
 * Stand-in for the wearable support library's ComplicationProviderService (not served): the base
 * of a complication provider. The in-process host (ComplicationHost) makes the provider and calls
 * these callbacks on the main thread, as the watch's system would through its binder.
 */
package android.support.wearable.complications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class ComplicationProviderService extends Service {
	public static final String ACTION_COMPLICATION_UPDATE_REQUEST =
			"android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST";
	public static final String METADATA_KEY_SUPPORTED_TYPES =
			"android.support.wearable.complications.SUPPORTED_TYPES";

	void attachHost(Context context) {
		attachBaseContext(context);
	}

	/**
	 * Always gives null here, unlike the library's service, which hands back a binder for the
	 * update-request action.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onComplicationActivated(int complicationId, int type, ComplicationManager manager) {
	}

	public void onComplicationDeactivated(int complicationId) {
	}

	public abstract void onComplicationUpdate(int complicationId, int type, ComplicationManager manager);
}
