package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.dbobjects.interfaces.places.ILocationData;

import java.util.Vector;

/**
 * Feeds each location sample to the cluster agents and turns the resulting cluster state into a
 * per-sample visit event.
 */
public class FusedLocVisitDetector {
	
	static int numClusterAgents = 1;
	private static final String TAG = FusedLocVisitDetector.class.getSimpleName();
	/**
	 * Filled lazily by the first UpdateLocation. Until then the getters return zero values.
	 */
	Vector<LocationClusterAgent> ca_vec = new Vector<LocationClusterAgent>(numClusterAgents);
	
	CLUSTER_STATE prevState = CLUSTER_STATE.UNKNOWN;
	
	private SlidingWindow accuracySlidingWindow = new SlidingWindow();
	private SlidingWindow samplingIntervalWindow = new SlidingWindow();
	long prevSampleTime = 0;
	Boolean sparseTracking = false;
	
	private final int medianFilterSize = 7;
	private final ITSOLogger logger;
	
	// Transition to travel state only if faster than TRAVEL_SPEED_THRESHOLD
	// over WIN_SIZE_TO_TRANSITION_TO_TRAVEL points
	
	private static final int WIN_SIZE_TO_TRANSITION_TO_TRAVEL = 2; 
	private static final double TRAVEL_SPEED_THRESHOLD = 5.0;
	private static final int TIME_TO_TRANSITION_PAUSE_TO_STAY = 3; // Spend 3 minutes in PAUSE before going to STAY
		
	public FusedLocVisitDetector(ITSOLogger aLogger) {
		logger = aLogger;
	}
	
