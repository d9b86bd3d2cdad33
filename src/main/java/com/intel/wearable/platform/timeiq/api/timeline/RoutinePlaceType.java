/*
 * Place kind of a routine task: a general place or work.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

public enum RoutinePlaceType {
    PLACE, WORK
}
