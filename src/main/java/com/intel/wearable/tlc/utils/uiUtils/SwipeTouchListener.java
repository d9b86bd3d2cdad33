/*
 * Touch listener that passes each event to a GestureDetector and turns a qualifying fling into one
 * of four direction callbacks. The dominant axis of the movement chooses horizontal or vertical;
 * that axis must pass both the distance threshold and the velocity threshold.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a view's swipes (flings) in the four directions to its callbacks; other touches go on to
 * the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance is measured in the MotionEvent coordinate units (pixels); velocity is in the units
     * GestureDetector reports.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    public interface SwipeCallbacks {
        void onSwipeLeft(View v);

        void onSwipeRight(View v);

        void onSwipeUp(View v);

        void onSwipeDown(View v);
    }

    private final SwipeCallbacks callbacks;
    /**
     * Created on the first touch, because the GestureDetector needs the view's context.
     */
    private GestureDetector detector;
    /**
     * The view of the latest touch, which the fling callback passes to the swipe callbacks.
     */
    private View view;

    public SwipeTouchListener(SwipeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return onSwipe(e1, e2, velocityX, velocityY);
                }
            });
        }
        // Must be set before the event reaches the detector, because onFling runs synchronously
        // inside onTouchEvent.
        view = v;
        return detector.onTouchEvent(event);
    }

    private boolean onSwipe(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Guards against a fling that arrives without its start or end event.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The larger movement chooses the axis. For dx = -150, dy = 40 and velocityX = -300, the
        // fling is horizontal, passes both thresholds and is reported as left.
        if (Math.abs(dx) > Math.abs(dy)) {
            // A fling shorter than the distance or slower than the velocity threshold returns
            // false and is not reported.
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            if (dx < 0) {
                callbacks.onSwipeLeft(view);
            } else {
                callbacks.onSwipeRight(view);
            }
        } else {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen y grows downward, so a negative dy is an upward swipe.
            if (dy < 0) {
                callbacks.onSwipeUp(view);
            } else {
                callbacks.onSwipeDown(view);
            }
        }
        return true;
    }
}
