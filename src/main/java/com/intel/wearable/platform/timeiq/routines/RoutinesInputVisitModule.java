/*
 * Serves a user's past visits to a place, fetched from the backend through the HTTP provider and
 * kept in an in-memory map keyed by PlaceID. The range query first checks whether the cached entry
 * covers the requested days. When it does not, it fetches the place's full visit list again. It
 * then filters the cached visits by day range and optional day of week into a new response. Days
 * are compared as year*1000+dayOfYear integers from getYearDay, so ordering holds across year
 * boundaries, and each fetch replaces the place's entry with one covering from 0 up to the current
 * day.
 */
package com.intel.wearable.platform.timeiq.routines;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.core.auth.IAuthorizationManager;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisit;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisitsRequest;
import com.intel.wearable.platform.timeiq.routines.protocol.RoutinesInputVisitsResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutinesInputVisitModule implements IRoutinesInputVisitModule {

	/**
	 * Lookback for the single-place overload, passed as a negative day offset to
	 * timeUtil.getDayStartTimeInMillis.
	 */
	private static final int DEFAULT_LOOKBACK_DAYS = 100;
	/**
	 * Shared failure result returned whenever the backend fetch fails; its data is null.
	 */
	private static final ResultData<RoutinesInputVisitsResponse> ERROR_RESULT = new ResultData<RoutinesInputVisitsResponse>(ResultCode.GENERAL_ERROR, null);
	
	private final IHttpProvider httpProvider;
	/**
	 * Per-place cache entry, written only by getAndUpdateCache, which overwrites any previous
	 * entry for that place.
	 */
	private final Map<PlaceID, RoutinesInputVisitsCacheWrapper> cache;
	private final ITSOTimeUtil timeUtil;
	/**
	 * Identifier sent in every backend request, fixed at construction.
	 */
	private final String userId;

	/**
	 * Resolves all three collaborators from the ClassFactory singleton.
	 */
	private RoutinesInputVisitModule() {
		this(ClassFactory.getInstance());
	}

	private RoutinesInputVisitModule(ClassFactory classFactory) {
		this(classFactory.resolve(IAuthorizationManager.class), classFactory.resolve(IHttpProvider.class),classFactory.resolve(ITSOTimeUtil.class));
	}
	
	/**
	 * initialize the module:
	 * 1. memory cache
	 * 2. http provider for backend calls
	 * @param authorizationManager - for user identifier
	 * @param httpProvider - for backend calls
	 * @param timeUtil - for day number calculations
	 */
	public RoutinesInputVisitModule(IAuthorizationManager authorizationManager, IHttpProvider httpProvider, ITSOTimeUtil timeUtil) {
		// The user identifier is read once here and kept for every later request.
		this(authorizationManager.getUserInfo().getIdentifier(), httpProvider, timeUtil);
	}

	/**
	 * initialize the module:
	 * 1. memory cache
	 * 2. http provider for backend calls
	 * @param userId - the user identifier
	 * @param httpProvider - for backend calls
	 * @param timeUtil - for day number calculations
	 */
	public RoutinesInputVisitModule(String userId, IHttpProvider httpProvider, ITSOTimeUtil timeUtil) {
		this.userId = userId;
		this.httpProvider = httpProvider;
		this.timeUtil = timeUtil;
		cache = new HashMap<PlaceID, RoutinesInputVisitModule.RoutinesInputVisitsCacheWrapper>();
	}
	
	/**
	 * getting RoutinesInputVisitsResponse including visits in the default range (DEFAULT_LOOKBACK_DAYS days) 
	 * from memory cache, or get it from backend if needed 
	 * @param placeId
	 * @return ResultData containing the RoutinesInputVisitsResponse
	 */
	@Override
	public ResultData<RoutinesInputVisitsResponse> getRoutinesInputVisits(String userId, PlaceID placeId) {
		
		// Spans from the start of the day 100 days back to now, so toYearDay is today; a cache
		// entry fetched today covers that, so repeated calls on the same day are served from the
		// cache.
		long fromTimestamp = timeUtil.getDayStartTimeInMillis(-DEFAULT_LOOKBACK_DAYS);
		long toTimestamp = timeUtil.getCurrentTimeMillis();
		return getRoutinesInputVisits(userId, placeId, fromTimestamp, toTimestamp, null);
	}

	
	/**
	 * getting RoutinesInputVisitsResponse including visits in the given range 
	 * from memory cache, or get it from backend if needed 
	 * @param placeId
	 * @param fromTimeMillis
	 * @param toTimeMillis
	 * @return ResultData containing the RoutinesInputVisitsResponse
	 */
	@Override
	public ResultData<RoutinesInputVisitsResponse> getRoutinesInputVisits(String userId, PlaceID placeId, Long fromTimeMillis, Long toTimeMillis, Integer dayOfWeek) {
		ResultData<RoutinesInputVisitsResponse> result;
		// A null bound yields a null year-day, which drops that side of the range from both the
		// cache check and the filter.
		Integer fromYearDay = getYearDay(fromTimeMillis);
		Integer toYearDay = getYearDay(toTimeMillis);
		RoutinesInputVisitsCacheWrapper cacheWrapper = cache.get(placeId);
		// Refetch when the place has no entry or its covered span misses either end; since entries
		// cover from 0 up to their fetch day, only a toYearDay later than the fetch day triggers
		// it, e.g. an entry fetched yesterday when today is requested.
		if(cacheWrapper == null || (fromYearDay != null && cacheWrapper.fromYearDay > fromYearDay) || (toYearDay != null && cacheWrapper.toYearDay < toYearDay)) {
			
			//*****************************************************************
			// RoutinesInputVisitsResponse not in cache, fetch from backend
			//*****************************************************************
			
			ResultData<RoutinesInputVisitsCacheWrapper> updatedCacheVal = getAndUpdateCache(placeId);
			// A failed fetch returns ERROR_RESULT and leaves any old entry in place; on success
			// the fresh entry is filtered with the same bounds.
			result = updatedCacheVal.isSuccess() ? 
					 filterCacheWrapper(placeId, updatedCacheVal == null ? null : updatedCacheVal.getData(), fromYearDay, toYearDay, dayOfWeek) : ERROR_RESULT;
		} else {
			
			//*****************************************************************
			// RoutinesInputVisitsResponse in cache
			//*****************************************************************
			
			result = filterCacheWrapper(placeId, cacheWrapper, fromYearDay, toYearDay, dayOfWeek);
		}
		
		return result;
	}

	/**
	 * Always reports success; the response carries the cached timezone and the matching visits in
	 * cache order, or a null array when none match or the cache holds none.
	 */
	private ResultData<RoutinesInputVisitsResponse> filterCacheWrapper(PlaceID placeId, RoutinesInputVisitsCacheWrapper cacheWrapper, Integer fromYearDay, Integer toYearDay, Integer dayOfWeek) {
		List<RoutinesInputVisit> filteredList = null;
		if(cacheWrapper.rivs != null) {
			for(RoutinesInputVisit riv : cacheWrapper.rivs) {
				if(accept(riv, fromYearDay, toYearDay, dayOfWeek)) {
					if(filteredList == null) {
						filteredList = new ArrayList<RoutinesInputVisit>();
					}
					filteredList.add(riv);
				}
			}
		}
		RoutinesInputVisitsResponse routinesInputVisitsResponse = new RoutinesInputVisitsResponse(placeId, cacheWrapper.timezone, 
				filteredList != null && !filteredList.isEmpty() ? filteredList.toArray(new RoutinesInputVisit[filteredList.size()]) : null);
		return new ResultData<RoutinesInputVisitsResponse>(ResultCode.SUCCESS, routinesInputVisitsResponse);
	}
	
	/**
	 * Keeps a visit whose start day lies within the inclusive year-day bounds and, when dayOfWeek
	 * is given, whose start falls on that weekday per timeUtil; a null visit or a null start is
	 * rejected.
	 */
	private boolean accept(RoutinesInputVisit rivs, Integer fromYearDay, Integer toYearDay, Integer dayOfWeek) {
		boolean result = false;
		boolean notNull = (rivs != null);
		if(notNull) {
			Long epochStart = rivs.getEpochStart();
			Integer riveYearDay = getYearDay(epochStart);
			notNull = (riveYearDay != null);
			if(notNull) {
				if(!((fromYearDay != null && fromYearDay > riveYearDay) || (toYearDay != null && toYearDay < riveYearDay))) {
					if(dayOfWeek != null) {
						result = timeUtil.getDayOfWeek(epochStart) == dayOfWeek;		
					} else {
						result = true;
					}
				}
			} else {
				result = notNull;
			}
		} else {
			result = notNull;
		}
		return result;
	}
	
	/**
	 * Synchronized so that concurrent misses run their fetch and put one at a time; the request is
	 * built with only the stored userId and the place set.
	 */
	private synchronized ResultData<RoutinesInputVisitsCacheWrapper> getAndUpdateCache(PlaceID placeId) {
		RoutinesInputVisitsCacheWrapper cacheValue = null;
		ResultCode resultCode = ResultCode.GENERAL_ERROR;
		RoutinesInputVisitsRequest routinesInputVisitsRequest = new RoutinesInputVisitsRequest(userId, null, null, placeId, null);
		ResultData<RoutinesInputVisitsResponse> routinesInputVisitsResult = 
				httpProvider.sendAndReceive(routinesInputVisitsRequest, RoutinesInputVisitsResponse.class, HttpProviderSettings.m_TSORoutinesInputVisitsURL);
		if(routinesInputVisitsResult.isSuccess()) {
			RoutinesInputVisitsResponse routinesInputVisitsResponse = routinesInputVisitsResult.getData();
			// The entry's upper bound is today's year-day at fetch time, not the day of the latest
			// visit in the response.
			int fromYearDay = getYearDay(timeUtil.getDayStartTimeInMillis(0));		
			// A lower bound of 0 lies below every year-day, so the entry counts as covering all
			// earlier days.
			cacheValue = new RoutinesInputVisitsCacheWrapper(routinesInputVisitsResponse.getTimezone(), 0, fromYearDay, routinesInputVisitsResponse.getRivs());
			cache.put(placeId, cacheValue);
			resultCode = ResultCode.SUCCESS;
		}		
		return new ResultData<RoutinesInputVisitsCacheWrapper>(resultCode, cacheValue);
	}
	
	/**
	 * Encodes a timestamp as year*1000+dayOfYear in the default Calendar time zone, so day 45 of
	 * year Y becomes Y*1000+45 and any day of a later year compares higher; null in gives null
	 * out.
	 */
	private Integer getYearDay(Long time) {
		Integer result = null;
		if(time != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			result = (1000 * cal.get(Calendar.YEAR)) + cal.get(Calendar.DAY_OF_YEAR);
		}
		return result;
	}
	
	/**
	 * Cached data for one place: the year-day bounds it counts as covering, plus the raw visits
	 * and timezone from the backend.
	 */
	private static class RoutinesInputVisitsCacheWrapper {
		private final int fromYearDay;
		private final int toYearDay;
		private final RoutinesInputVisit[] rivs;
		private final String timezone;
		private RoutinesInputVisitsCacheWrapper(String timezone, int fromYearDay, int toYearDay, RoutinesInputVisit[] rivs) {
			this.fromYearDay = fromYearDay;
			this.toYearDay = toYearDay;
			this.rivs = rivs;
			this.timezone = timezone;
		}
	}
}
