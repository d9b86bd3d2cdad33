/*
 * Builds a row of two borderless buttons in code, with their texts and the screen tag read from
 * the arguments that newInstance sets. Each click goes through FlowFragment.notifyListener with a
 * FlowEvent whose kind tells the two buttons apart.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * The negative and positive buttons of a flow screen, side by side at the end of its pieces. A
 * press reports ButtonClicked with a FlowEvent: START for the negative one, END for the positive.
 */
public class ButtonsFragment extends FlowFragment {

    public enum ButtonsPosition {
        FLOW_TOP
    }

    private static final String ARG_NEGATIVE = "NEGATIVE";
    private static final String ARG_POSITIVE = "POSITIVE";

    /**
     * The texts and tag go into the arguments bundle, which Android keeps when it recreates the
     * fragment, so onCreateView reads them from there rather than from fields.
     */
    public static ButtonsFragment newInstance(String negativeText, String positiveText, String tag, ButtonsPosition position) {
        ButtonsFragment fragment = new ButtonsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NEGATIVE, negativeText);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity packs both buttons to the trailing side. The negative button is added first,
        // so it sits before the positive one.
        row.setGravity(Gravity.END);
        row.setPadding(dp(8), dp(8), dp(8), dp(8));
        row.addView(button(R.id.flow_button_negative, ARG_NEGATIVE, FlowEvent.FlowEventKind.START));
        row.addView(button(R.id.flow_button_positive, ARG_POSITIVE, FlowEvent.FlowEventKind.END));
        return row;
    }

    private Button button(int id, String textKey, final FlowEvent.FlowEventKind kind) {
        // The three-argument constructor applies the platform's borderless style attribute, giving
        // flat text buttons.
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        button.setText(getArguments().getString(textKey));
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.color_new_theme_strong_background));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kind is captured as final, so each button always reports the kind it was built
                // with.
                notifyListener(FlowEventType.ButtonClicked, new FlowEvent(kind));
            }
        });
        return button;
    }
}
