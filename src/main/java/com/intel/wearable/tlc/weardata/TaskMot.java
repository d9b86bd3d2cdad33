/*
 * Five task values, from WALKING through UNKNOWN.
 */
package com.intel.wearable.tlc.weardata;

public enum TaskMot {

	WALKING, DRIVING, NEAR_BY, PUBLIC_TRANSPORT, UNKNOWN
}
