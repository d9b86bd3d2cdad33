/*
 * Holds statistics for one policy mode: its duration in minutes and per-sensor sample counts. One
 * constructor takes the duration directly and leaves the start and end times at 0. The other
 * derives the duration from the two timestamps. Both constructors copy the counts into the
 * object's own map, while the setter stores the given map as it is.
 */
package com.intel.wearable.platform.timeiq.sensors.replay;

import com.intel.wearable.platform.timeiq.dbobjects.places.SensorType;
import com.intel.wearable.platform.timeiq.dbobjects.places.policy.PolicyMode;

import java.util.HashMap;
import java.util.Map;

public class PolicyStats {
	private  PolicyMode policyMode;
	private  long durationInMinutes;
    private  long endTime;
    private  long startTime;
	private Map<SensorType,Integer> sensorsSampleCounter = new HashMap<SensorType,Integer>();
	
	public PolicyStats(PolicyMode policyMode, int durationInMinutes,  Map<SensorType,Integer> sensorsSampleCounter){
		this.policyMode = policyMode;
		this.durationInMinutes = durationInMinutes;
		// Copies entries, so later changes to the caller's map do not show up here.
		for (SensorType sensorType : sensorsSampleCounter.keySet()){
			this.sensorsSampleCounter .put(sensorType, sensorsSampleCounter.get(sensorType));
		}
	}
	public PolicyStats(PolicyMode policyMode, long startTime, long endTime, Map<SensorType,Integer> sensorsSampleCounter){
		this.policyMode = policyMode;
		this.startTime = startTime;
		this.endTime = endTime;
		// Integer division truncates partial minutes. Example: start 0 and end 150,000 ms gives 2
		// minutes, not 2.5. If end is before start, the result is negative.
		this.durationInMinutes  = (endTime-startTime )/(1000*60);
		for (SensorType sensorType : sensorsSampleCounter.keySet()){
			this.sensorsSampleCounter .put(sensorType, sensorsSampleCounter.get(sensorType));
		}
	}
	
	public Map<SensorType, Integer> getSensorsSampleCounter() {
		// Returns the internal map, so changes made by the caller alter these statistics.
		return sensorsSampleCounter;
	}
	public void setSensorsSampleCounter(Map<SensorType, Integer> sensorsSampleCounter) {
		this.sensorsSampleCounter = sensorsSampleCounter;
	}
	public long getDurationInMinutes() {
		return durationInMinutes;
	}
	public void setDurationInMinutes(long durationInMinutes) {
		this.durationInMinutes = durationInMinutes;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public PolicyMode getPolicyMode() {
		return policyMode;
	}
	public void setPolicyMode(PolicyMode policyMode) {
		this.policyMode = policyMode;
	}
    

}
