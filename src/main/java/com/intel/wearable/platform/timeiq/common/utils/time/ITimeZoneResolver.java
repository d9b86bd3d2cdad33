/*
 * Maps a coordinate and an instant to a time zone, either as an ID string or as a TimeZone object.
 */
package com.intel.wearable.platform.timeiq.common.utils.time;

import java.util.TimeZone;

public interface ITimeZoneResolver
{
	public String  getTimeZone(double latitude, double longitude, long timestamp);

	public TimeZone getTimeZoneObj(double latitude, double longitude, long timestamp);
}
