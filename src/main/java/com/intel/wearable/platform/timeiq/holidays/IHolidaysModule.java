package com.intel.wearable.platform.timeiq.holidays;

import com.intel.wearable.platform.timeiq.holidays.protocol.HolidayDate;

/**
 * Interface for dealing with holidays dates
 *
 */
public interface IHolidaysModule {

	//region Const
	/**
	 * the default amount of forward days that will be returned for a query
	 */
	public static final int DAYS_FORWARD_DEFAULT=100;
	//endregion
	
	/**
	 * Get the user holidays dates from today for DAYS_FORWARD_DEFAULT amount of days.
	 * @return the holidays dates, or empty array if no holidays in this period
	 */
	public HolidayDate[] getUserHolidays();
	
	/**
	 * Get the user holidays from today for X amount of days
	 * @param date_range amount of days from today to fetch holidays for
	 * @return the holidays dates, or empty array if no holidays in this period
	 */
	public HolidayDate[] getUserHolidays( int date_range );
}
