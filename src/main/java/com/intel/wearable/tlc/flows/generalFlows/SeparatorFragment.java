/*
 * Builds a frame holding a one-dp line in the separator colour, spaced by optional top and bottom
 * margins taken from the arguments.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.intel.wearable.tlc.R;

/**
 * A thin dividing line between the pieces of a flow screen.
 */
public class SeparatorFragment extends FlowFragment {

    public enum SeparatorStyle {
        REGULAR
    }

    private static final String ARG_MARGIN_TOP = "MARGIN_TOP";
    private static final String ARG_MARGIN_BOTTOM = "MARGIN_BOTTOM";

    /**
     * Null margins are left out of the bundle and so read back as 0.
     */
    public static SeparatorFragment newInstance(SeparatorStyle style, Integer marginTop, Integer marginBottom) {
        SeparatorFragment fragment = new SeparatorFragment();
        Bundle args = new Bundle();
        putOptional(args, ARG_MARGIN_TOP, marginTop);
        putOptional(args, ARG_MARGIN_BOTTOM, marginBottom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getContext());
        View line = new View(getContext());
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_new_theme_separator));
        // Full width and at least 1 px tall: at density 0.75, dp(1) truncates to 0, and Math.max
        // keeps the line visible.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
        // The margins, in pixels, are set on the line's layout params, so the frame grows by them
        // around the line.
        lp.topMargin = getArguments().getInt(ARG_MARGIN_TOP, 0);
        lp.bottomMargin = getArguments().getInt(ARG_MARGIN_BOTTOM, 0);
        frame.addView(line, lp);
        return frame;
    }
}
