/*
 * Keeps weather results in a DAO-backed store, keyed by coordinate and by type: CURRENT for
 * current weather and NEXT for forecasts. Each entry carries an expiry. A current entry lasts two
 * hours from when it was added. A forecast entry lasts until the end of the day according to the
 * time utility. Each lookup first deletes entries that are already past their expiry. It then
 * scans every stored entry and returns the first unexpired one of the requested type that lies
 * within DISTANCE_LIMIT meters of the requested coordinate. Storage failures are logged and
 * swallowed, so callers see a cache miss or a lost write rather than an exception.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.geo.TSOCoordinateUtils;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dblayer.interfaces.IGenericDaoImpl;
import com.intel.wearable.platform.timeiq.dbobjects.DBResponse;
import com.intel.wearable.platform.timeiq.dbobjects.QueryResult;
import com.intel.wearable.platform.timeiq.exception.TSODBException;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherCache;
import com.intel.wearable.platform.timeiq.places.modules.persistence.syncdb.daoimpls.DaoFactory;
import com.intel.wearable.platform.timeiq.protocol.response.RetCode;
import com.intel.wearable.platform.timeiq.weather.model.DBWeather;
import com.intel.wearable.platform.timeiq.weather.model.DBWeatherType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WeatherCache implements IWeatherCache{

	private final String TAG = "TAG_WeatherCache";
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 milliseconds. It is added to the current time to set the
	 * expiry of a current-weather entry.
	 */
	public static final long TWO_HOURS = 2*60*60*1000;
	/**
	 * The maximum haversine distance, in meters, between the requested coordinate and a cached
	 * coordinate for the entry to count as a hit.
	 */
	public static final int DISTANCE_LIMIT = 1000;
	
	private ITSOLogger  logger;
	private ITSOTimeUtil timeUtil;
	
	public WeatherCache(ITSOLogger tsoLogger , ITSOTimeUtil timeUtil){
		this.logger = tsoLogger;
		this.timeUtil = timeUtil;
	}
	
	public WeatherCache(){
		this(ClassFactory.getInstance());
	}
	
	public WeatherCache(ClassFactory classFactory) {
		this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(ITSOTimeUtil.class));
	}
	
	/**
	 * Passing a null user id asks the DAO for every stored entry. Any exception yields an empty
	 * list, which the lookup treats as a miss.
	 */
	public List<DBWeather> getAll (){
		List<DBWeather> allCachedWeather;
		try {
			allCachedWeather = getDao().getAllObjectsByUserId(null);
		} catch (Exception e){
			logger.e(TAG, "Failed to get all cached weather", e);
			allCachedWeather = new ArrayList<>();
		}		
		return allCachedWeather;
	}
	
	/**
	 * Removes expired entries first and then reads the store again for the scan. The result is the
	 * first match in DAO order, not the nearest one. For example, with two CURRENT entries 800 m
	 * and 200 m away, the one listed first wins. An entry 1200 m away is always skipped.
	 */
	private DBWeather getDbWeatherFromCache(TSOCoordinate fromCoordinate, DBWeatherType fromType){	
		cleanExpired();
		for (DBWeather dbWeather : getAll()){
			if (dbWeather.getDbWeatherType()!=fromType){
				//filter first according to type (current or forcast)
				continue;
			}
			
			// The check uses strict less-than, while cleanExpired removes an entry only when now
			// is strictly past its expiry. So an entry that expires exactly now survives the
			// cleanup but is still skipped here.
			if (timeUtil.getCurrentTimeMillis() < dbWeather.getExpireDateMilis()){
				double distance = TSOCoordinateUtils.getHaversineDistanceInMeters(fromCoordinate, dbWeather.getCoordinate());
				if (distance<=DISTANCE_LIMIT){
					logger.i(TAG, "Cache Expire time is "+ dbWeather.getExpireDateMilis() + "for location "+ dbWeather.getCoordinate());
					return dbWeather;
				}
			}
		
		} 		
		return null;
	}
	
	@Override
	public WeatherCurrentResponse getCurentWeatherFromCache(TSOCoordinate fromCoordinate){
		WeatherCurrentResponse curentWeather = null;
		DBWeather dbWeatherFromCache = getDbWeatherFromCache(fromCoordinate, DBWeatherType.CURRENT);
		if (dbWeatherFromCache != null) {
			curentWeather = dbWeatherFromCache.getCurrentWeather();
		} 
		return curentWeather;
	}
	
	@Override
	public WeatherForecastResponse getForeCastFromCache(TSOCoordinate fromCoordinate){
		WeatherForecastResponse foreCast = null;
		DBWeather dbWeatherFromCache = getDbWeatherFromCache(fromCoordinate, DBWeatherType.NEXT);
		if (dbWeatherFromCache != null) {
			foreCast = dbWeatherFromCache.getForecast();
		} 
		return foreCast;
	}
	
	
	@Override
	public void addToCacheForecast(WeatherForecastResponse forecast , TSOCoordinate fromCoordinate){
		logger.i(TAG, "Adding forecast to cache for location "+fromCoordinate);
		DBWeather dbWeather = new DBWeather();
		dbWeather.setDbWeatherType(DBWeatherType.NEXT);
		// A forecast added at any time of day expires at the end of that same day, so a forecast
		// cached late in the day is kept only briefly.
		dbWeather.setExpireDateMilis(timeUtil.endOfDayTime(timeUtil.getCurrentTimeMillis()));
		dbWeather.setForecast(forecast);
		dbWeather.setCoordinate(fromCoordinate);		
		add2Cache(dbWeather);		
	}
			
	@Override
	public void addToCacheCurrent(WeatherCurrentResponse current , TSOCoordinate fromCoordinate){
		logger.i(TAG, "Adding current weather to cache for location "+fromCoordinate);
		DBWeather dbWeather = new DBWeather();
		dbWeather.setDbWeatherType(DBWeatherType.CURRENT);
		dbWeather.setExpireDateMilis(timeUtil.getCurrentTimeMillis() + TWO_HOURS);
		dbWeather.setCurrentWeather(current);
		dbWeather.setCoordinate(fromCoordinate);
		add2Cache(dbWeather);		
	}

	/**
	 * Waits on the DAO future with get(). Any failure is only logged, so the caller goes on as if
	 * the entry were stored. This method does not look for an existing entry near the same
	 * coordinate before adding one.
	 */
	private void add2Cache(DBWeather dbWeather){
		DBResponse response;
		logger.d(TAG, "Adding new Weather to Weather Cache");
		try{			
			QueryResult qr = (QueryResult) getDao().addObject(dbWeather).get();
			response = (DBResponse) qr.getResult();
			if (response.getRetCode()!= RetCode.SUCCESS){				
				logger.e(TAG, "Result Code is ERROR, failed to add weather to cache: "+ dbWeather.getObjectId());
			} 
		} catch (TSODBException e){
			logger.e(TAG, "TSODBException Error, failed to add weather to cache: "+ dbWeather.getObjectId());	
		} catch (InterruptedException  e){
			logger.e(TAG, "InterruptedException Error, failed to add weather to cache: "+ dbWeather.getObjectId());
		} catch (ExecutionException  e){
			logger.e(TAG, "ExecutionException Error, failed to add weather to cache: "+ dbWeather.getObjectId());		
		}
	}

	
	/**
	 * Waits on the delete future. A non-success code or an exception is logged and otherwise
	 * ignored, so the entry may remain and be found again by a later cleanup.
	 */
	public void remove(DBWeather dbNote){
		DBResponse response;
		try {
			QueryResult deleteRes = (QueryResult) getDao().deleteObject(dbNote).get();
			response = (DBResponse) deleteRes.getResult();
			if (response.getRetCode()!= RetCode.SUCCESS){				
				logger.e(TAG, "Result Code is ERROR, failed to remove cached weather: "+ dbNote.getObjectId());
			}
		 
		} catch (TSODBException e) {			
			logger.e(TAG, "Error TSODBException , Failed to remove cached weather from dao" , e);
		} catch (InterruptedException e) {
			logger.e(TAG, "Error InterruptedException ,Failed to remove cached weather from dao" , e);
		} catch (ExecutionException e) {
			logger.e(TAG, "Error ExecutionException, Failed to remove cached weather from dao" , e);
		}
	}
	
	/**
	 * synchronized keeps two threads from running the cleanup on the same instance at once. An
	 * entry is removed only when now is strictly greater than its expiry.
	 */
	private synchronized void cleanExpired(){
		List<DBWeather> allCachedWeather = getAll();
		for (DBWeather dbWeather : allCachedWeather){
			if (timeUtil.getCurrentTimeMillis() > dbWeather.getExpireDateMilis()){
				remove(dbWeather);
			}
		}
	}
	
	/**
	 * Looks up the DAO from DaoFactory on each call instead of holding it in a field.
	 */
	private IGenericDaoImpl<DBWeather> getDao (){ 
		return DaoFactory.getDaoBySourceType(DBWeather.class);
	}
}
