/*
 * Holds the fields all triggers share (id, type, tag, status, triggered time, due date) and
 * converts them to and from a string-keyed map. A generic builder collects the values, with a
 * generated id and -1 time defaults. The protected constructor copies them and rejects a missing
 * id or type with TriggerBuildException. Subclasses pass a fixed type to that constructor, then
 * check their own fields. Their map methods call these first and then add their own keys.
 */
package com.intel.wearable.platform.timeiq.api.triggers;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.triggers.TriggerStatus;

import java.util.HashMap;
import java.util.Map;

public class BaseTrigger implements IMappable, ITrigger {

	private String id;
	private TriggerType triggerType;
	private String tag;
	private TriggerStatus status;
	private long triggeredTime;
	private long dueDate;

	/**
	 * Reads the builder's private fields directly, which works because the builder is nested here;
	 * subclasses go through its getters instead.
	 */
	protected BaseTrigger(BaseTriggerBuilder builder) throws TriggerBuildException {
		this(builder.id, builder.triggerType, builder.tag, builder.getStatus(), builder.getTriggeredTime(),
				builder.dueDate);
	}
	
	protected BaseTrigger(String id, TriggerType triggerType, String tag, TriggerStatus status, long triggeredTime, long dueDate) throws TriggerBuildException {
		this.id = id;
		this.triggerType = triggerType;
		this.tag = tag;
		this.status = status;
		this.triggeredTime = triggeredTime;
		this.dueDate = dueDate;
		
		// The id is checked before the type, so a builder lacking both reports TriggerMustHaveId.
		// An empty id counts as missing.
		if (this.id == null || this.id.isEmpty()) throw new TriggerBuildException(TriggerBuildExceptionType.TriggerMustHaveId);
		if (this.triggerType == null) throw new TriggerBuildException(TriggerBuildExceptionType.TriggerMustHaveType);
	}
	
	/**
	 * Runs no checks, so id, type and status stay null until initObjectFromMap sets them.
	 */
	public BaseTrigger(){}

	public TriggerType getTriggerType() {
		return triggerType;
	}

	public String getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public TriggerStatus getStatus() {
		return status;
	}

	public long getTriggeredTime() {
		return triggeredTime;
	}

	public long getDueDate() {
		return dueDate;
	}

	/**
	 * -1 means no due date. The builder sets it by default, and initObjectFromMap sets it when the
	 * key is absent or null.
	 */
	public boolean isTriggerDueDate() {
		return dueDate != -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a BaseTrigger never equals a subclass instance
		// with the same base fields.
		if (o == null || getClass() != o.getClass()) return false;

		BaseTrigger that = (BaseTrigger) o;

		return triggeredTime == that.triggeredTime &&
				dueDate == that.dueDate &&
				triggerType == that.triggerType &&
				(id != null ? id.equals(that.id) : that.id == null) &&
				(tag != null ? tag.equals(that.tag) : that.tag == null) &&
				status == that.status;

	}

	@Override
	public int hashCode() {
		int result = triggerType != null ? triggerType.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (tag != null ? tag.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		// Folds each long into an int by xoring its halves. For the default -1 this gives
		// 0xFFFFFFFF00000000, which casts to 0.
		result = 31 * result + (int) (triggeredTime ^ (triggeredTime >>> 32));
		result = 31 * result + (int) (dueDate ^ (dueDate >>> 32));
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("BaseTrigger{");
		sb.append("id='").append(id).append('\'');
		sb.append(", triggerType=").append(triggerType);
		sb.append(", tag='").append(tag).append('\'');
		sb.append(", status=").append(status);
		sb.append(", triggeredTime=").append(triggeredTime);
		sb.append(", dueDate=").append(dueDate);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map) {
		// valueOf throws NullPointerException on a missing key and IllegalArgumentException on an
		// unknown name. triggeredTime must also be present; only dueDate is optional.
		triggerType = TriggerType.valueOf((String)map.get("triggerType"));
		id = (String)  map.get("id");
		tag = (String) map.get("tag");
		status = TriggerStatus.valueOf((String)map.get("status"));
		triggeredTime = ((Number)map.get("triggeredTime")).longValue();
		dueDate = -1;
		if(map.containsKey("dueDate")) {
			Number value = (Number) map.get("dueDate");
			if(value != null) {
				dueDate = value.longValue();
			}
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> res = new HashMap<String, Object>();
		// name() needs type and status set. dueDate is written even when it is -1, and it loads
		// back with the same meaning.
		res.put("triggerType", triggerType.name());
		res.put("id", id);
		res.put("tag", tag);
		res.put("status", status.name());
		res.put("triggeredTime", triggeredTime);
		res.put("dueDate", dueDate);

		return res;
	}

	/**
	 * T is the concrete builder type, so chained setters return the subclass builder and its
	 * build() stays reachable.
	 */
	public static class BaseTriggerBuilder<T extends BaseTriggerBuilder> {
		private TriggerType triggerType;
		private String id;
		private String tag;
		private TriggerStatus status;
		private long triggeredTime;
		private long dueDate;

		/**
		 * The defaults are an id of "Trigger_" plus the type name, " : " and a new UUID, status
		 * NA, and -1 for both times.
		 */
		protected BaseTriggerBuilder(TriggerType triggerType) {
			this.triggerType = triggerType;
			id = generateId(triggerType);
			status = TriggerStatus.NA;
			triggeredTime = -1;
			dueDate = -1;
		}
		
		/**
		 * Copies every value including the id, so the new trigger keeps the same identity unless
		 * setId or generateNewId is called.
		 */
		protected BaseTriggerBuilder(ITrigger trigger) {
			this.triggerType = trigger.getTriggerType();
			id = trigger.getId();
			tag = trigger.getTag();
			status = trigger.getStatus();
			triggeredTime = trigger.getTriggeredTime();
			dueDate = trigger.getDueDate();
		}
		
		public T setTriggerType(TriggerType triggerType) {
			this.triggerType = triggerType;
			return (T) this;
		}

		public T setId(String id) {
			this.id = id;
			return (T) this;
		}

		/**
		 * Uses the current triggerType, so call it after setTriggerType if the id prefix should
		 * show the new type.
		 */
		public T generateNewId()	{
			this.id = generateId(this.triggerType);
			return (T) this;
		}

		public T tag(String tag) {
			this.tag = tag;
			return (T) this;
		}

		public T setStatus(TriggerStatus status) {
			this.status = status;
			return (T) this;
		}

		public T setTriggeredTime(long triggeredTime) {
			this.triggeredTime = triggeredTime;
			return (T) this;
		}

		public T setDueDate(long dueDate)	{
			this.dueDate = dueDate;
			return (T) this;
		}
		
		public String getId() {
			return id;
		}

		public String getTag() {
			return tag;
		}

		public TriggerType getTriggerType() {
			return triggerType;
		}

		public TriggerStatus getStatus() {
			return status;
		}

		public long getTriggeredTime() {
			return triggeredTime;
		}

		public long getDueDate() {
			return dueDate;
		}
		private String generateId(TriggerType triggerType) {
			return "Trigger_" + (triggerType != null ? triggerType.name() : "") + " : " + UUIDGenerator.getNewId();
		}
	}
}
