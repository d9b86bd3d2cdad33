/*
 * Contract for a pending-reminders component whose only operation is start.
 */
package com.intel.wearable.platform.timeiq.reminders.pending;

public interface IPendingRemindersManager {

    void start();
}
