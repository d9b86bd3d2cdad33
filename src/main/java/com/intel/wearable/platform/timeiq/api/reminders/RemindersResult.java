/*
 * Wraps a collection of reminders; getResult returns the same collection the constructor received.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import java.util.Collection;

public class RemindersResult {

    private Collection<IReminder> m_result;

    public RemindersResult(Collection<IReminder> result) {
        m_result = result;
    }

    public Collection<IReminder> getResult() {
        return m_result;
    }
}
