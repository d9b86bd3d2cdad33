/*
 * Four constants, Yes, No, Swipe, Click; ordinal() follows this order.
 */
package com.intel.wearable.tlc.tlc_logic.ask.notification.actions;

/**
 * What the user did on the notification that tells the asker how his ask ended (AskNotificationsBroadcastReceiver).
 */
public enum BeSendStatus {
    Yes, No, Swipe, Click
}
