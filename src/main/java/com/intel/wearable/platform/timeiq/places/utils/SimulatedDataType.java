/*
 * Names each recorded stream, used to route refills to its iterator.
 */
package com.intel.wearable.platform.timeiq.places.utils;

public enum SimulatedDataType{ MOT, FUSE, WIFI, POLICY, CRASH, ACTIVITY, GEO_FENCE, TSO_VISIT_EVENT }
