/*
 * Stand-in for the wearable support library's ProviderUpdateRequester (not served): asks the
 * in-process host for fresh data from a provider for every slot that shows it.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;

public class ProviderUpdateRequester {
	private final Context context;
	private final ComponentName provider;

	public ProviderUpdateRequester(Context context, ComponentName provider) {
		this.context = context.getApplicationContext();
		this.provider = provider;
	}

	public void requestUpdateAll() {
		ComplicationHost.requestUpdate(context, provider);
	}
}
