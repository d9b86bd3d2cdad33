/*
 * Enumerates the four resolver API calls: location, phone, typing search, details.
 */
package com.intel.wearable.platform.timeiq.resolver.dataobjects;

/**
 * resolver API type
 */
public enum ResolverApiType {

    RESOLVE_LOCATION,

    RESOLVE_PHONE,

    SEARCH_AS_YOU_TYPE,

    GET_DETAILS
}
