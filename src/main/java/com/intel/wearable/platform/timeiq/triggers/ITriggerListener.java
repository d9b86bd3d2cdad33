/*
 * Receives the public form of a listener's triggers when they fire or become overdue.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Collection;

public interface ITriggerListener {
    void onTrigger(Collection<ITrigger> triggers);

    void onTriggerOverdue(Collection<ITrigger> triggers);
}
