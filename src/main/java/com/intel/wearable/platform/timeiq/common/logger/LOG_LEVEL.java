package com.intel.wearable.platform.timeiq.common.logger;

/**
 * possible logging levels for a message
 */
public enum LOG_LEVEL {
    /**
     * Declaration order is the severity order. TSOCompositeLogger compares ordinals, so reordering
     * changes what is filtered.
     */
    INFO,
    DEBUG,
    WARNING,
    MONITOR,
    ERROR,
}
