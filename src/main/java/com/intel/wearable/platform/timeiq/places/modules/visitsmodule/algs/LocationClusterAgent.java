/*
 * Wraps one LocationCluster and feeds it GPS fixes, keeping the previous fix so it can work out
 * speed and distance when the caller gives none. Setter methods convert units and pass thresholds
 * on to the cluster. AddGPSData adds each point, then compares the cluster's stay duration with
 * the value from the previous add to decide whether a new cluster has started. Queries such as
 * placeHasChanged and GetClusterDurationSinceLastVisit read that shared state, so they reflect the
 * points added so far.
 */
package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs;

/*
 *
 *  Small class that contains and manages LocationCluster
 *  
 */

public class LocationClusterAgent {

	public LocationClusterAgent(int anInt, ClusterParameters aParam) {
		ClusterAgentID = anInt;
		_locClusterp = new LocationCluster(aParam);
		_prevPointp = new NavPoint();
		unknownCnt = 0;
		travelCnt = 0;
		pauseCnt = 0;
		stayCnt = 0;
		beginCnt = 0;
		_prevTotalDuration = 0;
		NEW_CLUSTER = true;
		_preClusterID = 0;
	}

	public LocationClusterAgent() {
		ClusterAgentID = -1;
		_locClusterp = new LocationCluster();
		_prevPointp = new NavPoint();
		unknownCnt = 0;
		travelCnt = 0;
		pauseCnt = 0;
		stayCnt = 0;
		beginCnt = 0;
		_prevTotalDuration = 0;
		NEW_CLUSTER = true;
		_preClusterID = 0;
	}

	/**
	 * Converts a dwell time to whole minutes, adding ten seconds per speed sample and rounding up;
	 * for example aDouble 2 and SPEED_SAMPLE_N 5 give (120 + 50) / 60 = 2.83, so the stagnancy
	 * time becomes 3 minutes.
	 */
	public void SetDwellTimeMinutes(double aDouble, int SPEED_SAMPLE_N) {
		int accumulatedTWO_MIN = SPEED_SAMPLE_N * 10;
		double TWO_MIN = 60 * aDouble;
		double accumulatedTWO_MINSinMINS = (TWO_MIN + accumulatedTWO_MIN) / 60;
		int accumulatedTWO_MINSinMINSashole = (int) Math.ceil(accumulatedTWO_MINSinMINS);
		SetClusterStagnancyTimeMinutes(accumulatedTWO_MINSinMINSashole);
	}

	/**
	 * Uses the minutes as given, without the per-sample padding, and also switches the cluster to
	 * variable sampling.
	 */
	public void SetDwellTimeMinutesForVariableLocationSampling(int timeInMins) {
		SetClusterStagnancyTimeMinutes(timeInMins);
		SetVariableLocationSamplingMode(true);
	}

	public void SetVariableLocationSamplingMode(boolean anBool) {
		_locClusterp.setVariableSamplingRate(anBool);
	}

	public void SetMaxTravelHysteresis() {
		SetHysteresisWindow(10);
		SetTravelSpeedThreshold(10.0);
	}

	private void SetMaxClusterRadiusInMiles(double val) {
		SetMaxClusterRadius(val);
	}

	public void SetMaxPlaceRadiusInMiles(double anInt) {
		SetMaxInClusterRoamingRadius(anInt);
	}

	public void SetPointToPointDistanceThresholdMeters(double anInt) {
		SetDeltaDistanceThreshold(anInt);
	}

	public void SetSparseTrackingModeTo(boolean anBool) {
		_locClusterp.SetSparseTrackingMode(anBool);
	}

	/**
	 * Returns true once per change of cluster ID, then stores the new ID so later calls return
	 * false until the ID moves again.
	 */
	private boolean isClusterChanged() {
		boolean answer = false;
		if (oldClusterID != GetClusterID()) {
			answer = true;
			oldClusterID = GetClusterID();
		}
		return answer;
	}

	/**
	 * Counts an ID change only while the state is STAY; a change seen in another state leaves
	 * oldClusterID alone, so it is reported later, once the cluster reaches STAY.
	 */
	public boolean placeHasChanged() {
		CLUSTER_STATE aCLUSTER_STATE = GetCurrentClusterState();
		boolean answer = false;
		if ((oldClusterID != GetClusterID()) && (aCLUSTER_STATE == CLUSTER_STATE.STAY)) {
			answer = true;
			oldClusterID = GetClusterID();
		}
		return answer;
	}

	public long getClusterID() {
		return (GetClusterID());
	}

