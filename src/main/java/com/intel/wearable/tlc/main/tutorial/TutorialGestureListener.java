/*
 * Turns a horizontal fling into a step change for the TutorialListener it is given. Flings that
 * are short, slow or mostly vertical return false and are not consumed.
 */
package com.intel.wearable.tlc.main.tutorial;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal fling moves the tutorial: right to left to the next step, left to right back.
 */
public class TutorialGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;

    private final TutorialListener listener;

    public TutorialGestureListener(TutorialListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true claims the down event; a view only gets the rest of a gesture, and so a
     * fling, when its down event is taken.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float distanceX = e2.getX() - e1.getX();
        // A fling counts only if it moves at least 100 px sideways, more sideways than vertically,
        // at 100 px/s or faster. For example, dx −150, dy 40 and vx −800 pass, and the negative dx
        // goes to the next step.
        if (Math.abs(distanceX) < MIN_DISTANCE || Math.abs(distanceX) < Math.abs(e2.getY() - e1.getY()) || Math.abs(velocityX) < MIN_VELOCITY) {
            return false;
        }
        if (distanceX < 0) {
            listener.onNextStep();
        } else {
            listener.onPreviousStep();
        }
        return true;
    }
}
