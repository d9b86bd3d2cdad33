/*
 * Extends LinearLayoutManager with switches for vertical scrolling and predictive item animations,
 * a callback after each layout pass, and a smooth scroll that brings the target item to the top.
 * The flags are read each time RecyclerView asks, so changing them affects the next gesture or
 * animation without a re-layout.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.intel.wearable.tlc.main.mainActivity.LayoutListener;

public class TlcLinearLayoutManager extends LinearLayoutManager {

    private LayoutListener layoutListener;
    private boolean verticalScrollEnabled = true;
    private boolean predictiveAnimationsEnabled = true;

    /**
     * Defaults to a vertical list that is not reversed.
     */
    public TlcLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public TlcLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TlcLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean getVerticalScrollEnabled() {
        return verticalScrollEnabled;
    }

    public void setVerticalScrollEnabled(boolean b) {
        verticalScrollEnabled = b;
    }

    public void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setPredictiveAnimationsEnabled(boolean b) {
        predictiveAnimationsEnabled = b;
    }

    /**
     * Takes its scroll direction from the enclosing manager, so it follows that manager's
     * orientation and reverse setting.
     */
    public class PositionSmoothScroller extends LinearSmoothScroller {
        public PositionSmoothScroller(Context context) { super(context); }
        @Override
        public PointF computeScrollVectorForPosition(int i) { return TlcLinearLayoutManager.this.computeScrollVectorForPosition(i); }
        // Snap the target item to the top of the list
        @Override
        protected int getVerticalSnapPreference() { return -1; }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int i) {
        // A fresh scroller is made on each call, because a smooth scroller is tied to one target
        // position.
        PositionSmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(i);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The listener runs after super has placed the children, so it sees the finished layout.
        super.onLayoutChildren(recycler, state);
        if (layoutListener!=null) {
            layoutListener.onLayoutDone();
        }
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: turning the flag off blocks user and programmatic vertical
        // scrolls, but it never enables scrolling on a horizontal layout.
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returns false whenever the flag is off, so item changes then animate without predictive
        // layout.
        return predictiveAnimationsEnabled && super.supportsPredictiveItemAnimations();
    }
}
