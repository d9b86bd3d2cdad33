/*
 * Three constants, Retry, Swipe and Click, in that ordinal order.
 */
package com.intel.wearable.tlc.tlc_logic.ask.notification.actions;

/**
 * What the user did on the notification of an ask that failed to be sent (AskNotificationsBroadcastReceiver).
 */
public enum SendFailAction {
    Retry, Swipe, Click
}
