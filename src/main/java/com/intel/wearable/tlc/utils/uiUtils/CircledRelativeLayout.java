/*
 * A RelativeLayout that can paint up to two circles centred in its bounds: an outline configured
 * by setCircleData and an optional filled disc configured by setCircleFillerData. Each setter
 * builds its own Paint and turns drawing on. onDraw then paints each circle that has a Paint, the
 * outline first and the filler on top of it.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CircledRelativeLayout extends RelativeLayout {

    private Paint circlePaint;

    private Paint fillerPaint;

    private float fillerRadius;

    private float circleRadius;

    public CircledRelativeLayout(Context context) {
        super(context);
    }

    public CircledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircledRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When fill is true, fillerColor and fillerRadius are both unboxed, so neither may be null.
     * Passing false only drops the filler paint, and drawing stays enabled.
     */
    public void setCircleFillerData(boolean fill, Integer fillerColor, Float fillerRadius) {
        if (fill) {
            // ViewGroups skip onDraw by default, so without this call the circles would not
            // appear.
            setWillNotDraw(false);

            this.fillerRadius = fillerRadius;

            fillerPaint = new Paint();
            fillerPaint.setColor(fillerColor);
            fillerPaint.setStyle(Paint.Style.FILL);
        }
        else {
            fillerPaint = null;
        }
    }

    public void setCircleData(int color, float radius, Paint.Style style, float strokeWidth, DashPathEffect effect){
        setWillNotDraw(false);
        circleRadius = radius;

        circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setStyle(style);
        circlePaint.setStrokeWidth(strokeWidth);
        if (effect != null){
            circlePaint.setPathEffect(effect);
            // Round caps give each dash a rounded end instead of a square one.
            circlePaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (circlePaint != null) {
            final float centerX = this.getWidth() / 2f;
            final float centerY = this.getHeight() / 2f;
            // Circles are centred on the view's midpoint; for example, a 200x100 layout uses (100,
            // 50) whatever the radius is.
            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
        }

        if (fillerPaint != null) {
            final float centerX = this.getWidth() / 2f;
            final float centerY = this.getHeight() / 2f;
            canvas.drawCircle(centerX, centerY, fillerRadius, fillerPaint);
        }
    }
}
