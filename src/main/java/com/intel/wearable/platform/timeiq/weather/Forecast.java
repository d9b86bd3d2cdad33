/*
 * Holds one day's forecast: day and night text, temperatures in Fahrenheit, icon codes, an epoch
 * date and an ISO-8601 date string. It converts to and from a string-keyed map through IMappable.
 * The map keys match the field names, including the spelling nigthIcon, so keys and field names
 * must stay in step on both the read and write sides. equals and hashCode cover all eight fields,
 * so two forecasts from separate maps compare equal when every value matches.
 */
package com.intel.wearable.platform.timeiq.weather;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class Forecast  implements IMappable {

	private int dayIcon;
	private float dayTemperatureFahrenheit;
	private String dayForecast;
	private String nightForecast;
	private float nightTemperatureFahrenheit;
	/**
	 * Stored as an int, so a value read from a map is truncated to a whole number.
	 */
	private int epochDate;
	private int nigthIcon;
	
	private String date8601;

	public int getDayIcon() {
		return dayIcon;
	}

	public void setDayIcon(int dayIcon) {
		this.dayIcon = dayIcon;
	}

	public float getDayTemperatureFahrenheit() {
		return dayTemperatureFahrenheit;
	}

	public void setDayTemperatureFahrenheit(float dayTemperatureFahrenheit) {
		this.dayTemperatureFahrenheit = dayTemperatureFahrenheit;
	}

	public float getNightTemperatureFahrenheit() {
		return nightTemperatureFahrenheit;
	}

	public void setNightTemperatureFahrenheit(float nightTemperatureFahrenheit) {
		this.nightTemperatureFahrenheit = nightTemperatureFahrenheit;
	}

	public int getNigthIcon() {
		return nigthIcon;
	}

	public void setNigthIcon(int nigthIcon) {
		this.nigthIcon = nigthIcon;
	}

	public String getDayForecast() {
		return dayForecast;
	}

	public void setDayForecast(String dayForecast) {
		this.dayForecast = dayForecast;
	}

	public String getNightForecast() {
		return nightForecast;
	}

	public void setNightForecast(String nightForecast) {
		this.nightForecast = nightForecast;
	}

	public int getEpochDate() {
		return epochDate;
	}

	public void setEpochDate(int epochDate) {
		this.epochDate = epochDate;
	}

	public String getDate8601() {
		return date8601;
	}

	public void setDate8601(String date8601) {
		this.date8601 = date8601;
	}

	/**
	 * All eight fields take part, so any new field has to be added here and in hashCode together.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Forecast forecast = (Forecast) o;
		// Float.compare treats two NaN values as equal and treats 0.0f and -0.0f as different,
		// which plain == would not.
		if (Float.compare(forecast.dayTemperatureFahrenheit, dayTemperatureFahrenheit) != 0) {
			return false;
		}
		if (Float.compare(forecast.nightTemperatureFahrenheit, nightTemperatureFahrenheit) != 0) {
			return false;
		}
		if (epochDate != forecast.epochDate) {
			return false;
		}
		if (nigthIcon != forecast.nigthIcon) {
			return false;
		}
		if (dayIcon != forecast.dayIcon) {
			return false;
		}
		if (dayForecast != null ? !dayForecast.equals(forecast.dayForecast) : forecast.dayForecast != null) {
			return false;
		}
		if (nightForecast != null ? !nightForecast.equals(forecast.nightForecast) : forecast.nightForecast != null) {
			return false;
		}
		return date8601 == null ? forecast.date8601 == null : date8601.equals(forecast.date8601);
	}

	@Override
	public int hashCode() {
		int result = dayForecast != null ? dayForecast.hashCode() : 0;
		// Both +0.0f and -0.0f compare equal to +0.0f here, so both hash to 0. Objects that equals
		// tells apart can share a hash, so this stays consistent with equals. NaN goes through
		// floatToIntBits, which gives every NaN the same bits, matching how Float.compare treats
		// NaN as equal.
		result = 31 * result + (dayTemperatureFahrenheit != +0.0f ? Float.floatToIntBits(dayTemperatureFahrenheit) : 0);
		result = 31 * result + (nightForecast != null ? nightForecast.hashCode() : 0);
		result = 31 * result + (nightTemperatureFahrenheit != +0.0f ? Float.floatToIntBits(nightTemperatureFahrenheit) : 0);
		result = 31 * result + epochDate;
		result = 31 * result + nigthIcon;
		result = 31 * result + dayIcon;
		result = 31 * result + (date8601 != null ? date8601.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Forecast{" +
				"dayForecast='" + dayForecast + '\'' +
				", dayTemperatureFahrenheit=" + dayTemperatureFahrenheit +
				", nightForecast='" + nightForecast + '\'' +
				", nightTemperatureFahrenheit=" + nightTemperatureFahrenheit +
				", epochDate=" + epochDate +
				", nigthIcon=" + nigthIcon +
				", dayIcon=" + dayIcon +
				", date8601='" + date8601 + '\'' +
				'}';
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		date8601 = (String) map.get("date8601");
		epochDate = ((Double)map.get("epochDate")).intValue();
		nigthIcon = ((Double)map.get("nigthIcon")).intValue();
		dayIcon = ((Double)map.get("dayIcon")).intValue();
		dayForecast = (String) map.get("dayForecast");
		dayTemperatureFahrenheit = ((Double)map.get("dayTemperatureFahrenheit")).floatValue();
		nightForecast = (String) map.get("nightForecast");
		nightTemperatureFahrenheit = ((Double)map.get("nightTemperatureFahrenheit")).floatValue();
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("date8601", date8601);
		map.put("epochDate", epochDate);
		map.put("dayForecast", dayForecast);
		map.put("dayTemperatureFahrenheit", dayTemperatureFahrenheit);
		map.put("nightForecast", nightForecast);
		map.put("nightTemperatureFahrenheit", nightTemperatureFahrenheit);
		map.put("nigthIcon", nigthIcon);
		map.put("dayIcon", dayIcon);
		return map;
	}
}
