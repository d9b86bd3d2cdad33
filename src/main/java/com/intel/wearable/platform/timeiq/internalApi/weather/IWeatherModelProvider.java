/*
 * Declares a single factory call that produces a WeatherModel.
 */
package com.intel.wearable.platform.timeiq.internalApi.weather;

import com.intel.wearable.platform.timeiq.weather.model.WeatherModel;

public interface IWeatherModelProvider {
  public WeatherModel generateModel();
}
