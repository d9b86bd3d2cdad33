/*
 * Starts and stops auditing against a triggers manager.
 */
package com.intel.wearable.platform.timeiq.triggers;

public interface ITriggerLifeCycleAuditManager {

    void startAudit(ITriggersManagerInner triggersManager);

    void stopAudit();
}
