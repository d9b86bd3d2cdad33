/*
 * Base class for the pieces of a flow screen. Subclasses build their views in code and keep their
 * settings in the arguments bundle, reading them back with the helpers here. notifyListener
 * forwards user actions to the hosting activity. putOptional and colorArg together implement
 * optional colour arguments, and dp converts sizes.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intel.wearable.tlc.R;

import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * A piece of a flow screen. It reports what the user does to its activity, when that is a
 * FlowListener, with the tag it was made with as the screen id.
 */
public abstract class FlowFragment extends Fragment {

    /**
     * Key of the screen id. Subclasses that take a tag store it under this key; the others leave
     * it absent, so their screen id reads back as null.
     */
    protected static final String ARG_TAG = "FLOW_FRAGMENT_TAG";

    protected void notifyListener(FlowEventType event, FlowData data) {
        // An event is dropped when the activity does not implement FlowListener, or when the
        // fragment is detached, since getActivity() is then null and instanceof of null is false.
        if (getActivity() instanceof FlowListener) {
            ((FlowListener) getActivity()).onFlowEvent(event, getArguments().getString(ARG_TAG), data);
        }
    }

    /** Puts an optional int in the arguments; a null one is left out. */
    protected static void putOptional(Bundle args, String key, Integer value) {
        if (value != null) {
            args.putInt(key, value);
        }
    }

    /** The colour of an optional colour resource argument, or the given default. */
    protected int colorArg(String key, int defaultColorRes) {
        // getInt returns the stored resource id, or the default id when putOptional left the key
        // out. For example, with no ARG_TEXT_COLOR, CheckboxFragment gets
        // color_new_theme_line_and_text.
        return ContextCompat.getColor(getContext(), getArguments().getInt(key, defaultColorRes));
    }

    /** Adds a select row to a flow screen's list: clickable, labelled with the text. */
    protected void addRow(LinearLayout list, ViewGroup row, CharSequence text) {
        // The row is only made clickable; handling its clicks is left to the caller.
        row.setClickable(true);
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(16);
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.color_new_theme_line_and_text));
        label.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.addView(label);
        list.addView(row);
    }

    protected int dp(int value) {
        // Converts density-independent pixels to pixels and truncates. For example, dp(8) at
        // density 2.0 gives 16, and dp(1) at density 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
