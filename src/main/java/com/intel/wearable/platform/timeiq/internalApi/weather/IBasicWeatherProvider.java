package com.intel.wearable.platform.timeiq.internalApi.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.weather.WeatherCurrentResponse;
import com.intel.wearable.platform.timeiq.weather.WeatherForecastResponse;

/**
 * Source of current and daily forecast weather for one coordinate; each call returns a ResultData
 * wrapper around the response rather than the response alone.
 */
public interface IBasicWeatherProvider {
  /**
   * Get current weather based on geo-location coordinates
   *
   * @param geoLocation location as TSOCoordinate
   */
  ResultData<WeatherCurrentResponse> getCurrentWeather(TSOCoordinate geoLocation);

  /**
   * Get forecast weather by day based on geo-location coordinates
   *
   * @param geoLocation location as TSOCoordinate
   */
  ResultData<WeatherForecastResponse> getForecastWeather(TSOCoordinate geoLocation);

}
