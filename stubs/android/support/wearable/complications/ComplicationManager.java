/*
 * Stand-in for the wearable support library's ComplicationManager (not served): a provider hands
 * its data to it, and the in-process host (ComplicationHost) passes the data on to every watch face
 * that shows this provider in that slot.
 */
package android.support.wearable.complications;

import android.content.ComponentName;

public class ComplicationManager {
	private final ComponentName provider;

	ComplicationManager(ComponentName provider) {
		this.provider = provider;
	}

	public void updateComplicationData(int complicationId, ComplicationData data) {
		ComplicationHost.deliver(provider, complicationId, data);
	}
}
