/*
 * Models a reminder that carries a text reference and a required category from
 * ReferenceReminderType. Both fields also have public setters on the reminder itself. The nested
 * builder fixes the reminder type to REFERENCE. build goes through a private constructor to a
 * protected one, which sets the base fields and requires a non-null category; the reference text
 * is not checked. Map conversion writes the category as its enum name and reads it back with
 * valueOf, so both directions depend on the constant names.
 */
package com.intel.wearable.platform.timeiq.api.reminders.referenceReminder;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildExceptionType;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;

import java.util.HashMap;
import java.util.Map;

public class ReferenceReminder  extends BaseReminder {

    // the content of the reference reminder

    private String reference;

    // The type of the reference reminder
    private ReferenceReminderType referenceType;

    public String getReference() {
        return reference;
    }

    public void setReference(String p_reference) {
        this.reference = p_reference;
    }

    public ReferenceReminderType getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(ReferenceReminderType referenceType) {
        this.referenceType = referenceType;
    }

    /**
     * Constructors
     */
    private ReferenceReminder(ReferenceReminderBuilder builder) throws ReminderBuildException {
        // Unlike the call and notification types, the reference text may be null or empty here;
        // only the category is validated.
        this(builder.getId(),builder.getReminderType(),builder.getTrigger(),builder.reference,builder.referenceType,
                builder.getStatus(),builder.getTriggeredTime(),builder.getEndTime(),builder.getAddedTime(),builder.getReminderSource(),builder.getRecurrenceDetails( ),
                builder.getContactInfo());

        // Tag, alarm flag and note are not parameters of the protected constructor, so they are
        // set once the validated object exists.
        this.setTag(builder.getTag());
        this.setNotificationAsAlarm(builder.getNotificationAsAlarm());
        this.setNote(builder.getNote());
    }

    /**
     * Being protected, this constructor can be called by a subclass constructor, which then gets
     * the same category check. A null category throws ReminderMustHaveType after the base fields
     * are set.
     */
    protected ReferenceReminder(String id, ReminderType p_type, ITrigger trigger, String reference, ReferenceReminderType referenceType , ReminderStatus status, long triggeredTime, long endTime, long addedTime,ReminderSource reminderSource, IRecurrenceDetails recurrenceDetails,ContactInfo contactInfo ) throws ReminderBuildException {
        super(id,p_type, trigger, status, triggeredTime, endTime, addedTime, reminderSource,recurrenceDetails,contactInfo );

        this.reference = reference;
        this.referenceType = referenceType;
        if (this.referenceType == null)
            throw new ReminderBuildException(ReminderBuildExceptionType.ReminderMustHaveType);
    }

    /**
     * No validation runs here. The reference and the category stay null until they are set or read
     * from a map.
     */
    public ReferenceReminder() {
        super();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objMap) {
        super.initObjectFromMap(objMap);

        // A missing reference key yields null. The category is overwritten only when its key is
        // present, so an absent key keeps whatever category the object already had.
        reference = (String) objMap.get("reference");
        if (objMap.containsKey("referenceType")) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, such as
            // "MOMENT". It throws NullPointerException if the key maps to null.
            referenceType = ReferenceReminderType.valueOf((String) objMap.get("referenceType"));
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> superObjMap = super.objectToMap();
        // The base map is copied into a fresh HashMap before fields are added, so the map from the
        // superclass is left unchanged.
        Map<String, Object> objMap = new HashMap<>();
        objMap.putAll(superObjMap);
        objMap.put("reference",reference);
        // A null category is left out rather than stored, which matches the containsKey check when
        // the map is read back.
        if (referenceType != null)
            objMap.put("referenceType", referenceType.toString());
        return objMap;
    }

    /**
     * Equals & hashCode()
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ReferenceReminder that = (ReferenceReminder) o;
        // Enum constants are singletons, so a reference comparison is enough for the category.
        if (this.referenceType != that.referenceType) return false;
        if (this.reference != null ? !this.reference.equals(that.reference) : that.reference != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (reference != null ? reference.hashCode() : 0);
        // The hash combines the base hash, then the reference, then the category, multiplying by
        // 31 at each step. Null fields add 0.
        result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the reference and the category appear here; unlike the other reminder types, the
        // base fields are not included.
        final StringBuilder sb = new StringBuilder("ReferenceReminder{");
        sb.append("reference='").append(reference).append('\'');
        sb.append(", referenceType=").append(referenceType);
        sb.append('}');
        return sb.toString();
    }

    //---Builder------------------
    public static class ReferenceReminderBuilder extends BaseReminderBuilder<ReferenceReminderBuilder> {
        //attributes
        private String reference;
        private ReferenceReminderType referenceType;

        /**
         * Copy constructor
         **/
        public ReferenceReminderBuilder(ReferenceReminder referenceReminder) {
            super(referenceReminder);
            // Copies both fields so a rebuilt reminder keeps them unless the setters change them.
            this.reference = referenceReminder.getReference();
            this.referenceType = referenceReminder.getReferenceType();
        }

        public ReferenceReminderBuilder(ITrigger trigger, String reference, ReferenceReminderType referenceType) {
            // The type is fixed to REFERENCE. The category is checked only at build.
            super(trigger, ReminderType.REFERENCE);
            this.reference = reference;
            this.referenceType = referenceType;
        }

        public ReferenceReminderBuilder setReference(String p_reference) {
            this.reference = p_reference;
            return this;
        }

        public String getReference() {
            return reference;
        }

        public ReferenceReminderBuilder setReferenceType(ReferenceReminderType p_referenceType) {
            this.referenceType = p_referenceType;
            return this;
        }

        public ReferenceReminderType getReferenceType() {
            return referenceType;
        }


        // ---- build function -----
        public ReferenceReminder build() throws ReminderBuildException {
            // Throws ReminderBuildException when the category is null. A null or empty reference
            // still builds.
            return new ReferenceReminder(this);
        }
    }
}
