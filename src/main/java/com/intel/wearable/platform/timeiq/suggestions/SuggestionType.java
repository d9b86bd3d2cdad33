/*
 * Enumerates suggestion kinds; STOP_AT_HOME is the sole constant.
 */
package com.intel.wearable.platform.timeiq.suggestions;

public enum SuggestionType {
    STOP_AT_HOME;
}
