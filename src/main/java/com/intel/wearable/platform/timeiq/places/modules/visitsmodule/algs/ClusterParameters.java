package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

/**
 * Defaults that LocationCluster copies in initCluster. SetSparseTrackingMode(false) reads four of
 * these fields back from this object.
 */
public class ClusterParameters {
	/*
	 * Parameters that need to be exposed 
	 */

	public int slidingWindowSize;
	public double deltaDistanceThreshold;	// Distance in degrees between 2 geographical points to start a cluster

	public int minNumPoints;
	// Num sequential points within threshold radius to start and end cluster
	// These points also used to compute the correlation of a point to cluster
												
	public int pauseTimeSecs;	   // Dwell time in a cluster before we do the pause state transition
	public double StagnancyTimeMins;		   // Minimum amount of time to wait after cluster starts before clustering
	public double minimumTravelSpeed; // Speed threshold that determines a sudden transition from stay to travel state

	/*
	 * To maintain travelling state for a time threshold - implementing this as number of samples
	 */

	public int speedHysteresisWindowSize;
	public double maximumClusterRadius;			// User parameter to define how large a cluster can be
	public double maximumCorrelationTimeGap;  	// Maximum gap in minutes between a new point and the last point in the window
	public double minimumClusterRadiusFeet;
	
	public ClusterParameters() {
		slidingWindowSize = 10;
		deltaDistanceThreshold = 0.0001;
		minNumPoints = 3;
		// Compared against cluster age in seconds.
		pauseTimeSecs = 15; // 15 seconds
		// Multiplied by 60 and compared against cluster duration in seconds.
		StagnancyTimeMins = 5.00; // 5 minutes
		minimumTravelSpeed = 3;
		speedHysteresisWindowSize = 5;
		// Compared against the centroid radius, which is in miles.
		maximumClusterRadius = 0.5;
		// Compared against the gap in whole minutes after integer division, so 7 min 59 s passes
		// and 8 min fails.
		maximumCorrelationTimeGap = 7.50; // 7.5 minutes
		minimumClusterRadiusFeet = 2.0;
	}
	
	/**
	 * Arguments are assigned to fields in this exact order.
	 */
	public ClusterParameters(int slidingWindowSize, double deltaDistanceThreshold,
			int minNumPoints, int pauseTimeSecs, double stagnancyTimeMins,
			double minimumTravelSpeed, int speedHysteresisWindowSize,
			double maximumClusterRadius, double maximumCorrelationTimeGap,
			double minimumClusterRadiusFeet) {
		this.slidingWindowSize = slidingWindowSize;
		this.deltaDistanceThreshold = deltaDistanceThreshold;
		this.minNumPoints = minNumPoints;
		this.pauseTimeSecs = pauseTimeSecs;
		this.StagnancyTimeMins = stagnancyTimeMins;
		this.minimumTravelSpeed = minimumTravelSpeed;
		this.speedHysteresisWindowSize = speedHysteresisWindowSize;
		this.maximumClusterRadius = maximumClusterRadius;
		this.maximumCorrelationTimeGap = maximumCorrelationTimeGap;
		this.minimumClusterRadiusFeet = minimumClusterRadiusFeet;
	}
}
