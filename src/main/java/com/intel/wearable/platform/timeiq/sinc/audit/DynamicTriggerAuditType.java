/*
 * Kinds of trigger audit entry that DynamicTriggerAudit records and stores by name.
 */
package com.intel.wearable.platform.timeiq.sinc.audit;

public enum DynamicTriggerAuditType {
    DYNAMIC_TRIGGER_UPDATE_TIME,
    DYNAMIC_TRIGGER_NEW_NO_TIME
}
