/*
 * Builds radio buttons for a set of transport types inside the caller's RadioGroup and maps each
 * checked button back to its TransportType.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fills a radio group with one button per offered transport type, checks the initial one and tells
 * the listener each new choice.
 */
public class MotRadioGroupHelper {

    public interface OnSelectionListener {
        void onSelected(TransportType transportType);
    }

    public MotRadioGroupHelper(Activity activity, RadioGroup radioGroup, TransportType initial,
                               Set<TransportType> toShowOptions, final OnSelectionListener listener) {
        // Copies the set into a list so that every button has a fixed index; the button order is
        // the set's iteration order.
        final List<TransportType> options = new ArrayList<>(toShowOptions);
        // Clears any earlier buttons so that the ids below stay unique within the group.
        radioGroup.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(activity);
            // Ids start at 1 so that no button can share the -1 that RadioGroup uses for no
            // selection; button id minus 1 is the index in options.
            button.setId(i + 1);
            button.setText(options.get(i).name());
            radioGroup.addView(button);
            if (options.get(i) == initial) {
                // The initial button is checked before the listener is attached, so the initial
                // choice is not reported to the listener.
                button.setChecked(true);
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores ids outside 1..size, which includes the -1 sent when the check is
                // cleared.
                if (checkedId > 0 && checkedId <= options.size()) {
                    listener.onSelected(options.get(checkedId - 1));
                }
            }
        });
    }
}
