/*
 * SdkStarter implements this callback; it receives the action type and the id of the task shown.
 */
package com.intel.wearable.tlc.features.widget.data;

/**
 * Told when the widget's main button is pressed on the task it shows.
 */
public interface WidgetMainActionListener {

    void onMainAction(WidgetActionType actionType, String taskId);
}
