package com.intel.wearable.platform.timeiq.api.triggers.wakeUp;

import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrableInstance;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

import java.util.Map;

/**
 * Trigger that fires when the user wakes up on the day of its wake-up date. Its type is always
 * WAKE_UP.
 */
public class WakeUpTrigger extends BaseTrigger implements IRecurrableInstance {

	private static final String WAKE_UP_DATE_FIELD = "wakeUpDate";

	private long m_wakeUpDate;

	private WakeUpTrigger(WakeUpTriggerBuilder builder) throws TriggerBuildException {
		this(builder.getId(), builder.getTag(), builder.wakeUpDate, builder.getStatus(), builder.getTriggeredTime(), builder.getDueDate());
	}

	private WakeUpTrigger(String id, String tag, long wakeUpDate, TriggerStatus status, long triggeredTime, long dueDate) throws TriggerBuildException {
		super(id, TriggerType.WAKE_UP, tag, status, triggeredTime, dueDate);
		m_wakeUpDate = wakeUpDate;
	}

	public WakeUpTrigger(){}

	public long getWakeUpDate() {
		return m_wakeUpDate;
	}

	@Override
	public Long getRecurrenceInstanceTime() {
		return m_wakeUpDate;
	}

	@Override
	public Long getRecurrenceInstanceEndTime() {
		return m_wakeUpDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		WakeUpTrigger that = (WakeUpTrigger) o;

		return m_wakeUpDate == that.m_wakeUpDate;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (int) (m_wakeUpDate ^ (m_wakeUpDate >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "WakeUpTrigger{" +
				"m_wakeUpDate=" + m_wakeUpDate +
				"}";
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		super.initObjectFromMap(map);
		Number value = (Number) map.get(WAKE_UP_DATE_FIELD);
		if (value != null) {
			m_wakeUpDate = value.longValue();
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> baseMap = super.objectToMap();
		baseMap.put(WAKE_UP_DATE_FIELD, m_wakeUpDate);
		return baseMap;
	}

	public static class WakeUpTriggerBuilder extends BaseTriggerBuilder<WakeUpTriggerBuilder> {
		private final long wakeUpDate;
		public WakeUpTriggerBuilder(long wakeUpDate) {
			super(TriggerType.WAKE_UP);
			this.wakeUpDate = wakeUpDate;
		}
		public WakeUpTrigger build() throws TriggerBuildException {
			return new WakeUpTrigger(this);
		}
	}
}
