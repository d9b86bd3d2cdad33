/*
 * Builds one TextView in code from its arguments. Colour, margins and icon are optional, and each
 * falls back to a default when putOptional left it out. This piece never reports anything to the
 * flow listener.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intel.wearable.tlc.R;

/**
 * A line of information on a flow screen, with an optional icon on its left.
 */
public class InfoMessageFragment extends FlowFragment {

    private static final String ARG_MESSAGE = "MESSAGE";
    private static final String ARG_COLOR = "COLOR";
    private static final String ARG_MARGIN_TOP = "MARGIN_TOP";
    private static final String ARG_MARGIN_BOTTOM = "MARGIN_BOTTOM";
    private static final String ARG_ICON = "ICON";

    /**
     * There is no tag argument, so this piece has no screen id.
     */
    public static InfoMessageFragment newInstance(String message, Integer textColorRes, Integer marginTop, Integer marginBottom, Integer iconRes) {
        InfoMessageFragment fragment = new InfoMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        putOptional(args, ARG_COLOR, textColorRes);
        putOptional(args, ARG_MARGIN_TOP, marginTop);
        putOptional(args, ARG_MARGIN_BOTTOM, marginBottom);
        putOptional(args, ARG_ICON, iconRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        TextView view = new TextView(getContext());
        view.setText(args.getString(ARG_MESSAGE));
        view.setTextSize(14);
        view.setTextColor(colorArg(ARG_COLOR, R.color.color_new_theme_dialog_sub_title_and_button_negative));
        // containsKey tells an icon that was given apart from one left out. The icon goes in the
        // left slot; the zeros mean no drawable in the other slots.
        if (args.containsKey(ARG_ICON)) {
            view.setCompoundDrawablesWithIntrinsicBounds(args.getInt(ARG_ICON), 0, 0, 0);
            view.setCompoundDrawablePadding(dp(8));
        }
        // The margins are applied as top and bottom padding. Given values are used as they are, in
        // pixels, while the default is dp(8), for example 16 px at density 2.0.
        view.setPadding(dp(16), args.getInt(ARG_MARGIN_TOP, dp(8)), dp(16), args.getInt(ARG_MARGIN_BOTTOM, dp(8)));
        return view;
    }
}
