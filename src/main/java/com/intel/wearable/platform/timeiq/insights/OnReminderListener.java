/*
 * One no-argument callback that InsightsManager passes on to providers implementing it.
 */
package com.intel.wearable.platform.timeiq.insights;

public interface OnReminderListener {
    void onReminderEvent();
}
