/*
 * Holds one location fix (latitude, longitude, accuracy, speed, timestamp in seconds) and supplies
 * haversine distance, unit conversion and speed helpers. Constructors that take no timestamp stamp
 * the point with the current wall-clock time in whole seconds, and those that take no speed set it
 * to 0.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import java.util.Date;

public class NavPoint

{

	void initialize(double aLat, double aLong) {
		Date currentDT = new Date();
		Latitude = aLat;
		Longitude = aLong;
		Altitude = 0.0;
		Accuracy = 0.0;
		Speed = 0.0;
		TimeStamp = currentDT.getTime() / 1000;
	}

	/**
	 * Altitude and speed are reset to zero, and the time is the current epoch milliseconds divided
	 * by 1000, truncated to whole seconds.
	 */
	void initialize(double aLat, double aLong, double anAccuracy) {
		Date currentDT = new Date();
		Latitude = aLat;
		Longitude = aLong;
		Altitude = 0.0;
		Accuracy = anAccuracy;
		Speed = 0.0;
		TimeStamp = currentDT.getTime() / 1000;
	}

	public NavPoint() {
		initialize(0.0, 0.0, 0.0);
	}

	public NavPoint(double aLat, double aLong) {
		initialize(aLat, aLong, 0.0);
	}

	public NavPoint(double aLat, double aLong, double anAccuracy) {
		initialize(aLat, aLong, anAccuracy);
	}

	public NavPoint(double aLat, double aLong, double anAccuracy, double aSpeed) {
		initialize(aLat, aLong, anAccuracy);
		Speed = aSpeed;
	}

	public NavPoint(double aLat, double aLong, double anAccuracy, long aTimestamp) {
		initialize(aLat, aLong, anAccuracy);
		TimeStamp = aTimestamp;
	}

	public NavPoint(double aLat, double aLong, double anAccuracy, double aSpeed, long aTimestamp) {
		initialize(aLat, aLong, anAccuracy);
		Speed = aSpeed;
		TimeStamp = aTimestamp;
	}

	/**
	 * 
	 * @return distance between this navPoint and a Point in KMs
	 */
	public double GetDistanceKM(NavPoint thePoint) {
		return (GetDistanceKM(thePoint, this));
	}

	/**
	 * 
	 * @return distance bewteen this NavPoint and aPoint in miles
	 */
	public double GetDistanceMiles(NavPoint thePoint) {
		return (ToMiles(GetDistanceKM(thePoint, this)));
	}

	public double GetDistanceFeet(NavPoint thePoint) {
		double dftF = ToFeet(ToMiles(GetDistanceKM(thePoint, this)));
		return (dftF);
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6371 km, with the atan2 form of the
	 * final step. The argument order does not change the result; for example two points one degree
	 * of latitude apart give about 111.2 km.
	 */
	public static double GetDistanceKM(NavPoint poi1, NavPoint poi2) {
		double lat1 = poi1.Latitude;
		double lon1 = poi1.Longitude;
		double lat2 = poi2.Latitude;
		double lon2 = poi2.Longitude;
		double sinHalfDLat = 0.0;
		sinHalfDLat = Math.sin(((lat1 - lat2) * Math.PI / 180) / 2);
		double sinHalfDLatSquared = sinHalfDLat * sinHalfDLat;
		double coslat2 = Math.cos(lat2 * Math.PI / 180);
		double coslat1 = Math.cos(Math.PI * lat1 / 180);
		double sinHalfDLon = Math.sin(((lon1 - lon2) * Math.PI / 180) / 2);
		double sinHalfDLonSquared = sinHalfDLon * sinHalfDLon;
		double a = sinHalfDLatSquared + (((coslat1 * coslat2) * sinHalfDLonSquared));
		double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
		double dist = 6371 * c;
		return (dist);

	}

	/**
	 * Divides by 1.609 km per mile, so 16.09 km gives 10 miles.
	 */
	public static double ToMiles(double kms) {
		double miles = kms / 1.609;
		return (miles);
	}

	public static double ToFeet(double miles) {
		double feet = 5280.0 * miles;
		return (feet);
	}

	public static double getSpeedMPH(long aTimeStamp1, long aTimeStamp2, double miles) {
		// Adds 1e-8 hours to the interval so that equal timestamps give a huge finite speed, or 0
		// for zero distance, instead of a division by zero; abs makes the timestamp order
		// irrelevant. For example 1 mile in 60 s gives 60 mph.
		double spd = Math.abs(miles / ((aTimeStamp2 - aTimeStamp1) / 3600.0 + 0.00000001));

		return (spd);
	}

	/**
	 * Timestamps are in seconds, so the interval is converted to hours inside getSpeedMPH.
	 */
	public static double GetSpeedMPH(NavPoint poi1, NavPoint poi2) {
		double km = GetDistanceKM(poi1, poi2);
		double mi = ToMiles(km);
		double spd = getSpeedMPH(poi1.TimeStamp, poi2.TimeStamp, mi);

		return (spd);
	}

	public double GetSpeedMPH(NavPoint thePoint) {
		return (GetSpeedMPH(thePoint, this));
	}

	public double GetLatitude() {
		return Latitude;
	}

	public double GetLongitude() {
		return Longitude;
	}

	public double GetAltitude() {
		return Altitude;
	}

	public double GetAccuracy() {
		return Accuracy;
	}

	public double GetSpeed() {
		return Speed;
	}

	public long GetTimeStamp() {
		return TimeStamp;
	}

	public void SetLatitude(double lat) {
		Latitude = lat;
	}

	public void SetLongitude(double lon) {
		Longitude = lon;
	}

	protected double Latitude;
	protected double Longitude;
	protected double Altitude;
	protected double Accuracy; // need to resolve on a common scale
	protected double Speed;
	protected long TimeStamp; // in seconds

}
