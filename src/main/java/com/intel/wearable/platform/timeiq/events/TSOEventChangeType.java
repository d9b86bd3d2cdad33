/*
 * The kinds of change that notifyChange passes on to sync listeners.
 */
package com.intel.wearable.platform.timeiq.events;

public enum TSOEventChangeType {
    ADD, UPDATE, DELETE
}
