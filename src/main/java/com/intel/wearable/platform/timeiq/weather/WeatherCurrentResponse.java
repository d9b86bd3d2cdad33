/*
 * Holds a current-weather reading: a day-time flag, a Fahrenheit temperature, an icon code, a
 * place name and a text description. It converts to and from a string-keyed map through IMappable,
 * using keys that match the field names.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class WeatherCurrentResponse implements IMappable {

	private boolean isDayTime;
	private float weatherTemperatureFahrenheit;
	private int icon;
	private String placeName;
	private String weatherText;	

	/***Public Methods***/

	public String getWeatherText() {
		return weatherText;
	}

	public void setWeatherText(String weatherText) {
		this.weatherText = weatherText;
	}

	public boolean isDayTime() {
		return isDayTime;
	}

	public void setDayTime(boolean isDayTime) {
		this.isDayTime = isDayTime;
	}


	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	
	public float getWeatherTemperatureFahrenheit() {
		return weatherTemperatureFahrenheit;
	}

	public void setWeatherTemperatureFahrenheit(float weatherTemperatureFahrenheit) {
		this.weatherTemperatureFahrenheit = weatherTemperatureFahrenheit;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		isDayTime = (Boolean) map.get("isDayTime");
		weatherTemperatureFahrenheit = ((Double)map.get("weatherTemperatureFahrenheit")).floatValue();
		weatherText = (String) map.get("weatherText");
		placeName = (String) map.get("placeName");
		icon = ((Double)map.get("icon")).intValue();
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("isDayTime", isDayTime);
		map.put("weatherTemperatureFahrenheit", weatherTemperatureFahrenheit);
		map.put("weatherText", weatherText);
		map.put("placeName", placeName);
		map.put("icon", icon);
		return map;
	}
}
