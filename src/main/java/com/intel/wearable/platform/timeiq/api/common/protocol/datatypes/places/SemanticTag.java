/*
 * Labels a place as home, work or unknown; the constants carry no data.
 */
package com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places;

/**
 * Semantic place information type
 */
public enum SemanticTag {
    PLACE_SEMATIC_HOME,
    PLACE_SEMATIC_WORK,
    PLACE_SEMATIC_UNKOWN
}
