package com.intel.wearable.platform.timeiq.common.utils.time;

/**
 * Selects one of the fixed patterns in PlacesTimeFormatUtil; FULL is the fallback.
 */
public enum DateFormatType
{
	//include date
	DATE,
	//includes time hh:mm:ss
	TIME,
	//includes date and time hh:mm:ss
	FULL,
	//date and time dd/MM/yy HH:mm:ss
	TRIMMED,
	//time hh:mm
	TIME_SHORT,
	//date yyyy-MM-dd HH:mm
	DATE_SHORT
}
