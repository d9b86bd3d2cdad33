/*
 * Callback interface that is handed an IReminder through onNewMissedCall.
 */
package com.intel.wearable.platform.timeiq.api.calls;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;

public interface IMissedCallsListener {

    void onNewMissedCall(IReminder reminder);
}
