/*
 * A RelativeLayout that draws a translucent ring, an optional solid inner ring of the same radius,
 * and four short arcs along the view's diagonals. All of these use Paints built in setCircleData,
 * so nothing is drawn until that method has been called.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SemanticTimeRelativeLayout extends RelativeLayout {

    private Paint circlePaint;
    private Paint innerCirclePaint;
    private Paint arcPaint;
    /**
     * Allocated once and reset on each draw, so onDraw creates no new objects.
     */
    private RectF arcBounds = new RectF();

    private float radius;

    public SemanticTimeRelativeLayout(Context context) {
        super(context);
    }

    public SemanticTimeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SemanticTimeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCircleData(int innerColor, int color, float radius, Paint.Style style, float strokeWidth, boolean setInnerCicleData){
        setWillNotDraw(false);
        this.radius = radius;

        circlePaint = new Paint();
        circlePaint.setColor(color);
        // Called after setColor so that it overrides the colour's own alpha; 75 out of 255 is
        // about 29% opacity.
        circlePaint.setAlpha(75);
        circlePaint.setStyle(style);
        // The stroke widths nest the rings: with strokeWidth 6, the outer ring spans radius±6, the
        // inner ring spans radius±3, and the arcs are 2 wide.
        circlePaint.setStrokeWidth(strokeWidth * 2);

        // Without the inner ring, only the translucent ring and the arcs are drawn.
        if (setInnerCicleData) {
            innerCirclePaint = new Paint();
            innerCirclePaint.setColor(innerColor);
            innerCirclePaint.setStyle(style);
            innerCirclePaint.setStrokeWidth(strokeWidth);
        }

        arcPaint = new Paint();
        arcPaint.setColor(innerColor);
        arcPaint.setStyle(style);
        arcPaint.setStrokeWidth(strokeWidth / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = this.getWidth();
        final int height = this.getHeight();
        final float centerX = width / 2f;
        final float centerY = height / 2f;

        if (circlePaint != null) {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }

        if (innerCirclePaint != null) {
            canvas.drawCircle(centerX, centerY, radius, innerCirclePaint);
        }

        // add an arc at each of the 4 diagonals of the view bounds
        if (arcPaint != null) {
            // The arcs follow an oval inscribed in the full view bounds, not the circle radius.
            // Each one starts 20 degrees before its diagonal and sweeps 40 degrees; for example,
            // the arc for the 45-degree diagonal runs from 25 to 65.
            arcBounds.set(0, 0, width, height);
            //bottom right
            canvas.drawArc(arcBounds, 25, 40, false, arcPaint);
            // bottom left
            canvas.drawArc(arcBounds, 115, 40, false, arcPaint);
            // top left
            canvas.drawArc(arcBounds, 205, 40, false, arcPaint);
            // top right
            canvas.drawArc(arcBounds, 295, 40, false, arcPaint);
        }
    }
}
