package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import java.util.Date;
import java.util.Vector;

/**
 * Sliding-window clustering of points. BEGIN leads to PAUSE and then STAY. Leaving a cluster gives
 * TRAVEL or UNKNOWN.
 */
public class LocationCluster {
	
	/*
	 * Parameters that need to be exposed 
	 */

	public int slidingWindowSize;
	private double deltaDistanceThreshold;	// Distance in degrees between 2 geographical points to start a cluster

	private int minNumPoints;
	// Num sequential points within threshold radius to start and end cluster
	// These points also used to compute the correlation of a point to cluster
												
	private double pauseTimeSecs;	   // Dwell time in a cluster before we do the pause state transition
	protected double StagnancyTimeMins;		   // Minimum amount of time to wait after cluster starts before clustering
	private double minimumTravelSpeed; // Speed threshold that determines a sudden transition from stay to travel state

	/*
	 * To maintain travelling state for a time threshold - implementing this as number of samples
	 */

	private int speedHysteresisWindowSize;
	private double maximumClusterRadius;			// User parameter to define how large a cluster can be
	private double maximumCorrelationTimeGap;  	// Maximum gap in minutes between a new point and the last point in the window
	private double minimumClusterRadiusFeet;
	
	/* Class parameters */
	CLUSTER_STATE    state;  
	Vector<NavPointEx> slidingWindow;
	private CentroidPoint   centroid;
	
	private long clusterStartTime;
	
	private ClusterParameters params;
	private boolean inCluster;
	private NavPointEx firstPoint_p;
	private long UID;

	private double maximumInClusterRoamingRadius;
	
	/**
	 * Seconds added to the stagnancy wait before STAY.
	 */
	private long slidingWindowDynamicDelta;
	private boolean isVariableSamplingRate;
	private double clusterStateConfValue;
	
	/**
	 * Reloads tunables from params, which discards values set through the Set* methods. Also
	 * resets UID.
	 */
	public void initCluster() {
		setParams();
		slidingWindow            = new Vector<NavPointEx>(slidingWindowSize);
	
		centroid      = new CentroidPoint();
		inCluster                = false;
	
		firstPoint_p             = new NavPointEx();
		state                    = CLUSTER_STATE.BEGIN;
		UID                      = 0;
		// Roaming limit starts equal to the maximum cluster radius.
		maximumInClusterRoamingRadius = maximumClusterRadius;
		slidingWindowDynamicDelta = 0;
		isVariableSamplingRate = false;
		clusterStateConfValue = 1.0;
	}

	public void setVariableSamplingRate(boolean vsr) {
		isVariableSamplingRate = vsr;
	}
	
	private void setParams() {
		slidingWindowSize        = params.slidingWindowSize;
		deltaDistanceThreshold   = params.deltaDistanceThreshold; // Distance in degrees between 2 geographical points to start a cluster
		minNumPoints             = params.minNumPoints;	// Num sequential points within threshold radius to start and end cluster
		pauseTimeSecs            = params.pauseTimeSecs;	   // Dwell time in a cluster before we do the pause state transition
		StagnancyTimeMins        = params.StagnancyTimeMins;		   // Minimum amount of time to wait after cluster starts before clustering
		minimumTravelSpeed       = params.minimumTravelSpeed; // Speed threshold that determines a sudden transition from stay to travel state
		speedHysteresisWindowSize= params.speedHysteresisWindowSize;
		maximumClusterRadius     = params.maximumClusterRadius;			// Defines how large a cluster can be
		maximumCorrelationTimeGap= params.maximumCorrelationTimeGap;  	// Maximum gap in minutes between a new point and the last point in the window
		minimumClusterRadiusFeet = params.minimumClusterRadiusFeet;
	}
	
	LocationCluster() {
		params = new ClusterParameters();
		// Wall-clock seconds until a real cluster start backdates this value.
		clusterStartTime = (new Date()).getTime()/1000;
		initCluster();
	}
	
	LocationCluster(ClusterParameters params) {
		this.params = params;
		clusterStartTime = (new Date()).getTime()/1000;
		initCluster();
	}

	/*
	 * Switches the clustering parameters between sparse tracking values
	 * and the configured values.
	 */
	
	public void SetSparseTrackingMode(boolean sparse) {
		// Shrinking slidingWindowSize does not trim the window. A full window keeps its old size
		// because AddPoint removes one and adds one.
		if (sparse == true) {
			minNumPoints = 2;
			slidingWindowSize = 5;
			maximumCorrelationTimeGap = 75.0;	 // 75 minutes instead of 7.5 minutes
			minimumClusterRadiusFeet = 0;        // Set this to 0 for now
			
		} else {
			// Restores values from params, not from any Set* overrides.
			minNumPoints = params.minNumPoints;
			slidingWindowSize = params.slidingWindowSize;
			maximumCorrelationTimeGap = params.maximumCorrelationTimeGap;
			minimumClusterRadiusFeet = params.minimumClusterRadiusFeet;
		}
	}
	
