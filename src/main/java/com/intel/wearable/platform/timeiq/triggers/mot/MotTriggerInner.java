/*
 * Stored form of a MOT trigger: adds a motion type and a transition to the base trigger data,
 * converts to and from a string-keyed map for storage, and rebuilds the public trigger through its
 * builder. equals and hashCode include both fields on top of the base ones.
 */
package com.intel.wearable.platform.timeiq.triggers.mot;

import com.intel.wearable.platform.timeiq.api.common.protocol.enums.MotType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerBuildException;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTransition;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.triggers.BaseTriggerInner;

import java.util.Map;

/**
 * inner motTrigger
 */
public class MotTriggerInner extends BaseTriggerInner {
	private static final String MOT_TYPE_FIELD = "m_motType";
	private static final String MOT_TRANSITION_FIELD = "m_motTransition";
	private MotType m_motType;
	private MotTransition m_motTransition;

	/**
	 * Leaves both MOT fields null until initObjectFromMap fills them.
	 */
	public MotTriggerInner(
	) {
		super();
	}

	public MotTriggerInner(MotTrigger motTrigger) {
		// Resolves the time utility from the global ClassFactory singleton.
		this(motTrigger, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}

	public MotTriggerInner(MotTrigger motTrigger, ITSOTimeUtil timeUtil) {
		super(motTrigger, timeUtil);
		m_motType = motTrigger.getMotType();
		m_motTransition = motTrigger.getMotTransition();
	}

	/**
	 * get event MOT for trigger
	 * @return MOT
	 */
	public MotType getMotType() {
		return m_motType;
	}

	/**
	 * get event MOT transition for trigger
	 * @return MOT transition
	 */
	public MotTransition getMotTransition() {
		return m_motTransition;
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		MotTriggerInner that = (MotTriggerInner) o;

		// Fields are compared by reference, so two null fields count as equal.
		return (this.m_motTransition == that.m_motTransition)
				&& (this.m_motType == that.m_motType);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (m_motTransition != null ? m_motTransition.hashCode() : 0);
		result = 31 * result + (m_motType != null ? m_motType.hashCode() : 0);

		return result;
	}

	@Override
	public void initObjectFromMap(Map<String, Object> objectRep) {
		if(objectRep!=null) {
			super.initObjectFromMap(objectRep);
			// The stored values must be names accepted by valueOf, as written by objectToMap; a
			// null map leaves the object unchanged.
			m_motType = MotType.valueOf((String)objectRep.get(MOT_TYPE_FIELD));
			m_motTransition = MotTransition.valueOf((String)objectRep.get(MOT_TRANSITION_FIELD));
		}
	}

	@Override
	public Map<String, Object> objectToMap() {
		Map<String, Object> resultMap =  super.objectToMap();
		// Null fields are left out of the map rather than stored as null.
		if(m_motType!=null){
			resultMap.put(MOT_TYPE_FIELD,m_motType.toString());
		}
		if(m_motTransition !=null){
			resultMap.put(MOT_TRANSITION_FIELD,m_motTransition.toString());
		}
		return resultMap;
	}

	@Override
	public ITrigger createTrigger() {
		ITrigger result = null;
		MotTrigger.MotTriggerBuilder triggerBuilder = new MotTrigger.MotTriggerBuilder(getMotType(),getMotTransition());
		setBaseData(triggerBuilder);
		try {
			// If the builder rejects the data, the exception is only printed and null is returned,
			// so callers must handle a null trigger.
			result = triggerBuilder.build();
		} catch (TriggerBuildException e) {
			e.printStackTrace();
		}
		return result;
	}

}
