/*
 * Holds one constant preference key string used for remote audit settings.
 */
package com.intel.wearable.platform.timeiq.common.logger.audit;

public class RemoteAuditLoggerPrefs
{
    public static final String REMOTE_AUDIT_ENABLE = "RemoteAuditPrefs.REMOTE_AUDIT_ENABLE";
}