	/**
	 * The centroid is updated before measuring, so the distance includes the point itself. The
	 * first point's delta stays 0.
	 */
	private void addToSlidingWindow(NavPoint p) {
		NavPointEx pex = new NavPointEx(p);
		
		centroid.AddPoint(pex);
		pex.DistanceFromCentroid      = centroid.GetDistance(pex);
		slidingWindow.addElement(pex);
		if (slidingWindow.size() > 1) {
			int sz = slidingWindow.size() - 1;
			slidingWindow.get(sz).DeltaDistanceFromCentroid 
				= slidingWindow.get(sz).DistanceFromCentroid - slidingWindow.get(sz-1).DistanceFromCentroid;
		} 
	}
	 
	/**
	 * Leaves the window and state untouched, so callers set the state.
	 */
	public void endCluster() {
		inCluster                = false;
		centroid.Reset();
	}

	public String StateToString(CLUSTER_STATE state) {
		String ret_val = new String("");
		
		switch(state) {
			case BEGIN:   ret_val = "BEGIN"; break;
			case PAUSE:   ret_val = "PAUSE"; break;
			case STAY:    ret_val = "STAY"; break;
			case TRAVEL:  ret_val = "TRAVEL"; break;
			case UNKNOWN: ret_val = "UNKNOWN"; break;
		}
			
		return ret_val;
	}
	/*
	 * This method forces an end to the active cluster.
	 */
	public void ForceEndCluster() {
		endCluster();
		state = CLUSTER_STATE.UNKNOWN;
	}

