/*
 * Stand-in for the wearable support library's ProviderInfoRetriever (not served): tells which
 * provider each slot of a watch face shows, read from the in-process host on the given executor
 * and answered on the main thread.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {
	private final Context context;
	private final Executor executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean initialized;

	public abstract static class OnProviderInfoReceivedCallback {
		public abstract void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
	}

	public ProviderInfoRetriever(Context context, Executor executor) {
		this.context = context.getApplicationContext();
		this.executor = executor;
	}

	public void init() {
		initialized = true;
	}

	public void release() {
		initialized = false;
	}

	public void retrieveProviderInfo(final OnProviderInfoReceivedCallback callback,
			final ComponentName watchFace, final int... watchFaceComplicationIds) {
		if (!initialized) {
			throw new IllegalStateException("init() must be called first");
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (final int id : watchFaceComplicationIds) {
					final ComplicationProviderInfo info = ComplicationHost.providerInfo(context, watchFace, id);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onProviderInfoReceived(id, info);
						}
					});
				}
			}
		});
	}
}
