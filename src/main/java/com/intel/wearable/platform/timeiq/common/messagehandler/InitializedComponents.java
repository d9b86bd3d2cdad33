/*
 * Names each component that can report its initialization as completed.
 */
package com.intel.wearable.platform.timeiq.common.messagehandler;

public enum  InitializedComponents {
    CALENDAR_EVENTS_MANAGER,
    EVENTS_ENGINE_MODULE,
    SDK_LOADER
}