	/**
	 * Derives the speed from the previous fix, then delegates to the overload that takes a speed.
	 */
	public boolean AddGPSData(double aLat, double aLon, double anAccuracy, long aTimeStamp) {

		NavPoint present = new NavPoint(aLat, aLon, anAccuracy, aTimeStamp);
		double spd2 = 0.0;
		double dist2 = 0.0;
		// A previous point at exactly 0,0 counts as no previous fix, so the first call passes
		// speed 0 and distance 0.
		if (_prevPointp.GetLatitude() != 0.0 || _prevPointp.GetLongitude() != 0.0) {
			// With equal timestamps the computed speed would use an almost-zero interval, so the
			// previous point's speed is reused instead.
			if (aTimeStamp != _prevPointp.GetTimeStamp()) {
				spd2 = present.GetSpeedMPH(_prevPointp);
			} else {
				spd2 = _prevPointp.GetSpeed();
			}
			dist2 = present.GetDistanceKM(_prevPointp);
		}
		// Kept for GetSpeedFromLast2Points and GetDistanceToPrevPoint.
		speedFromLastPointMPH = spd2;
		distanceToPrePointKM = dist2;
		return AddGPSData(aLat, aLon, anAccuracy, spd2, aTimeStamp);
	}

	public boolean AddGPSData(double aLat, double aLon, double anAccuracy, double aSpeed, long aTimeStamp) {
		NavPoint aPoint = new NavPoint(aLat, aLon, anAccuracy, aSpeed);
		aPoint.TimeStamp = aTimeStamp;
		// The cluster gets the point before _prevPointp is overwritten, and the next call's speed
		// is measured against this fix.
		_locClusterp.AddPoint(aPoint);

		_prevPointp.Latitude = aLat;
		_prevPointp.Longitude = aLon;
		_prevPointp.Accuracy = anAccuracy;
		_prevPointp.TimeStamp = aTimeStamp;
		_prevPointp.Speed = aSpeed;

		// GetClusterTotalDuration is zero outside STAY, so growth means the same stay goes on;
		// zero or a drop (leaving STAY, or a restarted start time) sets NEW_CLUSTER. It must run
		// before _prevTotalDuration is replaced below.
		_durationSinceLastVisit = GetClusterTotalDuration() - _prevTotalDuration;
		if (_durationSinceLastVisit > 0)
			NEW_CLUSTER = false;
		else
			NEW_CLUSTER = true;
		_prevTotalDuration = GetClusterTotalDuration();

		return (true);
	}

	public boolean AddGPSDataSpeed(double aLat, double aLon, double anAccuracy, double aSpeed, long aTimeStamp) {
		// The speed arrives in meters per second and becomes mph through * 3600 / 1609; for
		// example 10 m/s becomes about 22.37 mph.
		NavPoint aPoint = new NavPoint(aLat, aLon, anAccuracy, (aSpeed * 3600) / 1609);
		aPoint.TimeStamp = aTimeStamp;
		_locClusterp.AddPoint(aPoint);

		_prevPointp.Latitude = aLat;
		_prevPointp.Longitude = aLon;
		_prevPointp.Accuracy = anAccuracy;
		_prevPointp.TimeStamp = aTimeStamp;
		_prevPointp.Speed = (aSpeed * 3600) / 1609;

		_durationSinceLastVisit = GetClusterTotalDuration() - _prevTotalDuration;
		if (_durationSinceLastVisit > 0)
			NEW_CLUSTER = false;
		else
			NEW_CLUSTER = true;
		_prevTotalDuration = GetClusterTotalDuration();

		return (true);
	}

	public void ForceEndCluster() {
		_locClusterp.ForceEndCluster();
	}

	public CLUSTER_STATE GetCurrentClusterState() {
		CLUSTER_STATE ans = _locClusterp.state;
		return (ans);
	}

