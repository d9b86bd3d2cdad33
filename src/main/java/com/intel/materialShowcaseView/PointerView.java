package com.intel.materialShowcaseView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled right triangle whose shape depends on pointerLocation. Nothing is drawn until a
 * location is set and the view is measured while visible.
 */
public class PointerView extends View {

    public enum PointerLocation {
        TOP_LEFT,
        TOP_RIGHT,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        LEFT_BOTTOM,
        LEFT_TOP,
    }

    private Paint pointerPaint;
    private Path pointerPath;
    private PointerLocation pointerLocation;

    /**
     * This constructor reads no attributes, so the location can only come from setPointerLocation.
     */
    public PointerView(Context context) {
        super(context);
    }

    public PointerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public PointerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PointerView, 0, 0);
        try {
            // Defaults to -1 when the attribute is absent. Values index PointerLocation in
            // declaration order, so reordering the enum changes what existing XML values mean.
            int pointerLocationNum = a.getInt(R.styleable.PointerView_pointerLocation, -1);
            if (pointerLocationNum >= 0) {
                pointerLocation = PointerView.PointerLocation.values()[pointerLocationNum];
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Takes effect only at the next measure, because the path is rebuilt in onMeasure.
     */
    public void setPointerLocation(PointerLocation pointerLocation) {
        this.pointerLocation = pointerLocation;
    }

    /**
     * The color goes to the pointer paint only. super is not called, so the view's own background
     * is left as it was.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (pointerPaint == null) {
            pointerPaint = new Paint();
        }
        pointerPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        buildPointer();
    }

    private void buildPointer() {
        // With no location, or while not VISIBLE, any previously built path is kept and still
        // drawn.
        if (pointerLocation == null || this.getVisibility() != VISIBLE) {
            return;
        }
        Point p1 = null;
        Point p2 = null;
        Point p3 = null;
        int width, height;
        // Positive layout-param sizes are preferred because getWidth and getHeight are still 0
        // before the first layout. MATCH_PARENT and WRAP_CONTENT are negative, so they fall
        // through to the measured size.
        if (getLayoutParams() != null && getLayoutParams().width > 0) {
            width = getLayoutParams().width;
        } else {
            width = getMeasuredWidth();
        }

        if (getLayoutParams() != null && getLayoutParams().height > 0) {
            height = getLayoutParams().height;
        } else {
            height = getMeasuredHeight();
        }


        // p1 is always the right-angle corner. For example, TOP_LEFT at 20x10 gives (0,10), (0,0),
        // (20,10).
        switch (pointerLocation) {
            case TOP_LEFT:
                p1 = new Point(0, height);
                p2 = new Point(0, height - height);
                p3 = new Point(width + 0, height);
                break;
            case TOP_RIGHT:
                p1 = new Point(width, height);
                p2 = new Point(width, height - height);
                p3 = new Point(width - width, height);
                break;
            case RIGHT_TOP:
                p1 = new Point(0, 0);
                p2 = new Point(width + 0, 0);
                p3 = new Point(0, height + 0);
                break;
            case RIGHT_BOTTOM:
                p1 = new Point(0, height);
                p2 = new Point(width + 0, height);
                p3 = new Point(0, height - height);
                break;
            case BOTTOM_RIGHT:
                p1 = new Point(width, 0);
                p2 = new Point(width, height + 0);
                p3 = new Point(width - width, 0);
                break;
            case BOTTOM_LEFT:
                p1 = new Point(0, 0);
                p2 = new Point(0, height + 0);
                p3 = new Point(width + 0, 0);
                break;
            case LEFT_BOTTOM:
                p1 = new Point(width, height);
                p2 = new Point(width - width, height);
                p3 = new Point(width, height - height);
                break;
            case LEFT_TOP:
                p1 = new Point(width, 0);
                p2 = new Point(width - width, 0);
                p3 = new Point(width, height + 0);
                break;


        }

        // A fresh Path each time replaces the old shape rather than adding to it.
        pointerPath = new Path();
        pointerPath.moveTo(p1.x, p1.y);
        pointerPath.lineTo(p2.x, p2.y);
        pointerPath.lineTo(p3.x, p3.y);
        pointerPath.close();

        if (pointerPaint == null) {
            pointerPaint = new Paint();
        }
        // Set here as well, so a paint first created by setBackgroundColor also ends up filled and
        // anti-aliased.
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointerPath != null && pointerPaint != null) {
            canvas.drawPath(pointerPath, pointerPaint);
        }
    }

}
