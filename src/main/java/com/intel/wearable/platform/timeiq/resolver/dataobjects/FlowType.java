/*
 * Enumerates flow kinds; five are current and the last four are marked deprecated.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

public enum FlowType {

    LOCATION,
    MEETING,
    PHONE,
    SEARCH_AS_YOU_TYPE,
    DETAILS,


    @Deprecated
    RESOLVE_LOCATION,
    @Deprecated
    CALENDAR,
    @Deprecated
    MDMD,
    @Deprecated
    UNKNOWN

}
