/*
 * Four constants, Accept, Decline, Swipe, Click; ordinal() follows this order.
 */
package com.intel.wearable.tlc.tlc_logic.ask.notification.actions;

/**
 * What the user did on the notification of an ask he received (AskNotificationsBroadcastReceiver).
 */
public enum NotifyReminderAction {
    Accept, Decline, Swipe, Click
}
