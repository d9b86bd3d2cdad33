/*
 * Severity levels set on Logger.level; the connector builder defaults to NONE.
 */
package com.intel.wearable.platform.core;

/**
 * Logger severity
 *
 */

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR, WTF,
    NONE
}
