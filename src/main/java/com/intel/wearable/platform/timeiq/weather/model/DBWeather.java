/*
 * Holds one cached weather record for a coordinate: its kind from DBWeatherType, an expiry time in
 * milliseconds, and optional current and forecast responses. initObjectFromMap and objectToMap
 * convert the record to and from a string-keyed map, and each nested object goes through its own
 * methods of the same names.
 */
package com.intel.wearable.platform.timeiq.weather.model;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOBaseDBObject;
import com.intel.wearable.platform.timeiq.weather.WeatherCurrentResponse;
import com.intel.wearable.platform.timeiq.weather.WeatherForecastResponse;

import java.util.HashMap;
import java.util.Map;

public class DBWeather extends ATSOBaseDBObject implements IMappable {
    TSOCoordinate coordinate;
    WeatherCurrentResponse currentWeather;
    DBWeatherType dbWeatherType;
    /**
     * Expiry instant in milliseconds. It is written to the map as a long and read back through a
     * Double cast in initObjectFromMap.
     */
    long expireDateMilis;
    WeatherForecastResponse forecast;

    public WeatherCurrentResponse getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(final WeatherCurrentResponse currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecastResponse getForecast() {
        return forecast;
    }

    public void setForecast(final WeatherForecastResponse forecast) {
        this.forecast = forecast;
    }

    public TSOCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(final TSOCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public DBWeatherType getDbWeatherType() {
        return dbWeatherType;
    }

    public void setDbWeatherType(final DBWeatherType dbWeatherType) {
        this.dbWeatherType = dbWeatherType;
    }

    public long getExpireDateMilis() {
        return expireDateMilis;
    }

    public void setExpireDateMilis(final long expireDateMilis) {
        this.expireDateMilis = expireDateMilis;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // valueOf needs the exact constant name that objectToMap writes, such as CURRENT. A
        // missing key gives null, and valueOf then throws NullPointerException; an unknown name
        // throws IllegalArgumentException.
        this.dbWeatherType = DBWeatherType.valueOf((String) map.get("dbWeatherType"));
        // The stored number is taken as a Double and cut to a long with longValue, so 1.5E12
        // becomes 1500000000000. A missing key throws NullPointerException on the call.
        this.expireDateMilis = ((Double) map.get("expireDateMilis")).longValue();
        if (map.get("weather") != null){
            this.currentWeather = new WeatherCurrentResponse();
            this.currentWeather.initObjectFromMap((Map<String, Object>) map.get("currentWeather"));
        }
        // Each nested object is built only when its key holds a non-null value; otherwise the
        // field keeps what it held before.
        if (map.get("coordinate") != null) {
            this.coordinate = new TSOCoordinate();
            this.coordinate.initObjectFromMap((Map<String, Object>) map.get("coordinate"));
        }

        if (map.get("forecast") != null) {
            this.forecast = new WeatherForecastResponse();
            this.forecast.initObjectFromMap((Map<String, Object>) map.get("forecast"));
        }

        if (map.get("currentWeather") != null){
            this.currentWeather = new WeatherCurrentResponse();
            this.currentWeather.initObjectFromMap((Map<String, Object>) map.get("currentWeather"));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> mainMap = new HashMap<>();
        // currentWeather and forecast are optional and are left out of the map when null, which
        // initObjectFromMap then treats as absent.
        if (currentWeather != null){
            mainMap.put("currentWeather", currentWeather.objectToMap());
        }
        // dbWeatherType and coordinate are written without a null check, so both must be set
        // before this is called, or a NullPointerException results.
        mainMap.put("dbWeatherType", dbWeatherType.name());
        mainMap.put("expireDateMilis", expireDateMilis);
        mainMap.put("coordinate", coordinate.objectToMap());
        if (forecast != null) {
            mainMap.put("forecast", forecast.objectToMap());
        }
        return mainMap;
    }
}
