/*
 * Immutable set of swipe settings, built once in the constructor and only read through getters
 * afterwards.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.view.View;

/**
 * How a SwipeLeftRightRelativeLayout lets its drag view move: its start and end margins, which
 * directions may be swiped, and the view that a left swipe hides.
 */
public class SwipeConfig {

    /**
     * The start and end margins, in the units the caller supplies.
     */
    private final int marginStart;
    private final int marginEnd;
    /**
     * The flags are kept separately, so one swipe direction can be turned off without affecting
     * the other.
     */
    private final boolean leftSwipeEnabled;
    private final boolean rightSwipeEnabled;
    /**
     * May be any view the caller passes in; this class only stores it.
     */
    private final View viewToHide;

    public SwipeConfig(int marginStart, int marginEnd, boolean leftSwipeEnabled, boolean rightSwipeEnabled, View viewToHide) {
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
        this.leftSwipeEnabled = leftSwipeEnabled;
        this.rightSwipeEnabled = rightSwipeEnabled;
        this.viewToHide = viewToHide;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public boolean isLeftSwipeEnabled() {
        return leftSwipeEnabled;
    }

    public boolean isRightSwipeEnabled() {
        return rightSwipeEnabled;
    }

    public View getViewToHide() {
        return viewToHide;
    }
}
