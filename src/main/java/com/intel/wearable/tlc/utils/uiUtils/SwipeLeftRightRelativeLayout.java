/*
 * Turns a chosen child into a view the user can drag sideways, and reports vertical scrolls,
 * horizontal drags and taps to a listener. setDragView applies the config margins, creates a
 * ViewDragHelper wired to DragCallback, and records the child's starting left edge and margin on
 * the next pre-draw. onInterceptTouchEvent and onTouchEvent share the down point and the two axis
 * flags: the first axis to pass 10 px is locked in for the gesture. On release the child's left
 * edge is sorted into a SwipePosition for the listener. While dragging right, the child and the
 * config's hidden view fade out.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SwipeLeftRightRelativeLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    private View dragView;
    private SwipeConfig config;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, so distances stay valid while the child
     * moves under the finger.
     */
    private float downX;
    private float downY;
    /**
     * Together with horizontalScrollStarted, at most one is set per gesture by the first axis to
     * pass 10 px, and both are cleared on up or cancel.
     */
    private boolean verticalScrollStarted=false;
    private boolean horizontalScrollStarted=false;
    private SwipeListener listener;
    /**
     * Stays null until the first pre-draw after setDragView, so every use either checks for null
     * or runs only after a drag has begun.
     */
    private Integer startLeft;
    private Integer startMargin;
    /**
     * Set on ACTION_DOWN and cleared once interception gives up on the gesture, so the cancel path
     * runs once per touch.
     */
    private boolean touchActive;

    public SwipeLeftRightRelativeLayout(Context context) {
        super(context);
    }

    public SwipeLeftRightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLeftRightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeLeftRightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The config is read even when view is null, so it must not be null; a null view drops the
     * drag helper and touch handling falls back to RelativeLayout.
     */
    public void setDragView(View view, SwipeConfig config, SwipeListener listener) {
        this.dragView = view;
        this.listener = listener;
        this.config = config;

        if (view != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMarginStart(this.config.getMarginStart());
            layoutParams.setMarginEnd(this.config.getMarginEnd());
            view.setLayoutParams(layoutParams);
        }

        View viewToHide = config.getViewToHide();
        if (viewToHide!=null) {
            viewToHide.setAlpha(1);
        }

        if (dragView != null) {
            dragView.setAlpha(1f);
            final View draggedView = dragView;

            // A new helper is made on each call, so a helper from an earlier setDragView is not
            // reused.
            this.dragHelper = ViewDragHelper.create(this, new DragCallback());

            // Remember the initial position of the dragged view once it has been laid out
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    startLeft = draggedView.getLeft();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)draggedView.getLayoutParams();
                    startMargin = layoutParams.leftMargin;
                    // Removing the listener captures only the first frame's position; every later
                    // reset and release is measured against it.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            dragHelper = null;
        }
    }

    /**
     * Puts the child back at its recorded start; before the first pre-draw there is nothing
     * recorded and only the hidden view is restored.
     */
    public void resetDragView() {
        if (dragView!=null && startLeft!=null && startMargin!=null) {
            setDragViewPosition(startLeft, startMargin);
        }
        View viewToHide = config.getViewToHide();
        if (config.isLeftSwipeEnabled() && viewToHide!=null) {
            viewToHide.setVisibility(VISIBLE);
            viewToHide.setAlpha(1);
        }
    }

    public void setDragViewToEndLocationLeft() {
        if (dragView!=null) {
            setDragViewPosition(0, 0);
        }
    }


    /**
     * A start margin equal to this layout's width pushes the child's start past the right edge
     * after the next layout.
     */
    public void setDragViewToEndLocationRight() {
        if (dragView!=null) {
            setDragViewPosition(0, getWidth());
        }
    }

    /**
     * setLeft moves the child at once, and the margin keeps it there when the requested layout
     * pass runs.
     */
    private void setDragViewPosition(int newLeft, int newMargin) {
        dragView.setLeft(newLeft);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)dragView.getLayoutParams();
        layoutParams.setMarginStart(newMargin);
        dragView.setLayoutParams(layoutParams);

        dragView.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragHelper!=null) {
            boolean result = false;
            final int action = MotionEventCompat.getActionMasked(ev);

            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
                touchActive = true;
            } else if (touchActive && (action == MotionEvent.ACTION_MOVE && (Math.abs(downX - ev.getRawX())) > 10 || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
                dragHelper.cancel();
                touchActive = false;
            } else {
                // All other events, including small moves, let the helper decide whether to take
                // over.
                result = dragHelper.shouldInterceptTouchEvent(ev);
            }
            return result;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean tResult = false;
        if (dragHelper!=null) {
            // The helper moves the child first, so the getLeft reads below see this event's
            // position.
            dragHelper.processTouchEvent(ev);
            final int action = MotionEventCompat.getActionMasked(ev);
            if (dragView!=null && listener!=null) {
                View viewToHide = config.getViewToHide();

                if (action == MotionEvent.ACTION_DOWN) {
                    // Claiming the down event makes sure the moves and the release are delivered
                    // here.
                    tResult = true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float moveDistanceX = Math.abs(ev.getRawX() - downX);
                    float moveDistanceY = Math.abs(ev.getRawY() - downY);
                    // Example: down at (100,100), move to (104,130) gives x 4 and y 30, so a
                    // vertical scroll starts; ties or moves of 10 px or less pick no axis.
                    if (!verticalScrollStarted && !horizontalScrollStarted) {
                        float absXDiff = moveDistanceX;
                        float absYDiff = moveDistanceY;
                        if (absYDiff>10 && absYDiff>absXDiff) {
                            listener.onVerticalDragStart();
                            verticalScrollStarted = true;
                        } else if (absXDiff>10 && absXDiff>absYDiff) {
                            listener.onHorizontalDragStart();
                            horizontalScrollStarted = true;
                        }
                    }
                    tResult = super.onTouchEvent(ev);
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // Left null when no axis started, so the hidden view keeps full alpha after a
                    // tap.
                    SwipePosition position = null;
                    float yDiff = ev.getRawY()-downY;
                    if (verticalScrollStarted) {
                        if (yDiff < 0) {
                            position = SwipePosition.SCROLL_UP;
                        } else {
                            position = SwipePosition.SCROLL_DOWN;
                        }
                        verticalScrollStarted = false;
                        listener.onVerticalDragEnd(position);
                    } else if (horizontalScrollStarted) {
                        // Order matters: with startLeft 3 and both swipes enabled, a release at 3
                        // hits the <= 5 test and gives LEFTMOST_WITH_THRESHOLD, not PRESS. Width
                        // 1000 and left 650 gives RIGHTMOST_WITH_THRESHOLD, since 650 > 600.
                        int ev_x = dragView.getLeft();
                        if (ev_x == 0) {
                            position = SwipePosition.LEFTMOST;
                        } else if (startLeft != null && ev_x == startLeft && !config.isLeftSwipeEnabled()) {
                            position = SwipePosition.OTHER;
                        } else if (startLeft != null && ev_x == startLeft && !config.isRightSwipeEnabled()) {
                            position = SwipePosition.OTHER;
                        } else if (ev_x <= 5) {
                            position = SwipePosition.LEFTMOST_WITH_THRESHOLD;
                        } else if (startLeft != null && ev_x == startLeft) {
                            position = SwipePosition.PRESS;
                        } else if (
                                startLeft != null &&
                                        Math.abs(startLeft - ev_x) < 5) {
                            position = SwipePosition.PRESS_WITH_TRESHOLD;
                        } else if (ev_x == getWidth()) {
                            position = SwipePosition.RIGHTMOST;
                        } else if (ev_x > getWidth() * 0.6F) {
                            position = SwipePosition.RIGHTMOST_WITH_THRESHOLD;
                        } else {
                            position = SwipePosition.OTHER;
                        }
                        horizontalScrollStarted = false;
                        listener.onHorizontalDragEnd(position);
                    } else {
                        // A tap needs no started axis and under 10 px of travel on both axes.
                        float moveDistanceX = Math.abs(ev.getRawX() - downX);
                        float moveDistanceY = Math.abs(yDiff);
                        if (moveDistanceX < 10 && moveDistanceY < 10) {
                            listener.onTap();
                        }
                    }

                    dragView.setAlpha(1f);
                    if (viewToHide!=null) {
                        // After a release at the right end the hidden view stays invisible until
                        // resetDragView shows it again.
                        if (SwipePosition.RIGHTMOST_WITH_THRESHOLD == position || SwipePosition.RIGHTMOST == position) {
                            viewToHide.setVisibility(View.INVISIBLE);
                        } else {
                            viewToHide.setAlpha(1f);
                        }
                    }

                    tResult = true;
                } else {
                    tResult = super.onTouchEvent(ev);
                }
                // Fade out while dragging to the right
                if(horizontalScrollStarted && config.isRightSwipeEnabled()) {
                    // Alpha falls in step with distance toward the right edge: startLeft 100,
                    // width 1000, left 550 gives 1 - 450/900 = 0.5.
                    float dif = dragView.getLeft()-startLeft;
                    float newAlpha;
                    if (dif>0) {
                        newAlpha = 1 - (dif / (getWidth() - startLeft));
                    } else {
                        newAlpha = 1f;
                    }
                    dragView.setAlpha(newAlpha);
                    if (viewToHide!=null) {
                        viewToHide.setAlpha(newAlpha);
                    }
                }
            } else {
                tResult = super.onTouchEvent(ev);
            }
            return tResult;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public enum SwipePosition {
        LEFTMOST, LEFTMOST_WITH_THRESHOLD, PRESS, PRESS_WITH_TRESHOLD, RIGHTMOST, RIGHTMOST_WITH_THRESHOLD, SCROLL_UP, SCROLL_DOWN, OTHER
    }

    public interface SwipeListener {
        void onVerticalDragStart();
        void onVerticalDragEnd(SwipePosition position);
        void onHorizontalDragStart();
        void onHorizontalDragEnd(SwipePosition position);
        void onTap();
    }

    /**
     * Only the configured child can be captured, and its horizontal movement is limited by the
     * enabled swipe directions.
     */
    public class DragCallback extends ViewDragHelper.Callback {

        DragCallback() {}

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int retValue;
            if (dx<0) {
                if (config.isLeftSwipeEnabled()) {
                    final int leftBound = getPaddingLeft();
                    final int rightBound = getWidth() - dragView.getWidth();
                    retValue = Math.min(Math.max(left, leftBound), rightBound);
                    if (startLeft != null) {
                        retValue = Math.min(retValue, startLeft);
                    }
                } else {
                    // With this direction disabled the child is pinned at its start, or at the
                    // left padding if no start has been recorded yet.
                    if (startLeft != null) {
                        retValue = startLeft;
                    } else {
                        final int leftBound = getPaddingLeft();
                        final int rightBound = getPaddingLeft();
                        retValue = Math.min(Math.max(left, leftBound), rightBound);
                    }
                }
            } else {
                if (config.isRightSwipeEnabled()) {
                    final int leftBound = getPaddingLeft();
                    final int rightBound = getWidth();
                    // A rightward drag can reach the full width, which lets the child slide out
                    // past the right edge.
                    retValue = Math.min(Math.max(left, leftBound), rightBound);
                    if (startLeft != null) {
                        retValue = Math.min(retValue, rightBound + startLeft);
                    }
                } else {
                    if (startLeft != null) {
                        retValue = startLeft;
                    } else {
                        final int leftBound = getPaddingLeft();
                        final int rightBound = getPaddingLeft();
                        retValue = Math.min(Math.max(left, leftBound), rightBound);
                    }
                }
            }

            return retValue;
        }
    }

}
