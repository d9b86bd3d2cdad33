/*
 * Resolves every coordinate and instant to fixed answers, ignoring the arguments.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.TimeZone;

public class TimeZoneResolverMock implements ITimeZoneResolver
{
	public TimeZoneResolverMock(){}

	@Override
	public String getTimeZone(double latitude, double longitude, long timestamp)
	{
		return "Asia/Jerusalem";
	}

	@Override
	public TimeZone getTimeZoneObj(double latitude, double longitude, long timestamp)
	{
		// The returned object is the JVM default zone, so it may differ from the ID that
		// getTimeZone returns.
		return TimeZone.getDefault();
	}
}
