/*
 * Trigger holding a ChargeTriggerType, built by ChargeTriggerBuilder. Its type is always CHARGE,
 * and the charge type is checked after the base checks. In map form the charge type is stored by
 * name under "m_chargeTriggerType", next to the base keys.
 */
package com.intel.wearable.platform.timeiq.api.triggers.charge;

import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

import java.util.Map;
import java.util.Objects;

public class ChargeTrigger extends BaseTrigger {
	
	private ChargeTriggerType m_chargeTriggerType;

	private ChargeTrigger(ChargeTriggerBuilder builder) throws TriggerBuildException {
		// The builder's triggerType is never forwarded; the private constructor always passes
		// CHARGE to the base, so setTriggerType on this builder does not change the result.
		this(builder.getId(), builder.getTag(), builder.chargeTriggerType, builder.getStatus(), builder.getTriggeredTime(), builder.getDueDate());
	}
	
	private ChargeTrigger(String id, String tag, ChargeTriggerType chargeTriggerType, TriggerStatus status, long triggeredTime, long dueDate) throws TriggerBuildException {
		super(id, TriggerType.CHARGE, tag, status, triggeredTime, dueDate);
		m_chargeTriggerType = chargeTriggerType;

		// Runs after the base constructor's checks, so a missing id is reported before a missing
		// charge type.
		if (m_chargeTriggerType == null) throw new TriggerBuildException(TriggerBuildExceptionType.ChargeTriggerMustHaveType);
	}
	
	public ChargeTrigger(){}
	
	public ChargeTriggerType getChargeTriggerType() {
		return m_chargeTriggerType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ChargeTrigger that = (ChargeTrigger) o;

		return m_chargeTriggerType == that.m_chargeTriggerType;
	}

	@Override
	public int hashCode() {
		// Objects.hash(a, b) works out to 31*(31+a)+b, mixing the base hash with the charge type's
		// hash; a null charge type counts as 0.
		return Objects.hash(super.hashCode(), m_chargeTriggerType);
	}

	@Override
	public String toString() {
		return "ChargeTrigger{" +
				"m_chargeTriggerType=" + m_chargeTriggerType +
				"}";
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		super.initObjectFromMap(map);
		String valStr = (String) map.get("m_chargeTriggerType");
		// A missing or null key leaves the current charge type unchanged, unlike the base fields,
		// which must be present.
		if(valStr != null) {
			m_chargeTriggerType = ChargeTriggerType.valueOf(valStr);
		}

	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> baseMap = super.objectToMap();
		// The key is left out when the charge type is null, which the loader accepts.
		if(m_chargeTriggerType != null) {
			baseMap.put("m_chargeTriggerType", m_chargeTriggerType.name());
		}
		return baseMap;
	}

	public static class ChargeTriggerBuilder extends BaseTriggerBuilder<ChargeTriggerBuilder> {
		private final ChargeTriggerType chargeTriggerType;
		public ChargeTriggerBuilder(ChargeTriggerType chargeTriggerType) {
			super(TriggerType.CHARGE);
			this.chargeTriggerType = chargeTriggerType;
		}
		public ChargeTrigger build() throws TriggerBuildException {
			return new ChargeTrigger(this);
		}
	}
}
