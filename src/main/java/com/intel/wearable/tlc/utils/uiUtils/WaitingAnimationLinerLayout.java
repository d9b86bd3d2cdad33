/*
 * Runs a three-dot waiting animation in a loop. startWaitingAnimation finds the dots under the
 * given root, builds a DotAnimation for each with durations scaled from one resource value, and
 * starts all three on the next pre-draw. It then reuses that same restart each time the first
 * dot's animation ends. It must run before the restart can happen, since the dots and animations
 * start out null.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.utils.uiUtils.animation.DotAnimation;

public class WaitingAnimationLinerLayout extends LinearLayout implements Animation.AnimationListener {

    private DotAnimation dot1Animation;
    private DotAnimation dot2Animation;
    private DotAnimation dot3Animation;
    private View dot1;
    private View dot2;
    private View dot3;

    public WaitingAnimationLinerLayout(Context context) {
        super(context);
    }

    public WaitingAnimationLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitingAnimationLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WaitingAnimationLinerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startWaitingAnimation(final View rootView, final TextView messageTextView, final Integer topPadding, final Integer bottomPadding) {
        // Example with 300 ms: the dots get 900/300, 600/600 and 300/900 ms as their two
        // durations, the first value falling and the second rising by dot.
        final long animationTime = getContext().getResources().getInteger(R.integer.main_activity_animation_time);
        dot1 = rootView.findViewById(R.id.waiting_animation_dot_1);
        dot1Animation = new DotAnimation(dot1, animationTime * 3, animationTime);
        dot2 = rootView.findViewById(R.id.waiting_animation_dot_2);
        dot2Animation = new DotAnimation(dot2, animationTime * 2, animationTime * 2);
        dot3 = rootView.findViewById(R.id.waiting_animation_dot_3);
        dot3Animation = new DotAnimation(dot3, animationTime, animationTime * 3);

        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Negative padding is applied only when a message view is given, and then both
                // padding values are unboxed, so they must not be null.
                if (messageTextView!=null) {
                    dot1.setPadding(0, -topPadding, 0, -bottomPadding);
                    dot2.setPadding(0, -topPadding, 0, -bottomPadding);
                    dot3.setPadding(0, -topPadding, 0, -bottomPadding);
                }

                resetAnimations();

                // Removed after one call so later frames do not restart the dots.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Restart the whole sequence each time the first dot finishes
        dot1Animation.setAnimationListener(this);
    }

    private void hideDots() {
        dot1.setVisibility(GONE);
        dot2.setVisibility(GONE);
        dot3.setVisibility(GONE);
    }

    private void resetAnimations() {
        // All dots go GONE and all three animations restart together, so they begin in step on
        // every loop.
        hideDots();
        dot1Animation.reset();
        dot2Animation.reset();
        dot3Animation.reset();
        dot1Animation.start();
        dot2Animation.start();
        dot3Animation.start();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        resetAnimations();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
