/*
 * Severity of an interest change: alert or routine update.
 */
package com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers;

public enum InterestChangeLevel {
    ALERT,
    UPDATE
}
