/*
 * Selects day start or end; its name suffixes each stored day key.
 */
package com.intel.wearable.platform.timeiq.sinc.homebase;

public enum DayPart {
    START,END
}
