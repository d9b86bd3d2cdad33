/*
 * Enumerates six call categories, from Me to Sms, in declaration order.
 */
package com.intel.wearable.platform.timeiq.reminders.phoneBasedReminder.callReminder;

public enum CallType {
    Me, UserInitiated,MissedCall,FailedAttempt,AskRecentUsed,Sms
}
