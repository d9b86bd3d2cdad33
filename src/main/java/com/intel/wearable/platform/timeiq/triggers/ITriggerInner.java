/*
 * The internal view of one trigger that the managers and storage work with.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;

public interface ITriggerInner {

    String getId();

    /**
     * Builds the public ITrigger form of this internal record.
     */
    ITrigger createTrigger();

    void setTag(String tag);

    String getTag();

    TriggerType getType();
    TriggerStatusInner getStatus();

    long getCreationTime();

    void setRegistered();

    Long getRegisterTime();

    void setTriggered();

    void setOverdue();

    Long getTriggeredTime();

    long getDueDate();

    void setEnded();

    Long getEndTime();

    Long getOverdueTime();

    String getListenerId();

    /**
     * True while the trigger can still fire.
     */
    boolean isActive();

}
