/*
 * Holds one reference reminder's internal state: a reference string and its ReferenceReminderType,
 * on top of the shared base reminder data. The object is built from a public ReferenceReminder. It
 * is saved and restored as a string-keyed map through objectToMap and initObjectFromMap, and
 * createReminder turns it back into a public reminder. The map keys are "reference" and
 * "referenceType", and null fields are left out of the map.
 */
package com.intel.wearable.platform.timeiq.reminders.refrenceReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminder;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;

import java.util.Map;

public class ReferenceReminderInner extends BaseReminderInner {
	private  String reference ;
	private  ReferenceReminderType referenceType ;


	public ReferenceReminderType getReferenceType() {
		return referenceType;
	}

	/**
	 * Gets the time utility from the ClassFactory instance and delegates to the two-argument
	 * constructor.
	 */
	public ReferenceReminderInner(ReferenceReminder reminder) {
		this(reminder,ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
	}

	/**
	 * Leaves reference and referenceType null until initObjectFromMap fills them.
	 */
	public ReferenceReminderInner() {
	}

	public ReferenceReminderInner(ReferenceReminder reminder, ITSOTimeUtil timeUtil) {
		// The type is fixed to REFERENCE, and every other base field is copied from the public
		// reminder.
		super(reminder.getId(), reminder.getTrigger(), ReminderType.REFERENCE, timeUtil, reminder.getTag(), reminder.isNotificationAsAlarm(), reminder.getNote(), reminder.getReminderSource(), reminder.getRecurrenceDetails(), reminder.getContactInfo());
		reference = reminder.getReference();
		referenceType = reminder.getReferenceType();
	}

	@Override
	public void initObjectFromMap(Map<String,Object> map) {
		// A null map leaves the object unchanged, and a missing key keeps the field's current
		// value rather than clearing it.
		if(map != null){
			super.initObjectFromMap(map);

			if(map.containsKey("reference")){
				reference = (String) map.get("reference");
			}			

			if(map.containsKey("referenceType")){
				// The stored string must be a constant name of ReferenceReminderType, or valueOf
				// throws IllegalArgumentException; a null value throws NullPointerException.
				referenceType = ReferenceReminderType.valueOf((String) map.get("referenceType"));
			}
		}

	}

	@Override
	public Map<String,Object> objectToMap() {
		Map<String,Object> map = super.objectToMap();

		if(reference != null){
			map.put("reference", reference);
		}

		if(referenceType != null){
			map.put("referenceType", referenceType.toString());
		}

		return map;
	
	}

	@Override
	public IReminder createReminder(ITrigger trigger) {
		// If build throws ReminderBuildException, the trace is printed and null is returned, so
		// callers get null instead of an exception.
		ReferenceReminder.ReferenceReminderBuilder builder = new ReferenceReminder.ReferenceReminderBuilder(trigger, reference, referenceType);
		setBaseData(builder);
		ReferenceReminder reminder = null;
		try {
			reminder = builder.build();
		} catch (ReminderBuildException e) {
			e.printStackTrace();
		}
		return reminder;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because the classes are compared exactly, a subclass instance is never equal to an
		// instance of this class.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ReferenceReminderInner that = (ReferenceReminderInner) o;

		if (referenceType != that.referenceType) return false;
		return reference != null ? reference.equals(that.reference) : that.reference == null;

	}

	@Override
	public int hashCode() {
		// Mixes the same two fields that equals checks into the base hash, and a null field adds
		// 0. With base hash h and both fields null, the result is 31 * 31 * h.
		int result = super.hashCode();
		result = 31 * result + (reference != null ? reference.hashCode() : 0);
		result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ReferenceReminderInner{");
		sb.append("data='").append(reference).append('\'');
		sb.append(", referenceType=").append(referenceType);
		sb.append('}');
		return sb.toString();
	}
}
