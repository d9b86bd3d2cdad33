/*
 * Declares a store for current-conditions and forecast weather responses, keyed by GPS coordinate,
 * with a separate add call and lookup call for each of the two kinds.
 */
package com.intel.wearable.platform.timeiq.internalApi.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.weather.WeatherCurrentResponse;
import com.intel.wearable.platform.timeiq.weather.WeatherForecastResponse;

public interface IWeatherCache {

  void addToCacheCurrent(WeatherCurrentResponse weatherCurrent, TSOCoordinate gpsCoordinate);

  void addToCacheForecast(WeatherForecastResponse weatherForecast, TSOCoordinate gpsCoordinate);

  WeatherCurrentResponse getCurentWeatherFromCache(TSOCoordinate gpsCoordinate);

  WeatherForecastResponse getForeCastFromCache(TSOCoordinate gpsCoordinate);

}