	/*
	 * Call this every time a new location is received
	 */
	public LocVisitState UpdateLocation(ILocationData ld)
	{
		LocVisitState client_state = LocVisitState.Unknown;
		
		try {
			double lat = ld.getLatitude();
			double lng = ld.getLongitude();
			ld.getAltitude();
			float accuracy = ld.getAccuracy();
			long tstamp = ld.getTime(); // In msecs
	
			// The first sample creates the single agent with default parameters and dense-sampling
			// setup.
			if (ca_vec.size() == 0) {
				ClusterParameters params = new ClusterParameters();
				LocationClusterAgent lca = new LocationClusterAgent(0, params); // At this point we always have one clustering agent and are not using accuracy to determine it
				ca_vec.addElement(lca);
				SetupClusteringForDenseSampling(); 
			}
			// The accuracy average covers earlier samples only. The current accuracy is added
			// after the loop.
			logger.d(TAG, "LocationCluster " + tstamp/1000 +" " + lat + " "  + lng + " " +  accuracy  + " " + accuracySlidingWindow.Average());

			// prevSampleTime advances only on accepted samples, so a rejected sample lengthens the
			// next measured interval.
			if (prevSampleTime != 0)
				samplingIntervalWindow.AddElement(tstamp - prevSampleTime);
			
			for (int i = 0; i < ca_vec.size(); i++) {
				LocationClusterAgent ca = ca_vec.get(i);
				
				// A sample more than twice as inaccurate as the average is skipped, e.g. an
				// average of 10 m rejects 25 m. Its accuracy still enters the window below.
				if (accuracy > 2.0*accuracySlidingWindow.Average()) {
					client_state = LocVisitState.Unknown; // Changing to Unknown when jumping positions because of high accuracy
				} else {
					// Minimum detectable cluster radius should be bigger than accuracy by some factor,
					// but never below 0.1 mile
					ca.SetMaxPlaceRadiusInMiles(Math.max(ConvertMetersToMiles(3.0*accuracySlidingWindow.Average()), 0.1));
 
					// 90000 ms is 90 s. The flag makes the agent switch once per change rather
					// than on every sample.
					if (samplingIntervalWindow.Average() > 90000 && sparseTracking == false) {
						ca.SetSparseTrackingMode(true);
						sparseTracking = true;
						logger.d(TAG, "LocationCluster: Changing to sparse tracking.");
					} else if (samplingIntervalWindow.Average() <= 90000 && sparseTracking == true) {
						ca.SetSparseTrackingMode(false);
						sparseTracking = false;
						logger.d(TAG, "LocationCluster: Changing to not sparse tracking.");
					}

					if (accuracy >= 15.0f) {
						ca.SetMaxTravelHysteresis();
					}
					
					if (ld.isHasSpeed()) {
						// Timestamps go to the agent in seconds.
						ca.AddGPSDataSpeed(lat, lng, accuracySlidingWindow.Average(), -1, tstamp/1000);
					}
					else {
						ca.AddGPSData(lat, lng, accuracySlidingWindow.Average(), tstamp/1000);
					}
					logger.d(TAG,  "ClusterInfo " + ca.DumpCurrentCluster(tstamp/1000));
				
					CLUSTER_STATE cur_state = ca.GetCurrentClusterState();
					boolean placehaschanged = ca.placeHasChanged();
					
					// VisitStart is reported only on the sample where the agent reports a place
					// change.
					if (cur_state == CLUSTER_STATE.STAY)
						client_state = placehaschanged ? LocVisitState.VisitStart : LocVisitState.VisitOngoing;
					
					// Reported once, on the first accepted non-STAY sample after STAY. It
					// overrides the result above.
					if (cur_state != CLUSTER_STATE.STAY && prevState == CLUSTER_STATE.STAY)
						client_state = LocVisitState.VisitEnd;
					
					// Not updated for rejected samples, so VisitEnd waits for the next accepted
					// one.
					prevState = cur_state;
					
					prevSampleTime = tstamp;
				}
			}
			
			accuracySlidingWindow.AddElement(accuracy);
			logger.i(TAG, "End of UpdateLocation()");
			return client_state;
		}
		catch(Exception e) {
			logger.e(TAG, "Exception in LocVisitState.UpdateLocation: "+e.getMessage());
			// Only the message is kept. The original exception type and stack are dropped.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/*
	 * This method forces an end to all active clusters.
	 */
	public void ForceEndCluster() {
		for (int i = 0; i < ca_vec.size(); i++) {
			LocationClusterAgent ca = ca_vec.get(i);
			ca.ForceEndCluster();
		}
		
		// Resetting here keeps the next non-STAY sample from reporting VisitEnd.
		prevState = CLUSTER_STATE.UNKNOWN;
	}

	/*
	 * Returns the cluster state confidence of the last agent
	 */
	public double getCurrentClusterStateConfidence() {
		// Returns 0 while no agent exists.
		double ret_val = 0;
		
		for (int i = 0; i < ca_vec.size(); i++) {
			LocationClusterAgent ca = ca_vec.get(i);
			ret_val = ca.GetClusterStateConfidence();
		}
		
		return ret_val;
	}
	/*
	 * Returns the current location of the first agent, or (0, 0) if there is none
	 */
	public TSOCoordinate getCurrentVisitCenter() {
		TSOCoordinate c;
		if (ca_vec.size() == 0) 
			c = new TSOCoordinate(0.0, 0.0);
		else {
			LocationClusterAgent ca = ca_vec.get(0);
			double lat = ca.GetCurrentLocation().GetLatitude();
			double lng = ca.GetCurrentLocation().GetLongitude();
			c = new TSOCoordinate(lat, lng);
		}
			
		return c;
	}
	
	public double getCurrentVisitRadius() {
		// The agent radius is in miles and is converted to meters here.
		return (ca_vec.size() == 0) ? 0.0 : ConvertMilesToMeters(ca_vec.get(0).GetClusterRadius());
	}

	private double ConvertMilesToMeters(double m) {
		return m*1609.34;
	}

	private double ConvertMetersToMiles(double m) {
		return m/1609.34;
	}

	
	private void SetupClusteringForDenseSampling() {
		for (int i = 0; i < ca_vec.size(); i++) {
			LocationClusterAgent ca = ca_vec.get(i);
			ca.SetDwellTimeMinutesForVariableLocationSampling(TIME_TO_TRANSITION_PAUSE_TO_STAY);
			ca.SetTravelSpeedThreshold(TRAVEL_SPEED_THRESHOLD);
			ca.SetHysteresisWindow(WIN_SIZE_TO_TRANSITION_TO_TRAVEL);
			ca.SetSparseTrackingMode(false);
		}
	}

	/**
	 * Differs from dense setup only in the sparse flag.
	 */
	private void SetupClusteringForSparseSampling() {
		for (int i = 0; i < ca_vec.size(); i++) {
			LocationClusterAgent ca = ca_vec.get(i);
			ca.SetDwellTimeMinutesForVariableLocationSampling(TIME_TO_TRANSITION_PAUSE_TO_STAY);
			ca.SetTravelSpeedThreshold(TRAVEL_SPEED_THRESHOLD);
			ca.SetHysteresisWindow(WIN_SIZE_TO_TRANSITION_TO_TRAVEL);
			ca.SetSparseTrackingMode(true);
		}
	}
	
	/*
	 * Need to call this whenever the sampling interval of the 
	 * injected location events changes
	 */
	public void handleChangedSamplingInterval(long si) { // Sampling interval is in msecs
		// Threshold is 60 s, unlike the 90 s average used in UpdateLocation. Before the first
		// UpdateLocation there are no agents, so this call has no effect.
		if (si > 1000*60) {
			SetupClusteringForSparseSampling();
		} else {
			SetupClusteringForDenseSampling();
		}
	}
}
