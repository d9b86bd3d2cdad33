/*
 * getActionType in SdkStarter picks one of these per task, and onMainAction then acts on the task
 * according to it.
 */
package com.intel.wearable.tlc.features.widget.data;

/**
 * The widget's main (top) button: what it does with the task it shows.
 */
public enum WidgetActionType {
    DO_REMINDER_DONE,
    CALL_REMINDER_CALL,
    EVENT_ADD_LOCATION,
    EVENT_WALK_NOW,
    EVENT_GO_CAR_NOW,
    EVENT_GO_PUBLIC_TRANSPORT_NOW,
    ROUTINE_GO_WALK_NOW,
    ROUTINE_GO_CAR_NOW,
    ROUTINE_GO_PUBLIC_TRANSPORT_NOW
}
