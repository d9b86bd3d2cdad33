/*
 * Two constants, Swipe then Click, in this ordinal order.
 */
package com.intel.wearable.tlc.tlc_logic.ask.notification.actions;

/**
 * What the user did on the notification of an ask that is open (AskNotificationsBroadcastReceiver).
 */
public enum BeOpenAction {
    Swipe, Click
}
