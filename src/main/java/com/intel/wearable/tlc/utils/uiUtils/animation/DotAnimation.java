/*
 * Animation that holds its dot fully transparent for the first part of each run and fully opaque
 * for the rest.
 */
package com.intel.wearable.tlc.utils.uiUtils.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One dot of a waiting animation: the dot stays hidden for hiddenTime, then shows for visibleTime,
 * so dots given growing hidden times appear one after the other.
 */
public class DotAnimation extends Animation {

    private final View dot;
    private final float showFraction;

    public DotAnimation(View dot, long visibleTime, long hiddenTime) {
        this.dot = dot;
        // One run covers both phases, so the hidden and visible times add up to the duration.
        setDuration(visibleTime + hiddenTime);
        // The float cast avoids integer division. For visibleTime 300 and hiddenTime 600: duration
        // 900 and showFraction 0.667, so the dot is hidden for the first two thirds of the run.
        showFraction = (float) hiddenTime / (visibleTime + hiddenTime);
    }

    /** Runs the animation on its dot, which is laid out again so that its frames are drawn. */
    @Override
    public void start() {
        dot.setVisibility(View.VISIBLE);
        dot.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The alpha switches in a single step rather than fading in.
        t.setAlpha(interpolatedTime < showFraction ? 0f : 1f);
    }
}
