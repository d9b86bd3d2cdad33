/*
 * Five send-time levels, declared in order from LEVEL1 to LEVEL5.
 */
package com.intel.wearable.platform.timeiq.common.audit;

public enum AuditSendTimeLevel {

    SEND_TIME_LEVEL1,
    SEND_TIME_LEVEL2,
    SEND_TIME_LEVEL3,
    SEND_TIME_LEVEL4,
    SEND_TIME_LEVEL5;
}
