/*
 * Keeps a do reminder as an inner object: the constructors pass the shared fields to
 * BaseReminderInner and keep the do action here. objectToMap and initObjectFromMap carry that
 * action through a map beside the base fields, and createReminder rebuilds a DoReminder for a
 * given trigger. Equality, hashing and text output extend the base versions with the action.
 */
package com.intel.wearable.platform.timeiq.reminders.doReminder;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.BaseReminderInner;

import java.util.Map;

/**
 * An inner reminder of type do
 */
public class DoReminderInner extends BaseReminderInner {

    private static final String DO_ACTION_FIELD = "doAction";

    private String doAction;

    /**
     * Instantiates a new do reminder inner.
     */
    public DoReminderInner(){
        super();
    }

    /**
     * Instantiates a new do reminder inner.
     *
     * @param reminder the reminder to be wrapped
     */
    public DoReminderInner(DoReminder reminder) {
        // Resolves the time utility from the ClassFactory singleton, so an ITSOTimeUtil binding
        // must exist before this runs.
        this(reminder, ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    /**
     * Instantiates a new do reminder inner.
     *
     * @param reminder the reminder
     * @param timeUtil the time util
     */
    public DoReminderInner(DoReminder reminder, ITSOTimeUtil timeUtil) {
        // The type is fixed to ReminderType.DO rather than read from the reminder, and a null
        // reminder fails on its first getter.
        super(reminder.getId(), reminder.getTrigger(), ReminderType.DO, timeUtil, reminder.getTag(), reminder.isNotificationAsAlarm(), reminder.getNote(), reminder.getReminderSource(), reminder.getRecurrenceDetails(), reminder.getContactInfo());
        doAction = reminder.getDoAction();
    }

    public String getDoAction(){
        return doAction;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison rather than instanceof, so a subclass instance never equals a
        // DoReminderInner.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DoReminderInner that = (DoReminderInner) o;

        // Null-safe comparison: two null actions are equal, null against non-null is unequal,
        // otherwise String.equals decides.
        return !(doAction != null ? !doAction.equals(that.doAction) : that.doAction != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (doAction != null ? doAction.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        if(objectMap != null){
            super.initObjectFromMap(objectMap);
            // With the key absent the current action is kept; a non-String value makes the cast
            // throw ClassCastException.
            if(objectMap.containsKey(DO_ACTION_FIELD)){
                doAction = (String) objectMap.get(DO_ACTION_FIELD);
            }

        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> innerMap = super.objectToMap();
        // A null action is left out of the map, and reloading that map then keeps whatever action
        // is already set.
        if(doAction != null){
            innerMap.put(DO_ACTION_FIELD, doAction);
        }
        return innerMap;
    }


    @Override
    public IReminder createReminder(ITrigger trigger) {
        DoReminder reminder = null;
        DoReminder.DoReminderBuilder builder =  new DoReminder.DoReminderBuilder(trigger, getDoAction());
        setBaseData(builder);
        try {
            reminder = builder.build();
        } catch (ReminderBuildException e) {
            e.printStackTrace();
        }
        return reminder;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DoReminderInner{");
        sb.append(super.toString());
        sb.append(" doAction='").append(doAction).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
