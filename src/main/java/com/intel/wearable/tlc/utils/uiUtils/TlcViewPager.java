/*
 * A ViewPager whose swiping can be switched off. With paging off, it neither intercepts nor
 * handles touches, so children still get them and a page change can still be made in code.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TlcViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public TlcViewPager(Context context) {
        super(context);
    }

    public TlcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            final int count = event.getPointerCount();
            // Touches are passed to ViewPager only when the pointer count is at least the action's
            // pointer index; otherwise they are dropped.
            if (count >= MotionEventCompat.getActionIndex(event)) {
                return super.onTouchEvent(event);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
