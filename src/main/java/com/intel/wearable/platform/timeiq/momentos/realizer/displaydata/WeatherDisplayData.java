/*
 * Wraps one WeatherModel as display data tagged with the WEATHER interest type, keeping the base
 * data time of -1. Equality and hash code follow the wrapped model alone, so equal models give
 * equal display data. A null model equals only another instance that also holds null.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;
import com.intel.wearable.platform.timeiq.weather.model.WeatherModel;

/**
 * Display data for weather
 *
 */
public class WeatherDisplayData extends DisplayData {
    private final WeatherModel weatherModel;

    /**
     * The model is stored as given, with no null check.
     */
    public WeatherDisplayData(WeatherModel weatherModel) {
        this.weatherModel = weatherModel;
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.WEATHER;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeatherDisplayData that = (WeatherDisplayData) o;

        return weatherModel != null ? weatherModel.equals(that.weatherModel) : that.weatherModel == null;

    }

    @Override
    public int hashCode() {
        return weatherModel != null ? weatherModel.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WeatherDisplayData{");
        sb.append("weatherModel=").append(weatherModel);
        sb.append('}');
        return sb.toString();
    }


}
