/*
 * Where a transport type change came from: event or settings.
 */
package com.intel.wearable.platform.timeiq.events.audit;

public enum TransportTypeChangeSource {
    EVENT,
    SETTINGS
}
