/*
 * Three states of an insight item, saved by name in InsightStatusData.
 */
package com.intel.wearable.platform.timeiq.insights;

public enum InsightStatus {
    New,Read,Deleted
}
