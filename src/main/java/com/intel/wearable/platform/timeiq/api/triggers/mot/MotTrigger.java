/*
 * Trigger holding a MotType and a MotTransition, both required, built through MotTriggerBuilder.
 * Its type is always MOT. Construction first runs the base id check, then rejects a missing
 * MotType, then a missing MotTransition. In map form both are stored by name after the base keys,
 * and loading requires both.
 */
package com.intel.wearable.platform.timeiq.api.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

import java.util.Map;

public class MotTrigger extends BaseTrigger {

	private MotType m_motType;
	private MotTransition m_motTransition;

	private MotTrigger(MotTriggerBuilder builder) throws TriggerBuildException {
		// The builder's triggerType is not forwarded; the base always receives MOT, whatever
		// setTriggerType was given.
		this(builder.getId(), builder.getTag(), builder.motType, builder.motTransition, builder.getStatus(), builder.getTriggeredTime(), builder.getDueDate());
	}
	
	private MotTrigger(String id, String tag, MotType motType, MotTransition motTransition, TriggerStatus status, long triggeredTime, long dueDate) throws TriggerBuildException {
		super(id, TriggerType.MOT, tag, status, triggeredTime, dueDate);
		m_motType = motType;
		m_motTransition = motTransition;
		// Checked in this order, so a builder missing both reports MotTriggerMustHaveType.
		if (m_motType == null) throw new TriggerBuildException(TriggerBuildExceptionType.MotTriggerMustHaveType);
		if (m_motTransition == null) throw new TriggerBuildException(TriggerBuildExceptionType.MotTriggerMustHaveTransitionType);
	}
	/**
	 * Runs no checks; both fields stay null until initObjectFromMap sets them.
	 */
	public MotTrigger(){}
	public MotType getMotType() {
		return m_motType;
	}
	public MotTransition getMotTransition() {
		return m_motTransition;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		MotTrigger motTrigger = (MotTrigger) o;

		return m_motType == motTrigger.m_motType &&
				m_motTransition == motTrigger.m_motTransition;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Calls hashCode on both fields directly, so it expects them set, which build() and
		// initObjectFromMap enforce by throwing otherwise.
		result = 31 * result + (m_motType.hashCode());
		result = 31 * result + (m_motTransition.hashCode());
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MotTrigger{");
		// Embeds the whole base string, giving MotTrigger{BaseTrigger{...} m_motTransition=START,
		// m_motType=...}.
		sb.append(super.toString());
		sb.append(" m_motTransition=").append(m_motTransition);
		sb.append(", m_motType=").append(m_motType);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		super.initObjectFromMap(map);
		// If either key is missing, valueOf throws NullPointerException after the base fields have
		// already been overwritten.
		m_motType = MotType.valueOf((String)map.get("m_motType"));
		m_motTransition = MotTransition.valueOf((String)map.get("m_motTransition"));
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> res = super.objectToMap();

		// These keys match the ones initObjectFromMap reads.
		res.put("m_motType", m_motType.name());
		res.put("m_motTransition", m_motTransition.name());

		return res;
	}

	public static class MotTriggerBuilder extends BaseTriggerBuilder<MotTriggerBuilder> {
		private final MotType motType;
		private final MotTransition motTransition;
		public MotTriggerBuilder(MotType motType, MotTransition motTransition) {
			super(TriggerType.MOT);
			this.motType = motType;
			this.motTransition = motTransition;
		}
		public MotTrigger build() throws TriggerBuildException {
			return new MotTrigger(this);
		}	
	}

}
