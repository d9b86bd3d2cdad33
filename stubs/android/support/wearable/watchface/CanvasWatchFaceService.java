/*
 * Stand-in for the wearable support library's CanvasWatchFaceService (not served): a small working
 * replacement with the members the watch program calls. The system's part runs in the same process:
 * whoever hosts the face (a test, a launcher) creates the engine, hands it a SurfaceHolder and calls
 * the engine's callbacks; invalidate() draws one frame through onDraw(Canvas, Rect) on the holder's
 * canvas, as the watch's compositor would.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHost;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends Service {

	public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

	public Engine onCreateEngine() {
		return new Engine();
	}

	/**
	 * Always null in this stub, unlike the library. There, a watch face service is a wallpaper
	 * service and returns the binder that the system uses to run its engines. Here, the host calls
	 * the engine's methods itself.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class Engine {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private SurfaceHolder surfaceHolder;
		private WatchFaceStyle watchFaceStyle;
		private boolean visible;
		private boolean ambient;
		private boolean drawPending;
		private BroadcastReceiver timeTickReceiver;

		private final Runnable drawFrame = new Runnable() {
			@Override
			public void run() {
				drawPending = false;
				SurfaceHolder holder = surfaceHolder;
				if (holder == null) {
					return;
				}
				Canvas canvas = holder.lockCanvas();
				if (canvas == null) {
					return;
				}
				try {
					onDraw(canvas, holder.getSurfaceFrame());
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		};

		public void onCreate(SurfaceHolder holder) {
			surfaceHolder = holder;
			// The watch sends a time tick every minute.
			timeTickReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onTimeTick();
				}
			};
			registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}

		public void onDestroy() {
			handler.removeCallbacks(drawFrame);
			if (timeTickReceiver != null) {
				unregisterReceiver(timeTickReceiver);
				timeTickReceiver = null;
			}
			ComplicationHost.removeEngine(this);
		}

		public void onPropertiesChanged(Bundle properties) {
		}

		public void onTimeTick() {
		}

		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
		}

		public void onAmbientModeChanged(boolean inAmbientMode) {
			ambient = inAmbientMode;
		}

		public void onTapCommand(int tapType, int x, int y, long eventTime) {
		}

		public void onDraw(Canvas canvas, Rect bounds) {
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceHolder = holder;
			invalidate();
		}

		public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
		}

		public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
			this.watchFaceStyle = watchFaceStyle;
		}

		/** Draws a frame on the next turn of the main looper; several calls before it draw once. */
		public void invalidate() {
			if (!drawPending) {
				drawPending = true;
				handler.post(drawFrame);
			}
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean isInAmbientMode() {
			return ambient;
		}

		/** The host then sends each slot's data from the provider chosen for it (or empty data). */
		public void setActiveComplications(int... watchFaceComplicationIds) {
			ComplicationHost.setActiveComplications(CanvasWatchFaceService.this,
					new ComponentName(CanvasWatchFaceService.this, CanvasWatchFaceService.this.getClass()),
					this, watchFaceComplicationIds);
		}
	}
}
