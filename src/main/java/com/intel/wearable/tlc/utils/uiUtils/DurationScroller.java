/*
 * Scroller that scales every scroll duration it is given by a settable factor.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls last the given factor times as long (CustomViewPager's page changes).
 */
public class DurationScroller extends Scroller {

    /**
     * Defaults to 1, which leaves durations unchanged until setScrollFactor is called.
     */
    private double scrollFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled value is truncated to int. For example, a 250 ms scroll with factor 2.5
        // becomes 625 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
