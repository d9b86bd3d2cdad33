/*
 * Custom view that draws one dot per page of an attached ViewPager and fills the dot of the
 * current page. setViewPager records the current page and listens for page selections; each
 * selection updates current and asks for a redraw, which onDraw paints from the adapter's count.
 */
package com.intel.wearable.tlc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the page whose dot is drawn white; it is updated only by setViewPager and the
     * page-selected listener.
     */
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        // Each page selection stores the new index and calls invalidate, so onDraw runs again with
        // the new current page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with an adapter has been attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dot size follows the view's height: the radius is a quarter of it and the centres are a
        // full height apart, which leaves one diameter of space between neighbouring dots.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row horizontally. For a width of 200, a height of 20 and 3 pages: radius 5,
        // step 20, first x = 100 - 20 = 80, so the dots sit at 80, 100 and 120.
        float x = getWidth() / 2f - step * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
