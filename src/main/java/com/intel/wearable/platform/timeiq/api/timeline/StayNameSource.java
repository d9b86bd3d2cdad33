/*
 * Where a stay's name comes from: the place, a task, or semantics.
 */
package com.intel.wearable.platform.timeiq.api.timeline;

public enum StayNameSource {
    PLACE, TASK, SEMANTIC
}
