package com.intel.wearable.tlc.tlc_logic.common;

/**
 * config.LogFlags under the name the settings screen reads.
 */
public class LogFlags extends com.intel.wearable.tlc.tlc_logic.config.LogFlags {
}
