/*
 * Reasons an alert cannot be built; AlertBuildException uses each constant's name as its message.
 */
package com.intel.wearable.platform.timeiq.internalApi.ttlAlerts;

/**
 * Alert creation exception type
 *
 */
public enum AlertBuildExceptionType {
    AlertMustHaveALocation,
    AlertLocationMustHaveCoordinates,
    AlertArrivalTimeMustBeInTheFuture,
    AlertMustHaveAtLeastOneReminder
}
