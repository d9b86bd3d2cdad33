/*
 * Stand-in for the wearable support library's DelayedConfirmationView (not served): a circle that
 * counts down for the given time; at its end the listener's onTimerFinished runs, and a tap before
 * that calls onTimerSelected (the caller then usually resets it).
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DelayedConfirmationView extends CircledImageView {

	public interface DelayedConfirmationListener {
		void onTimerFinished(View view);

		void onTimerSelected(View view);
	}

	private DelayedConfirmationListener listener;
	private long totalTimeMs;
	private long startTime = -1;
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable finish = new Runnable() {
		@Override
		public void run() {
			startTime = -1;
			invalidate();
			if (listener != null) {
				listener.onTimerFinished(DelayedConfirmationView.this);
			}
		}
	};

	public DelayedConfirmationView(Context context) {
		this(context, null);
	}

	public DelayedConfirmationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		progressPaint.setColor(Color.WHITE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTimerSelected(DelayedConfirmationView.this);
				}
			}
		});
	}

	public void setListener(DelayedConfirmationListener listener) {
		this.listener = listener;
	}

	public void setTotalTimeMs(long totalTimeMs) {
		this.totalTimeMs = totalTimeMs;
	}

	public void start() {
		removeCallbacks(finish);
		startTime = SystemClock.uptimeMillis();
		postDelayed(finish, totalTimeMs);
		invalidate();
	}

	public void reset() {
		removeCallbacks(finish);
		startTime = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (startTime >= 0 && totalTimeMs > 0) {
			float done = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) totalTimeMs);
			float r = getCircleRadius();
			RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
			canvas.drawArc(oval, -90, 360 * done, false, progressPaint);
			postInvalidateOnAnimation();
		}
	}
}
