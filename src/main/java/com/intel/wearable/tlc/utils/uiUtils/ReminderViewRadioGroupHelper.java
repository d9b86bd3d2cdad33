/*
 * Builds one radio button per LoginCallback value in the caller's RadioGroup and maps each checked
 * button back to that value.
 */
package com.intel.wearable.tlc.utils.uiUtils;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.common.LoginCallback;

/**
 * Fills a radio group with the list and tile reminder views, checks the initial one and tells the
 * listener each new choice.
 */
public class ReminderViewRadioGroupHelper {

    public interface OnSelectionListener {
        void onSelected(LoginCallback reminderView);
    }

    public ReminderViewRadioGroupHelper(Activity activity, RadioGroup radioGroup, LoginCallback initial,
                                        final OnSelectionListener listener) {
        // The buttons follow the enum's declaration order, and a button's id minus 1 is its index
        // in views.
        final LoginCallback[] views = LoginCallback.values();
        radioGroup.removeAllViews();
        for (int i = 0; i < views.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(i + 1);
            // TILE_VIEW gets the tile label; every other value gets the list label.
            button.setText(views[i] == LoginCallback.TILE_VIEW ?
                    R.string.settings_default_reminder_view_tile_view :
                    R.string.settings_default_reminder_view_list_view);
            radioGroup.addView(button);
            if (views[i] == initial) {
                // The initial value is checked before the listener is attached, so it is not
                // reported to the listener as a selection.
                button.setChecked(true);
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids outside 1..length, such as the -1 sent when the check is cleared, do not
                // reach the listener.
                if (checkedId > 0 && checkedId <= views.length) {
                    listener.onSelected(views[checkedId - 1]);
                }
            }
        });
    }
}
