/*
 * Enumerates agency types; the sole constant is ALL.
 */
package com.intel.wearable.platform.timeiq.news;

public enum AgencyType {
    ALL;
}
