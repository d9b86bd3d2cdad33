package com.intel.wearable.platform.timeiq.places.modules.motmodule.algs;

/** 
 This class helps estimate the confidence that our location changes are not a result of driving
 by using speed as an indicator alone.
 
 It compares a stationary and a driving density of the velocity
 to determine how likely being stationary is given velocity.
 */

public class MotLocationHelperIphone {

	/**
	 * Returns the share of stationary density, in (0, 1). Example: at 0.2 km/h the driving density
	 * is about 0.0095, so 0.3 / 0.3095 ≈ 0.97, which is above the stationary threshold.
	 */
	public static double getStationaryConfidence(double kmPerHour) {
		//N(x,bestMean,bestSigma)
		double stationaryDensity;
		// Below 0.4 km/h a fixed density avoids the logarithm and the division by zero at 0.
		if (kmPerHour < 0.4) {
			stationaryDensity = 0.3; //Some epsilon value.
		} else {
			stationaryDensity = getStationaryDensity(kmPerHour,-2.46306510965,2.9559827848);
		}
		//N(x,bestMean,bestSigma)
		double drivingDensity;
		if (kmPerHour>50) {
			drivingDensity = 0.01; //Essentially - when going at such a speed - cannot be walking for sure
		} else {
			drivingDensity = getDrivingDensity(kmPerHour,25.3147801666,22.3363401959);
		}
		return stationaryDensity/(stationaryDensity+drivingDensity);
	}

	/**
	 * Log-normal density of the velocity for being stationary.
	 */
	private static double getStationaryDensity(double kmPerHour,double bestMean,double bestSigma) {
		if (kmPerHour<0) throw new IllegalStateException("Velocity cannot be negative");
		return Math.exp((-0.5*Math.pow((Math.log(kmPerHour)-bestMean)/bestSigma,2)))/
		(kmPerHour*bestSigma*Math.sqrt(2*Math.PI));
	}

	/**
	 * Normal density of the velocity for driving.
	 */
	private static double getDrivingDensity(double kmPerHour,double bestMean,double bestSigma) {
		// A negative speed under 50 km/h reaches this check and throws.
		if (kmPerHour<0) throw new IllegalStateException("Velocity cannot be negative");
		return Math.exp(-0.5*Math.pow((kmPerHour-bestMean)/bestSigma,2))/
		(bestSigma*Math.sqrt(2*Math.PI));
	}
}
