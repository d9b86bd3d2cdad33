/*
 * Records one change of an error state (which type, whether it became active, and when) and
 * converts it to and from a string-keyed map through IMappable. objectToMap writes changeTime,
 * isActive and, when set, errorType as its enum name; initObjectFromMap reads the same keys back,
 * so a freshly constructed object filled from that map equals the original.
 */
package com.intel.wearable.platform.timeiq.common.errorstatehandling;

import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class ErrorStateAuditObj implements IMappable {

	ErrorStateType errorType;
	boolean isActive;
	long changeTime;

	public ErrorStateAuditObj() {
		// empty
	}

	public ErrorStateAuditObj(ErrorStateType errorState, boolean isActive, long timeMillis) {
		this.errorType = errorState;
		this.isActive = isActive;
		this.changeTime = timeMillis;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ErrorStateAuditObj{");
		sb.append("errorType=").append(errorType);
		sb.append(", isActive=").append(isActive);
		sb.append(", changeTime=").append(changeTime);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ErrorStateAuditObj that = (ErrorStateAuditObj) o;

		if (isActive != that.isActive) return false;
		if (changeTime != that.changeTime) return false;
		if (errorType != that.errorType) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = errorType != null ? errorType.hashCode() : 0;
		result = 31 * result + (isActive ? 1 : 0);
		// Folds the 64-bit time into 32 bits by XOR of its high and low halves, as Long.hashCode
		// does.
		result = 31 * result + (int) (changeTime ^ (changeTime >>> 32));
		return result;
	}

	public ErrorStateType getErrorType() {
		return errorType;
	}

	public void setErrorType(ErrorStateType errorState) {
		this.errorType = errorState;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public long getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(long changeTime) {
		this.changeTime = changeTime;
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("changeTime", changeTime);
		if (errorType != null) {
			// Stored as the enum name so valueOf can read it back; a null type leaves the key out.
			map.put("errorType", errorType.name());
		}
		map.put("isActive", isActive);
		return map;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> audit) {

		// A null map leaves the object unchanged, and so does a missing key for its own field.
		if (audit == null) {return;}

		// Read as Number so Integer, Long or Double values all work, with longValue truncating a
		// fraction; any other type throws ClassCastException.
		Number tmpChangeTime = (Number) audit.get("changeTime");
		if (tmpChangeTime != null){
			changeTime = tmpChangeTime.longValue();
		}

		String tmpErrorType = (String) audit.get("errorType");
		if (tmpErrorType != null) {
			// valueOf throws IllegalArgumentException when the name matches no ErrorStateType
			// constant.
			errorType = ErrorStateType.valueOf(tmpErrorType);
		}

		Boolean tmpIsActive = (Boolean) audit.get("isActive");
		if (tmpIsActive != null) {
			isActive = tmpIsActive.booleanValue();
		}

	}

}
