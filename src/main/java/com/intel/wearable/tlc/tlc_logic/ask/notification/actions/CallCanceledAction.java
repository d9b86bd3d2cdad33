/*
 * Two constants, Swipe then Click; their order fixes ordinal() and values().
 */
package com.intel.wearable.tlc.tlc_logic.ask.notification.actions;

/**
 * What the user did on the notification of an ask that the asker canceled (AskNotificationsBroadcastReceiver).
 */
public enum CallCanceledAction {
    Swipe, Click
}
