/*
 * Builds one CheckBox in code from its arguments: the text, the initial state and optional text
 * and box colours. Each missing colour falls back to the theme's line-and-text colour. Changes go
 * through notifyListener, with the fragment's tag as the screen id.
 */
package com.intel.wearable.tlc.flows.generalFlows;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;

/**
 * A check box on a flow screen. It starts in the state it is given and reports each later change
 * as CheckBoxClicked with a CheckboxChangedData.
 */
public class CheckboxFragment extends FlowFragment {

    /**
     * Carries the state after a change; true means checked.
     */
    public static class CheckboxChangedData implements FlowData {
        public final boolean checked;

        public CheckboxChangedData(boolean checked) {
            this.checked = checked;
        }
    }

    private static final String ARG_CHECKED = "CHECKED";
    private static final String ARG_TEXT = "TEXT";
    private static final String ARG_TEXT_COLOR = "TEXT_COLOR";
    private static final String ARG_BOX_COLOR = "BOX_COLOR";

    /**
     * putOptional leaves null colours out of the bundle, which is what later makes colorArg fall
     * back to its default.
     */
    public static CheckboxFragment newInstance(boolean checked, String text, Integer textColorRes, Integer boxColorRes, String tag) {
        CheckboxFragment fragment = new CheckboxFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CHECKED, checked);
        args.putString(ARG_TEXT, text);
        putOptional(args, ARG_TEXT_COLOR, textColorRes);
        putOptional(args, ARG_BOX_COLOR, boxColorRes);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(args.getString(ARG_TEXT));
        checkBox.setTextColor(colorArg(ARG_TEXT_COLOR, R.color.color_new_theme_line_and_text));
        // The tint recolours the box itself; CompoundButtonCompat applies it on older Android
        // versions too.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(colorArg(ARG_BOX_COLOR, R.color.color_new_theme_line_and_text)));
        // Set before the listener is attached, so the initial state is not reported. Done the
        // other way round, a start state of true would send a CheckBoxClicked.
        checkBox.setChecked(args.getBoolean(ARG_CHECKED));
        checkBox.setPadding(dp(8), dp(8), dp(16), dp(8));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every change of state, whether from a tap or from a later setChecked
                // call.
                notifyListener(FlowEventType.CheckBoxClicked, new CheckboxChangedData(isChecked));
            }
        });
        return checkBox;
    }
}