	/**
	 * Builds a log line for the current state. Each call increments that state's counter, so the
	 * counts are calls, not clusters. BEGIN shows stagnancy minutes and the speed threshold, PAUSE
	 * and STAY show the centroid radius passed through NavPoint.ToFeet, and the speed is the last
	 * fix's.
	 */
	public String DumpCurrentCluster(long aTimeStamp) {
		String aStr;
		NavPoint aP = _locClusterp.GetLocation();
		double aLat = aP.Latitude;
		double aLong = aP.Longitude;
		double aSpeed = _prevPointp.Speed;
		int aDUR_MIN = (int) _locClusterp.GetStagnancyTimeMins();
		double aDIST_FT = NavPoint.ToFeet(_locClusterp.Getcentroid().GetRadius());
		double tSTHRESH_MPH = _locClusterp.GetminimumTravelSpeed();

		switch (_locClusterp.state) {
		case BEGIN: {
			aStr = "[Begin:" + (++beginCnt) + ":" + aDUR_MIN + "m:" + tSTHRESH_MPH + "mph] " + aLat + ";" + aLong + ";"
					+ aSpeed + ";" + aTimeStamp;
			break;
		}
		case PAUSE: {
			aStr = "[Pause:" + (++pauseCnt) + ":" + aDIST_FT + "ft] " + aLat + ";" + aLong + ";" + aSpeed + ";"
					+ aTimeStamp;
			break;
		}
		case STAY: {
			aStr = "[Stay:" + (++stayCnt) + ":" + aDIST_FT + "ft] " + aLat + ";" + aLong + ";" + aSpeed + ";"
					+ aTimeStamp;
			break;
		}
		case TRAVEL: {
			aStr = "[Travel:" + (++travelCnt) + "] " + aLat + ";" + aLong + ";" + aSpeed + ";" + aTimeStamp;
			break;
		}
		default: {
			aStr = "[Unknown:" + (++unknownCnt) + "] " + aLat + ";" + aLong + ";" + aSpeed + ";" + aTimeStamp;
		}
		} // switch
		return (aStr);
	}

	public int GetClusterDurationSinceLastVisit() {
		int answer;

		// On a new cluster the whole stay so far is reported; otherwise only the growth since the
		// previous add.
		if (NEW_CLUSTER) {
			answer = GetClusterTotalDuration();
		} else {
			answer = _durationSinceLastVisit;
		}
		return answer;
	}

	/**
	 * In timestamp units (seconds, per NavPoint), from the cluster start to the last fix; 0 in any
	 * state but STAY.
	 */
	public int GetClusterTotalDuration() {
		int answer = 0;
		if (_locClusterp.state == CLUSTER_STATE.STAY) {
			answer = (int) (_prevPointp.GetTimeStamp() - _locClusterp.GetclusterStartTime());
		}
		return answer;
	}

	public void SetTravelSpeedThreshold(double aSpeed) {
		_locClusterp.SetTravelSpeedThreshold(aSpeed); // MPHs
	}

	public void SetHysteresisWindow(int aWindowSize) {
		_locClusterp.SetHysteresisWindow(aWindowSize);
	}

	private void SetMaxClusterRadius(double aRadiusMiles) {
		_locClusterp.SetMaxClusterRadius(aRadiusMiles);
	}

	public void SetDeltaDistanceThreshold(double aDistanceMeters) {
		// Scales meters by 180 / 2.001506989E07 before passing the value on; for example 100 m
		// becomes about 0.0009.
		_locClusterp.SetDeltaDistanceThreshold((180 * aDistanceMeters) / (2.001506989E07)); // meters
	}

	public void SetSparseTrackingMode(boolean onOrOff) {
		_locClusterp.SetSparseTrackingMode(onOrOff);
	}

	/**
	 * Also records the ID in _preClusterID; getClusterID and both change checks go through here.
	 */
	public long GetClusterID() {
		_preClusterID = _locClusterp.GetUID();
		return (_locClusterp.GetUID());
	}

	public com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.NavPoint GetCurrentLocation() {
		com.intel.wearable.platform.timeiq.places.modules.visitsmodule.algs.NavPoint aNavPoint = _locClusterp.GetLocation();
		return (aNavPoint);
	}

	public double GetClusterRadius() {
		double aRad = _locClusterp.Getcentroid().GetRadius();
		return (aRad);
	}

	public void SetMaxInClusterRoamingRadius(double aDistMiles) {
		_locClusterp.SetMaxInClusterRoamingRadius(aDistMiles);
	}

	public void SetClusterStagnancyTimeMinutes(int aMinutes) {
		_locClusterp.SetClusterStagnancyTimeMinutes(aMinutes);
	}

	public double GetSpeedFromLast2Points() {
		return (speedFromLastPointMPH);
	}

	public double GetDistanceToPrevPoint() {
		return (distanceToPrePointKM);
	}

	public int getClusterAgentID() {
		return ClusterAgentID;
	}

	public double GetClusterStateConfidence() {
		return (_locClusterp.GetClusterStateConfidence());
	}

	private int unknownCnt;
	private int travelCnt;
	private int pauseCnt;
	private int stayCnt;
	private int beginCnt;
	private int _durationSinceLastVisit;
	private int _prevTotalDuration;
	/**
	 * Stays true until an added point extends an existing STAY.
	 */
	private boolean NEW_CLUSTER;
	/**
	 * Starts at -1, so the first ID that differs from -1 counts as a change.
	 */
	private long oldClusterID = -1;
	private long _preClusterID;
	private double speedFromLastPointMPH;
	private double distanceToPrePointKM;
	private int ClusterAgentID;
	private LocationCluster _locClusterp;
	private NavPoint _prevPointp;
}
