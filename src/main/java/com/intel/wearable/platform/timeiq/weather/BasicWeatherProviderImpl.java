/*
 * Serves current weather and a daily forecast for a coordinate by asking a weather cache first and
 * falling back to an HTTP request. Each lookup wraps the coordinate in a WeatherRequest. A cache
 * hit returns a SUCCESS result around the cached object. A miss sends the request to the
 * current-weather or forecast URL and stores the response in the cache only when the result is
 * successful. A failed HTTP result goes back to the caller as is and leaves the cache unchanged,
 * so the next call tries the network again.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.common.externallibs.ITimeUtil_ISO8601;
import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.http.HttpProviderSettings;
import com.intel.wearable.platform.timeiq.common.network.http.IHttpProvider;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.internalApi.weather.IBasicWeatherProvider;
import com.intel.wearable.platform.timeiq.internalApi.weather.IWeatherCache;
import com.intel.wearable.platform.timeiq.places.locationprovider.ILocationProvider;

public class BasicWeatherProviderImpl implements IBasicWeatherProvider {

	private final IHttpProvider m_httpProvider;
	private final ITimeUtil_ISO8601 timeUtil_ISO8601;
	private final ILocationProvider locationProvider;
	private final ISdkDefaultPrefs userPref;
	private final long lowLocationAccuracy;
	private final long highLocationMaxAge;
	private final IWeatherCache weatherCache;

	private static final String LOW_LOCATION_ACCURACY_KEY =
			"UserStateProviderPrefs.LONG_LOW_LOCATION_ACCURACY_OF_ONE_KILOMETER_FOR_RESOLVER";

	private static final String HIGH_LOCATION_MAX_AGE_KEY =
			"UserStateProviderPrefs.LONG_HIGH_LOCATION_MAX_AGE_OF_THREE_DAYS_FOR_RESOLVER";

	/**
	 * Resolves every collaborator except the logger from the shared ClassFactory instance.
	 */
	public BasicWeatherProviderImpl() {
		this(ClassFactory.getInstance());
	}

	/**
	 * The logger comes from CommonClassPool, not from the given factory. The other five
	 * collaborators are resolved from the factory in the order the full constructor expects.
	 */
	public BasicWeatherProviderImpl(ClassFactory classFactory) {
		this(CommonClassPool.getTSOLogger(),
				classFactory.resolve(IHttpProvider.class),
				classFactory.resolve(ITimeUtil_ISO8601.class),
				classFactory.resolve(ILocationProvider.class),
				classFactory.resolve(ISdkDefaultPrefs.class),
				classFactory.resolve(IWeatherCache.class));
	}

	/**
	 * userPref must not be null because it is read here. Both preference values are read once, so
	 * later changes to the preferences do not reach an existing instance.
	 */
	public BasicWeatherProviderImpl(
			ITSOLogger tsoLogger ,
			IHttpProvider httpProvider,
			ITimeUtil_ISO8601 timeUtil_ISO8601,
			ILocationProvider locationProvider,
			ISdkDefaultPrefs userPref,
			IWeatherCache weatherCache) {
		m_logger = tsoLogger;
		m_httpProvider = httpProvider;
		this.timeUtil_ISO8601 = timeUtil_ISO8601;
		this.locationProvider = locationProvider;
		this.userPref = userPref;		
		this.lowLocationAccuracy = userPref.getLong(LOW_LOCATION_ACCURACY_KEY);
		this.highLocationMaxAge = userPref.getLong(HIGH_LOCATION_MAX_AGE_KEY);
		this.weatherCache = weatherCache;
	}

	/**
	 * Declared after the constructors but still final, so every constructor path must assign it
	 * exactly once, which the full constructor does.
	 */
	private final ITSOLogger m_logger;
	public final static String TAG = "WEATHER_TAG"; 

	/**
	 * Builds the same request on both paths, but the request is used only when the cache has no
	 * entry.
	 */
	@Override
	public ResultData<WeatherCurrentResponse> getCurrentWeather(TSOCoordinate latLong) {
		m_logger.d(TAG, "Location for weather "+latLong);
		WeatherRequest weatherRequest = new WeatherRequest();
		weatherRequest.setCoordinate(latLong);

		// The cache decides what counts as a hit, such as a nearby point or an unexpired entry.
		// Null means there is no usable entry.
		WeatherCurrentResponse curentWeatherFromCache = weatherCache.getCurentWeatherFromCache(latLong);
		if(curentWeatherFromCache!=null){ //found weather in cache
			m_logger.i(TAG, "taking current weather from cache for latLong " +latLong);
			return  new ResultData<WeatherCurrentResponse>(ResultCode.SUCCESS, curentWeatherFromCache);
		} else {
			m_logger.i(TAG, "no current weather cache for latLong " +latLong);
			// The response body is parsed into WeatherCurrentResponse from the current-weather
			// URL.
			ResultData<WeatherCurrentResponse> resultData = m_httpProvider.sendAndReceive(weatherRequest , WeatherCurrentResponse.class  , HttpProviderSettings.m_TSOCurrentWeatherUrl);
			// Only successful data is cached, so an error result is never served later as a cache
			// hit.
			if (resultData.isSuccess()){
				weatherCache.addToCacheCurrent(resultData.getData(), latLong);
			}

			return resultData;
		}
	}

	/**
	 * Follows the same cache-then-network path as getCurrentWeather, but uses the forecast cache
	 * methods, the forecast URL and WeatherForecastResponse.
	 */
	@Override
	public ResultData<WeatherForecastResponse> getForecastWeather(TSOCoordinate latLong) {
		m_logger.d(TAG, "Location for weather "+ latLong);
		WeatherRequest weatherRequest = new WeatherRequest();
		weatherRequest.setCoordinate(latLong);
		
		WeatherForecastResponse foreCastFromCache = weatherCache.getForeCastFromCache(latLong);
		if(foreCastFromCache!=null){ //found weather in cache
			m_logger.i(TAG, "taking forecast from cache for latLong " +latLong);
			return  new ResultData<WeatherForecastResponse>(ResultCode.SUCCESS, foreCastFromCache);
		} else {
			m_logger.i(TAG, "no forecast cache for latLong " +latLong);
			ResultData<WeatherForecastResponse> resultData = m_httpProvider.sendAndReceive(weatherRequest , WeatherForecastResponse.class  , HttpProviderSettings.m_TSOForecastWeatherUrl);
			// The cache entry is written only on success, and the same result object is returned
			// in either case.
			if (resultData.isSuccess()){
				weatherCache.addToCacheForecast(resultData.getData(), latLong);
			}

			return resultData;
		}
	
	}
}
