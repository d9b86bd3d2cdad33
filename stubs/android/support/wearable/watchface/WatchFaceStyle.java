/*
 * Stand-in for the wearable support library's WatchFaceStyle (not served): the style a face asks
 * the watch for, with the builder members the watch program calls.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

public class WatchFaceStyle {
	final ComponentName component;
	final int cardPeekMode;
	final int ambientPeekMode;
	final int backgroundVisibility;
	final int hotwordIndicatorGravity;
	final boolean showSystemUiTime;
	final boolean acceptsTapEvents;

	WatchFaceStyle(Builder b) {
		component = b.component;
		cardPeekMode = b.cardPeekMode;
		ambientPeekMode = b.ambientPeekMode;
		backgroundVisibility = b.backgroundVisibility;
		hotwordIndicatorGravity = b.hotwordIndicatorGravity;
		showSystemUiTime = b.showSystemUiTime;
		acceptsTapEvents = b.acceptsTapEvents;
	}

	public static class Builder {
		private final ComponentName component;
		private int cardPeekMode;
		private int ambientPeekMode;
		private int backgroundVisibility;
		private int hotwordIndicatorGravity;
		private boolean showSystemUiTime = true;
		private boolean acceptsTapEvents;

		public Builder(Service service) {
			component = new ComponentName(service, service.getClass());
		}

		public Builder setCardPeekMode(int mode) {
			cardPeekMode = mode;
			return this;
		}

		public Builder setAmbientPeekMode(int mode) {
			ambientPeekMode = mode;
			return this;
		}

		public Builder setBackgroundVisibility(int visibility) {
			backgroundVisibility = visibility;
			return this;
		}

		public Builder setHotwordIndicatorGravity(int gravity) {
			hotwordIndicatorGravity = gravity;
			return this;
		}

		public Builder setShowSystemUiTime(boolean show) {
			showSystemUiTime = show;
			return this;
		}

		public Builder setAcceptsTapEvents(boolean accepts) {
			acceptsTapEvents = accepts;
			return this;
		}

		public WatchFaceStyle build() {
			return new WatchFaceStyle(this);
		}
	}
}
