package com.intel.wearable.platform.timeiq.routines.protocol;

/**
 * Classes which implement this has a day of the year, e.g.: 362, which is: 2015*1000 + 362 = 2015362
 */
public interface IDayComparable {
	
	/**
	 * 
	 * @return a number representing a day in the year.
	 * the value is: (year*1000)+dayOfTheYear
	 */
	Integer getYearDay();
	
	
	boolean isSameDay(IDayComparable other);
}
