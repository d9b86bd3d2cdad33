/*
 * Plain data holder for one phone call (state, start time, duration in seconds and number) that
 * converts to and from a string-keyed map through IMappable. objectToMap and initObjectFromMap use
 * the same four key names, so renaming a key in one method requires the same change in the other.
 */
package com.intel.wearable.platform.timeiq.common.calls;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class CallData implements IMappable {
	private CallState callState;
	private long callStartTime;
	private int durationInSeconds;
	private String number;

	public CallData() {

	}

	public CallData(String $number, long $callStartTime, CallState $callState, int $durationInSeconds) {
		callState = $callState;
		callStartTime = $callStartTime;
		durationInSeconds = $durationInSeconds;
		number = $number;
	}

	public CallState getCallState() {
		return callState;
	}

	public void setCallState(CallState callState) {
		this.callState = callState;
	}

	public long getCallStartTime() {
		return callStartTime;
	}

	public void setCallStartTime(long callStartTime) {
		this.callStartTime = callStartTime;
	}

	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	public void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CallData{");
		sb.append("callState=").append(callState);
		sb.append(", callStartTime=").append(callStartTime);
		sb.append(", durationInSeconds=").append(durationInSeconds);
		sb.append(", number='").append(number).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * A missing key leaves callState, callStartTime or durationInSeconds unchanged, but number is
	 * always reassigned, so a map without it sets number to null. Numbers are read through Number,
	 * so a Long, Integer or Double all work; a Double of 12.7 becomes 12. An unknown state name
	 * makes valueOf throw IllegalArgumentException.
	 */
	@Override
	public void initObjectFromMap(Map<String, Object> data) {
		String callStateStr = (String)data.get("callState");
		if (callStateStr != null) {
			callState = CallState.valueOf(callStateStr);
		}

		Number num = (Number) data.get("callStartTime");
		if (num != null){
			callStartTime = num.longValue();
		}

		num = (Number) data.get("durationInSeconds");
		if (num != null){
			durationInSeconds = num.intValue();
		}

		number = (String)data.get("number");
	}

	/**
	 * A null callState or number is left out of the map, which initObjectFromMap then treats as
	 * absent; both primitives are always written.
	 */
	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		if (callState != null) {
			map.put("callState", callState.name());
		}
		map.put("callStartTime", callStartTime);
		map.put("durationInSeconds", durationInSeconds);
		if (number != null) {
			map.put("number", number);
		}
		return map;
	}
}
