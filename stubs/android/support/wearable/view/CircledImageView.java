/*
 * Stand-in for the wearable support library's CircledImageView (not served): an image drawn on a
 * filled circle of a given radius and colour, the image filling a share of the circle.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float circleRadius;
	private int circleColor = Color.GRAY;
	private float imageCirclePercentage = 1f;

	public CircledImageView(Context context) {
		this(context, null);
	}

	public CircledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circleRadius = 20 * context.getResources().getDisplayMetrics().density;
		circlePaint.setColor(circleColor);
	}

	public float getCircleRadius() {
		return circleRadius;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
		invalidate();
	}

	public void setCircleColor(int color) {
		circleColor = color;
		circlePaint.setColor(color);
		invalidate();
	}

	public int getDefaultCircleColor() {
		return circleColor;
	}

	public void setImageCirclePercentage(float percentage) {
		imageCirclePercentage = percentage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) Math.ceil(circleRadius * 2);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, circleRadius, circlePaint);
		Drawable image = getDrawable();
		if (image != null) {
			int half = (int) (circleRadius * imageCirclePercentage);
			image.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
			image.draw(canvas);
		}
	}
}