	/*
	 * Always returns true.
	 */	
	public boolean AddPoint(NavPoint point) {
		
		// Warm-up: until the window fills, points are appended with no state or confidence change.
		if (slidingWindow.size() < slidingWindowSize) {
			addToSlidingWindow(point);
		}
		else {
			// Both the instant speed and the blended speed must exceed the threshold. Example with
			// threshold 3: blended 6 gives 0.75, and 9 or more caps at 1.0.
			if ((point.Speed > minimumTravelSpeed) && (GetLastN_Speed(point, speedHysteresisWindowSize) > minimumTravelSpeed)) {
				endCluster();
				state = CLUSTER_STATE.TRAVEL;
				clusterStateConfValue =  ((GetLastN_Speed(point, speedHysteresisWindowSize) - minimumTravelSpeed)/(2.0 * minimumTravelSpeed)) * 0.5 + 0.5;
				clusterStateConfValue = Math.min(clusterStateConfValue, 1.0);
			} else {
				double adaptiveDelta = deltaDistanceThreshold;
				
				// Default 0.0001 degrees becomes 0.0005.
				if (point.Accuracy > 40.0) { // For less accurate measurements, up the tolerance factor
					adaptiveDelta *= 5; 
				}
				
				// Count the points whose change in distance from the centroid
				// is within the threshold.
				int countProximate = 0;
				for (int i = 0; i<slidingWindow.size(); i++) {
					// Deltas are plain degree differences, with no scaling for longitude.
					if (Math.abs(slidingWindow.get(i).DeltaDistanceFromCentroid) < adaptiveDelta) {
						countProximate++;
					}
				}
				
				int minPoints = 0;
				if (inCluster) { 
					minPoints = minNumPoints;
				}
				else {
					// Starting needs two more proximate points than continuing. With defaults that
					// is 5 to start and 3 to keep, and in sparse mode 4 and 2.
					minPoints = minNumPoints + 2; 
				}
				
				if (countProximate >= minPoints) { // then enough points are within threshold.  Either continue cluster or start (if not already)
					if (!inCluster) {
						inCluster = true;
						UID++;
						// Backdated to the oldest window point. The centroid is reset so the
						// radius reflects only points from here on.
						clusterStartTime = slidingWindow.get(0).TimeStamp;
						if (isVariableSamplingRate) {
							// The time spanned by the window at start, which lengthens the wait
							// for STAY.
							slidingWindowDynamicDelta = Math.abs(point.GetTimeStamp() - clusterStartTime);
						} else {
							slidingWindowDynamicDelta = 0;
						}
						centroid.Reset();
					}
					// Confidence is the share of proximate points in the window
					clusterStateConfValue = ((double) countProximate)/slidingWindow.size();
					// Runs on every accepted point, so STAY holds only while the STAY condition
					// below keeps passing.
					if (point.GetTimeStamp() - clusterStartTime > pauseTimeSecs) {
						state = CLUSTER_STATE.PAUSE;
					}
					
					// Determine if we have exceeded max radius or max in-cluster roaming radius.
					if (centroid.Radius >= maximumClusterRadius || centroid.currentRoamingDistance >= maximumInClusterRoamingRadius) {
						endCluster();
						state = CLUSTER_STATE.UNKNOWN;
						
						// Set the cluster state confidence.
						if (centroid.Radius >= maximumClusterRadius)
							clusterStateConfValue = ((centroid.Radius - maximumClusterRadius)/(2.0 * maximumClusterRadius)) * 0.5 + 0.5;
						if (centroid.currentRoamingDistance >= maximumInClusterRoamingRadius)
							clusterStateConfValue = ((centroid.currentRoamingDistance - maximumInClusterRoamingRadius)/(2.0 * maximumInClusterRoamingRadius)) * 0.5 + 0.5;

					} else if(   NavPoint.ToFeet(centroid.Radius) > 0 
							  && (GetClusterDuration() >= StagnancyTimeMins*60 + slidingWindowDynamicDelta)) {
						state = CLUSTER_STATE.STAY;
					}
				}
				else {
					endCluster();
					state = CLUSTER_STATE.UNKNOWN;
					// E.g. 2 proximate points out of the 5 needed gives 0.6.
					clusterStateConfValue = ((double) (minPoints - countProximate))/minPoints;
				}
			}
					
			// The decision above used the window before this point is added. The gap is truncated
			// to whole minutes, e.g. 479 s gives 7.
			if ((int) (Math.abs(point.TimeStamp - slidingWindow.get(slidingWindow.size()-1).TimeStamp)/60)  < maximumCorrelationTimeGap) {
				NavPointEx pex = new NavPointEx(point);
				// Oldest point out, newest in. The centroid keeps accumulating every point since
				// its last reset, not just the window.
				slidingWindow.remove(0);
				slidingWindow.addElement(pex);
				centroid.AddPoint(pex);
				int sz = slidingWindow.size()-1;
				slidingWindow.get(sz).DistanceFromCentroid      = centroid.GetDistance(slidingWindow.get(sz));
				slidingWindow.get(sz).DeltaDistanceFromCentroid 
				= slidingWindow.get(sz).DistanceFromCentroid - slidingWindow.get(sz-1).DistanceFromCentroid;
			}
			else { 
				// Start a fresh run, clear the window and the centroid
				slidingWindow.clear();
				centroid.Reset();
				endCluster();
				
				addToSlidingWindow(point);
				state = CLUSTER_STATE.UNKNOWN;
				clusterStateConfValue = 0.5;
			}
		}
		
		return true; 
	}

	public double GetClusterStateConfidence() {
		return clusterStateConfValue;
	}
	
	public NavPoint GetLocation() {
		return new NavPoint(centroid.GetLatitude(), centroid.GetLongitude());
	}
	
	public int GetClusterDuration() { // Return duration in seconds
		
		long current_duration = clusterStartTime;
		// Measured to the newest window point, in seconds.
		return (int) (slidingWindow.get(slidingWindow.size()-1).TimeStamp - current_duration);
	}
	
	private long GetDuration(long startTime, long endTime) {
		return endTime-startTime;
	}
	
	/**
	 * Repeated halving: starting from the point's speed, each window point from oldest to newest
	 * is averaged in. The newest point weighs 1/2 and the point's own speed 1/2^n.
	 */
	public double  GetLastN_Speed(NavPoint point, int hysteresis_window_sz) { 
		double calc_speed = point.Speed;
		int minw_sz = hysteresis_window_sz - 1;
		
		// Uses hysteresis_window_sz - 1 window points, clamped to the window size.
		int win_sz = (minw_sz > slidingWindow.size()) ? slidingWindow.size() : minw_sz;
		for (int j = (slidingWindow.size() - win_sz); j < slidingWindow.size(); j++) {
			calc_speed = (calc_speed + slidingWindow.get(j).Speed)/2;
		}	
		
		return calc_speed;
	}
	
	
	
	public void SetClusterStagnancyTimeMinutes(int stagnancyTimeMin) {
		StagnancyTimeMins = stagnancyTimeMin;
	}
	public void SetTravelSpeedThreshold(double travelSpeed) {
		minimumTravelSpeed = travelSpeed;
	}
	public void SetDeltaDistanceThreshold(double maxDistThreshold_deg) {
		deltaDistanceThreshold = maxDistThreshold_deg;
	}
	
