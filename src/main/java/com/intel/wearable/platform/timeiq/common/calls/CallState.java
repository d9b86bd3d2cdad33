/*
 * The states a CallData can carry; calculateSource maps them to classifications.
 */
package com.intel.wearable.platform.timeiq.common.calls;

public enum CallState
{
	INCOMING,
	OUTGOING,
	MISSED,
	FAILED,
	IDLE
}
