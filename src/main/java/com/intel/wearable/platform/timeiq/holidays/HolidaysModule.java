package com.intel.wearable.platform.timeiq.holidays;

import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.holidays.protocol.HolidayDate;
import com.intel.wearable.platform.timeiq.holidays.protocol.HolidaysRequest;
import com.intel.wearable.platform.timeiq.holidays.protocol.HolidaysResponse;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Caches the server holiday list and answers range queries from it, using yyyyddd day keys.
 */
public class HolidaysModule implements IHolidaysModule{

	//region Consts
	private static final HolidayDate[] EMPTY_HOLIDAYS_ARRAY=new HolidayDate[0];
	//endregion
	
	//region Private Members
	private final ITSOLogger logger;
	private final IHttpProvider httpProvider;
	private final ITSOTimeUtil timeUtil;
	private final String userId;
	private HolidayDate[] cache=null;
	private int maxCahcedDayYear=-1;
	private int minCahcedDayYear=-1;
	//endregion
	
	
	/*
	 * Default Constructor for framework use
	 */
	private HolidaysModule( ) {
		// Resolves every dependency from the shared ClassFactory.
		this(ClassFactory.getInstance());
	}
	
	private HolidaysModule( ClassFactory cf ) {
		this(cf.resolve(ITSOLogger.class),
				cf.resolve(IHttpProvider.class),
				cf.resolve(ITSOTimeUtil.class),
				cf.resolve(IAuthorizationManager.class));
	}
	

	//region Ctor
	/** 
	 * Constructor
	 * @param logger can't be null
	 * @param httpProvider can't be null
	 * @param timeUtil can't be null
	 * @param authorizationManager can't be null
	 */
	public HolidaysModule( ITSOLogger logger,
            IHttpProvider httpProvider,
            ITSOTimeUtil timeUtil,
            IAuthorizationManager authorizationManager ) {
		// The user id is read once here, so a later change of user is not picked up.
		this(logger,httpProvider,timeUtil,authorizationManager.getUserInfo().getIdentifier());
	}
	
	public HolidaysModule( ITSOLogger logger,
			               IHttpProvider httpProvider,
			               ITSOTimeUtil timeUtil,
			               String userId ) {
		this.logger=logger;
		this.httpProvider=httpProvider;
		this.timeUtil=timeUtil;
		this.userId=userId;
	}
	//endregion
	
	//region IHolidaysModule implementation
	@Override
	public HolidayDate[] getUserHolidays() {
		// Default range of 100 days forward.
		return getUserHolidays(100);
	}

	
	@Override
	public HolidayDate[] getUserHolidays( int date_range ) {
		long nowEpoch=timeUtil.getCurrentTimeMillis();
		Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis( nowEpoch );
        // Key is year*1000 + day of year, e.g. 2024 day 45 gives 2024045. It orders correctly
        // across year ends because the year part dominates. Calendar uses the default time zone.
        int fromDayYear=calendar.get(Calendar.YEAR)*1000+
        		        calendar.get(Calendar.DAY_OF_YEAR);
        // Adding days can roll into the next year, e.g. 2023 day 300 plus 100 days gives 2024035.
        calendar.add( Calendar.DAY_OF_YEAR, date_range );
        int toDayYear=calendar.get(Calendar.YEAR)*1000+
		        	  calendar.get(Calendar.DAY_OF_YEAR);
        return getUserHolidaysForMaxDayYear( fromDayYear,toDayYear );
	}
	//endregion
	
	//region Private Methods
	/**
	 * Get the user holidays, this method will eventually fetch them if needed.
	 * @param fromDayYear the min date (yyyyddd format)
	 * @param toDayYear the max date (yyyyddd format)
	 * @return the holiday dates array
	 */
	private synchronized HolidayDate[] getUserHolidaysForMaxDayYear( int fromDayYear,int toDayYear ) {
		// Refetches when nothing is cached or when the cached bounds do not cover the request.
		// Synchronized so that fetching and reading the cache do not interleave.
		if ( (cache==null) ||
			 (maxCahcedDayYear<toDayYear) ||
			 (minCahcedDayYear>fromDayYear) ) {
			updateCache(toDayYear);
		}
		return cacheSubset( fromDayYear,toDayYear );
	}
	
	/**
	 * Creates a subset array from the cached holidays array
	 * @param fromDayYear the min date of the subset
	 * @param toDayYear the max date of the subset
	 * @return the holiday dates array that is the subset of 'cache' between min and max date
	 */
	private HolidayDate[] cacheSubset( int fromDayYear,int toDayYear) {
		if ( (cache==null) ||
		     (cache.length==0) ){
			return EMPTY_HOLIDAYS_ARRAY;
		}
		// Expects the cache sorted oldest first. 'low' is the first date on or after the start and
		// 'high' is the last date on or before the end.
		Integer low=null;
		Integer high=null;
		int i=0;
		for( HolidayDate holidayDate : cache ) {
			long epoch=holidayDate.getTimestamp();
			Calendar calendar=Calendar.getInstance();
	        calendar.setTimeInMillis( epoch );
	        int dayYear=calendar.get(Calendar.YEAR)*1000+
			            calendar.get(Calendar.DAY_OF_YEAR);
			if ( (low==null) &&
				 (dayYear>=fromDayYear) ) {
				low=i;
			}
			if ( dayYear<=toDayYear ) {
				high=i;
			}
			++i;
		}
		// An empty result happens when no date falls in range or when the range lies between two
		// holidays.
		if ( (low==null) || (high==null) || (high<low) ) {
			return EMPTY_HOLIDAYS_ARRAY;
		}
		// 'high' is the last index in range, the copy end is exclusive
		return Arrays.copyOfRange(cache,low,high+1);
	}
	
	/**
	 * Update the internal cache, request the cloud with the user.
	 * @param maxDayYear the max value of range
	 */
	private void updateCache( int maxDayYear ) {
		// Only a later end date causes a new request.
		if ( (cache==null) ||
			 (maxCahcedDayYear<maxDayYear) ) {
			HolidaysRequest request = new HolidaysRequest( userId,maxDayYear );
			ResultData resultData = httpProvider.sendAndReceive(request, HolidaysResponse.class, HttpProviderSettings.m_TSOHolidaysURL);
			// On failure the previous cache is kept. If it is still null, callers get an empty
			// array and the next call requests again.
			if ( resultData.isSuccess() ) {
				cache = ((HolidaysResponse) resultData.getData()).getHolidayDates();
			}
		}
	}
	//endregion
}