	public void SetMaxClusterRadius(double maxClusterRadiusMiles) {
		maximumClusterRadius = maxClusterRadiusMiles;
	}

	public void SetMaxInClusterRoamingRadius(double maximumInClusterRoamingRadius) {
		this.maximumInClusterRoamingRadius = maximumInClusterRoamingRadius;
	}

	public void SetHysteresisWindow(int hystWindow) {
		speedHysteresisWindowSize = hystWindow;
	}

	public long GetUID() {
		return UID;
	}

	public long GetclusterStartTime() {
		return clusterStartTime;
	}

	public double GetStagnancyTimeMins() {
		return StagnancyTimeMins;
	}

	public CentroidPoint Getcentroid() {
		return centroid;
	}

	public double GetminimumTravelSpeed() {
		return minimumTravelSpeed;
	}

	/*
	 * The following classes are the innards of this clustering algorithm.
	 * They are wrapped inside the LocationCluster.
	 */
	
	public class CentroidPoint
	{
	    double Latitude;
	    double Longitude;
	    int   NumPoints;
	    double sumLat;
	    double sumLong;
	    NavPoint FirstPoint; //reference point to calculate max radius from
	    /**
	     * Only grows until Reset. It is the larger of the newest point's and the first point's
	     * distance to the mean.
	     */
	    double Radius;  //radius in miles of cluster
	    double currentRoamingDistance;

	    public CentroidPoint() {
	        FirstPoint = new NavPoint();
	    	Reset();
	    }

	    public void Reset() {
	        Latitude = 0.0;
	        Longitude = 0.0;
	        NumPoints = 0;
	        sumLat = 0.0;
	        sumLong = 0.0;
	        Radius = 0.0;
	        FirstPoint.initialize(0.0, 0.0);
	    }

	    public double GetLatitude() {
	        return Latitude;
	    }

	    public double GetLongitude() {
	        return Longitude;
	    }

	    public double GetRadius() {
	        return Radius;
	    }

	    public void AddPoint(NavPoint point) { // This is always called with an extended point
	       
	    	// FirstPoint is set by the first add after each Reset.
	    	if (NumPoints < 1) {
	    		FirstPoint.SetLatitude(point.GetLatitude());
	    		FirstPoint.SetLongitude(point.GetLongitude());
	    	}
	       
	        NumPoints++;
	        sumLat += point.GetLatitude();
	        sumLong += point.GetLongitude();
	        Latitude = sumLat / NumPoints; //new average latitude
	        Longitude = sumLong / NumPoints;
            NavPoint pt = new NavPoint(Latitude, Longitude);
	        Radius = Math.max(Radius, Math.max(point.GetDistanceMiles(pt), FirstPoint.GetDistanceMiles(pt))); // previous radius is always preserved

	        currentRoamingDistance = point.GetDistanceMiles(pt);
	    }

	    /**
	     * Euclidean distance in degrees.
	     */
	    public double GetDistance(NavPoint point) {
	        double dx = point.GetLatitude() - Latitude;
	        double dy = point.GetLongitude() - Longitude;
	        return Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	    }

	    public double GetApproxDistanceInKM(NavPoint point) {
	        return GetDistance(FirstPoint) * 6371.0 * 3.14159 / 180.0;
	    }
	}

	
	public class NavPointEx extends NavPoint {
		
		private double DistanceFromCentroid;
		private double DeltaDistanceFromCentroid;
		
		NavPointEx() {
			initialize(0.0, 0.0);
			init();
		    // Default timestamp is the current time in seconds.
		    this.TimeStamp           = (new Date()).getTime() / 1000;
		}
		
		NavPointEx(NavPoint navpoint) {
			this.Latitude  = navpoint.GetLatitude();
			this.Longitude = navpoint.GetLongitude();
			this.Speed 	   = navpoint.GetSpeed();
			this.Altitude  = navpoint.GetAltitude();
		    this.TimeStamp = navpoint.GetTimeStamp();
		    
		    init();
		}
		
		NavPointEx(NavPoint navpoint, long timeStamp) {
			this.Latitude  = navpoint.GetLatitude();
			this.Longitude = navpoint.GetLongitude();
			this.Speed 	   = navpoint.GetSpeed();
			this.Altitude  = navpoint.GetAltitude();
		    this.TimeStamp = timeStamp;
		    init();
		}
		
		void init() {
			this.DistanceFromCentroid      = 0.0;
			this.DeltaDistanceFromCentroid = 0.0;
		}
		
	}

}
