/*
 * Audit constants: the version stamped on every record and a six-hour forwarding interval.
 */
package com.intel.wearable.platform.timeiq.common.audit;

import java.util.concurrent.TimeUnit;

public class AuditSettings {
    public static final String AUDIT_VERSION = "1.0";
    public static final long DEFAULT_SCHEDULED_TIME = TimeUnit.HOURS.toMillis(6);
}
