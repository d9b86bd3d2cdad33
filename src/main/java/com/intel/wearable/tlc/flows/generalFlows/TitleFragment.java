/*
 * Builds one TextView for a title or a subtitle. The style sets the text size, the default colour
 * and the default top padding; the colour, icon and top margin can be overridden through the
 * arguments.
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
 * The title or subtitle line of a flow screen, with an optional icon on its left.
 */
public class TitleFragment extends FlowFragment {

    public enum TitleStyle {
        TITLE, SUBTITLE
    }

    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_COLOR = "COLOR";
    private static final String ARG_ICON = "ICON";
    private static final String ARG_STYLE = "STYLE";
    private static final String ARG_MARGIN_TOP = "MARGIN_TOP";

    /**
     * The style enum goes in with putSerializable and is compared by identity when read back.
     */
    public static TitleFragment newInstance(String title, Integer textColorRes, Integer iconRes, TitleStyle style, Integer marginTop, String tag) {
        TitleFragment fragment = new TitleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        putOptional(args, ARG_COLOR, textColorRes);
        putOptional(args, ARG_ICON, iconRes);
        args.putSerializable(ARG_STYLE, style);
        putOptional(args, ARG_MARGIN_TOP, marginTop);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Anything other than SUBTITLE, including a null style, is drawn as a title.
        boolean isTitle = args.getSerializable(ARG_STYLE) != TitleStyle.SUBTITLE;
        TextView view = new TextView(getContext());
        view.setText(args.getString(ARG_TITLE));
        view.setTextSize(isTitle ? 20 : 15);
        // For example, a subtitle with no colour argument gets size 15 and the dialog sub-title
        // colour.
        view.setTextColor(colorArg(ARG_COLOR, isTitle ? R.color.color_new_theme_line_and_text : R.color.color_new_theme_dialog_sub_title_and_button_negative));
        if (args.containsKey(ARG_ICON)) {
            view.setCompoundDrawablesWithIntrinsicBounds(args.getInt(ARG_ICON), 0, 0, 0);
            view.setCompoundDrawablePadding(dp(8));
        }
        // Top padding is the given margin in pixels, else dp(16) for a title or dp(4) for a
        // subtitle; a title at density 2.0 gets 32 px. The bottom padding is always dp(4).
        view.setPadding(dp(16), args.getInt(ARG_MARGIN_TOP, dp(isTitle ? 16 : 4)), dp(16), dp(4));
        return view;
    }
}
