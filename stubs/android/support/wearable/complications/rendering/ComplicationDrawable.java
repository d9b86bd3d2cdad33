/*
 * Stand-in for the wearable support library's ComplicationDrawable (not served): a Drawable that
 * draws its complication data in its bounds: a rounded background, the icon tinted with the icon
 * colour and the short (or long) text under it; in ambient mode no background.
 */
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

public class ComplicationDrawable extends Drawable {
	private Context context;
	private ComplicationData data;
	private boolean inAmbientMode;
	private int borderRadius;
	private int iconColor = Color.WHITE;
	private long currentTimeMillis;
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ComplicationDrawable() {
		backgroundPaint.setColor(Color.DKGRAY);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setComplicationData(ComplicationData data) {
		this.data = data;
		invalidateSelf();
	}

	public void setInAmbientMode(boolean inAmbientMode) {
		this.inAmbientMode = inAmbientMode;
		invalidateSelf();
	}

	public void setBorderRadiusActive(int borderRadius) {
		this.borderRadius = borderRadius;
		invalidateSelf();
	}

	public void setIconColorActive(int iconColor) {
		this.iconColor = iconColor;
		invalidateSelf();
	}

	public void draw(Canvas canvas, long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
		draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (data == null || bounds.isEmpty() || !data.isActive(currentTimeMillis)
				|| data.getType() == ComplicationData.TYPE_EMPTY || data.getType() == ComplicationData.TYPE_NOT_CONFIGURED) {
			return;
		}
		if (!inAmbientMode) {
			canvas.drawRoundRect(new RectF(bounds), borderRadius, borderRadius, backgroundPaint);
		}
		ComplicationText text = data.getShortText() != null ? data.getShortText() : data.getLongText();
		boolean hasText = text != null;
		if (data.getIcon() != null && context != null) {
			Drawable icon = data.getIcon().loadDrawable(context);
			if (icon != null) {
				int size = bounds.height() / (hasText ? 3 : 2);
				int left = bounds.centerX() - size / 2;
				int top = hasText ? bounds.top + bounds.height() / 6 : bounds.centerY() - size / 2;
				icon.setBounds(left, top, left + size, top + size);
				icon.setColorFilter(inAmbientMode ? Color.WHITE : iconColor, PorterDuff.Mode.SRC_IN);
				icon.draw(canvas);
			}
		}
		if (hasText) {
			CharSequence s = text.getText(context, currentTimeMillis);
			textPaint.setTextSize(bounds.height() / 4f);
			float y = data.getIcon() != null ? bounds.top + bounds.height() * 0.8f
					: bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
			canvas.drawText(String.valueOf(s).trim(), bounds.centerX(), y, textPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		backgroundPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		textPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
