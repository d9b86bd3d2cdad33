/*
 * Models a reminder whose payload is a free-text action. Instances come either from the nested
 * builder or from the public no-argument constructor. build goes through a private constructor
 * chain: the base fields go to the superclass, then the action is checked, then tag, alarm flag
 * and note are copied. The no-argument constructor skips all of that validation and leaves the
 * fields to be filled afterwards, for example by initObjectFromMap. initObjectFromMap reads the
 * same "doAction" key that objectToMap writes.
 */
package com.intel.wearable.platform.timeiq.api.reminders.doReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.Map;

public class DoReminder extends BaseReminder {
    //Attributes
    private String doAction; //The action may include people to call on other actions to do



    /**
     * The superclass is initialised first, so the action check runs only after the base fields are
     * set. An action that is null or only whitespace, such as "  ", fails with
     * DoReminderMustIncludeAValidAction. A valid action is stored with its surrounding spaces
     * kept.
     */
    private DoReminder(String id,ReminderType f_type, ITrigger trigger, String doAction, ReminderStatus status,  long f_trigerredTime, long f_endTime, long f_AddedTime, ReminderSource f_reminderSource,IRecurrenceDetails f_recurrenceDetails, ContactInfo contactInfo) throws ReminderBuildException {
        super(id,f_type, trigger, status, f_trigerredTime, f_endTime, f_AddedTime, f_reminderSource ,f_recurrenceDetails, contactInfo );
        this.doAction = doAction;
        if (this.doAction==null||this.doAction.trim().isEmpty())
            throw new ReminderBuildException(ReminderBuildExceptionType.DoReminderMustIncludeAValidAction);

    }
    private DoReminder(DoReminderBuilder builder) throws ReminderBuildException {
        this(builder.getId(),builder.getReminderType(),builder.getTrigger(),builder.doAction,builder.getStatus(),
                builder.getTriggeredTime(),builder.getEndTime(),builder.getAddedTime(),builder.getReminderSource(),builder.getRecurrenceDetails(),builder.getContactInfo());
        // Tag, alarm flag and note are applied only after the validating constructor returns, so
        // they play no part in whether build succeeds.
        this.setTag(builder.getTag());
        this.setNotificationAsAlarm(builder.getNotificationAsAlarm());
        this.setNote(builder.getNote());
    }

    /**
     * No validation runs here and doAction stays null, so the fields must be set afterwards, for
     * example by initObjectFromMap.
     */
    public DoReminder( ) {
     }

    public String getDoAction() {
        return doAction;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match rather than instanceof keeps equality symmetric across subclasses.
        // The base fields are compared before the action.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DoReminder that = (DoReminder) o;

        return doAction != null ? doAction.equals(that.doAction) : that.doAction == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the base hash with the action using the usual 31 multiplier, over the same
        // fields equals compares. A null action adds 0.
        result = 31 * result + (doAction != null ? doAction.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DoReminder{" +
                super.toString() +
                "doAction='" + doAction + '\'' +
                '}';
    }

    //---Object map-----

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        super.initObjectFromMap(objMap);
        // A missing key leaves doAction null because no validation runs here. A value that is not
        // a String fails the cast with ClassCastException.
        this.doAction =  (String)objMap.get("doAction");
    }
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> superObjAsMap = super.objectToMap();
        // Adds the action to the map returned by the superclass and returns that same map, so
        // "doAction" must not clash with any base key.
        superObjAsMap.put("doAction",doAction);
        return superObjAsMap;
    }


    //---Builder------------------
    public static class DoReminderBuilder extends BaseReminderBuilder<DoReminderBuilder> {
        //attributes
        private String doAction; //The action may include people to call on other actions to do

        /**Copy constructor**/
        public DoReminderBuilder(DoReminder doReminder) {
            super(doReminder);
            // Copies the action from an existing reminder so it can be changed and rebuilt. The
            // base builder copies the shared fields.
            this.doAction = doReminder.getDoAction();

        }



        public DoReminderBuilder(ITrigger trigger, String doAction) {
            // The type is fixed to DO. The action is stored as given and is checked only when
            // build runs.
            super(trigger, ReminderType.DO);
            this.doAction = doAction;
        }

        public DoReminderBuilder setDoAction(String content) {
            this.doAction = content;
            return this;
        }

        // ---- build function -----
        public DoReminder build() throws ReminderBuildException {
            // Throws ReminderBuildException if the action is null or blank, after the base fields
            // have been set.
            return new DoReminder(this);
        }
    }

}
