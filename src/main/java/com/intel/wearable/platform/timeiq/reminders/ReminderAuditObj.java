/*
 * Holds a flat snapshot of one reminder change for auditing and converts it to and from a
 * string-keyed map through IMappable. Callers either use the twelve-argument constructor for the
 * core reminder fields and then setters for the trigger, change type, snooze, recurrence and
 * reason fields, or start from the empty constructor and fill everything with initObjectFromMap.
 * objectToMap writes enums by name and nested recurrence details as a sub-map, and
 * initObjectFromMap reads the same keys back, so the two methods must keep their key strings in
 * step. equals and hashCode both take in all nineteen fields.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.referenceReminder.ReferenceReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceDetailsInner;

import java.util.HashMap;
import java.util.Map;

/**
 * public class used for audits in order to share reminder session data
 */
public class ReminderAuditObj implements IMappable {

    private String id;
    private ReminderType reminderType;
    private String triggerId;
    private TriggerType triggerType;
    private ReminderStatus reminderStatus;
    /**
     * The three times are primitive longs, so an unset time stays 0 and is still written to the
     * map as 0.
     */
    private long triggeredTime;
    private long addedTime;
    private long changeTimeStamp;

    private ReminderChangeType reminderChangeType;
    private String tag;
    /**
     * Nullable Boolean: objectToMap leaves the key out when it is null, and initObjectFromMap then
     * reads the missing key back as false.
     */
    private Boolean notificationAsAlarm;
    private String note;
    private String doAction;
    private String reference;
    private ReferenceReminderType referenceType;

    /**
     * Primitive flag, so it is always written to the map and defaults to false when the map lacks
     * it.
     */
    private boolean isSnoozed;
    /**
     * Nullable Boolean that objectToMap writes even when null, so the key is present with a null
     * value.
     */
    private Boolean isRecurrentSeriesChange;
    /**
     * Serialized as a nested map through its own objectToMap and rebuilt through its own
     * initObjectFromMap.
     */
    private RecurrenceDetailsInner recurrenceDetails;
    private String reason;

    /**
     * Empty instance for initObjectFromMap to fill: references start null, times 0 and isSnoozed
     * false.
     */
    public ReminderAuditObj() {
    }

    /**
     * Sets only the twelve core fields; triggerId, triggerType, reminderChangeType, isSnoozed,
     * recurrenceDetails, isRecurrentSeriesChange and reason keep their defaults until their
     * setters are called.
     */
    public ReminderAuditObj(String id, ReminderType reminderType, String tag, Boolean notificationAsAlarm, String note,
                            String doAction, String reference, ReferenceReminderType referenceType, long changeTimeStamp,
                            ReminderStatus reminderStatus, long addedTime, long triggeredTime) {

        this.id = id;
        this.reminderType = reminderType;
        this.tag = tag;
        this.notificationAsAlarm = notificationAsAlarm;
        this.note = note;
        this.doAction = doAction;
        this.changeTimeStamp = changeTimeStamp;
        this.reminderStatus = reminderStatus;
        this.addedTime = addedTime;
        this.triggeredTime = triggeredTime;
        this.reference = reference;
        this.referenceType = referenceType;
    }

    /**
     * String fields, notificationAsAlarm and referenceType are wrapped in single quotes; a null
     * field prints as the text null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReminderAuditObj{");
        sb.append("id='").append(id).append('\'');
        sb.append(", reminderType=").append(reminderType);
        sb.append(", triggerId='").append(triggerId).append('\'');
        sb.append(", triggerType=").append(triggerType);
        sb.append(", reminderStatus=").append(reminderStatus);
        sb.append(", triggeredTime=").append(triggeredTime);
        sb.append(", addedTime=").append(addedTime);
        sb.append(", changeTimeStamp=").append(changeTimeStamp);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", notificationAsAlarm='").append(notificationAsAlarm).append('\'');
        sb.append(", note='").append(note).append('\'');
        sb.append(", doAction='").append(doAction).append('\'');
        sb.append(", reference='").append(reference).append('\'');
        sb.append(", referenceType='").append(referenceType).append('\'');
        sb.append(", reminderChangeType=").append(reminderChangeType);
        sb.append(", isSnoozed=").append(isSnoozed);
        sb.append(", recurrenceDetails=").append(recurrenceDetails);
        sb.append(", isRecurrentSeriesChange=").append(isRecurrentSeriesChange);
        sb.append(", reason=").append(reason);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Uses instanceof, so an instance of a subclass can compare equal to this class; primitives
     * are checked first, enums by identity and strings with null-aware equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReminderAuditObj)) return false;

        ReminderAuditObj that = (ReminderAuditObj) o;

        if (triggeredTime != that.triggeredTime) return false;
        if (addedTime != that.addedTime) return false;
        if (changeTimeStamp != that.changeTimeStamp) return false;
        if (isSnoozed != that.isSnoozed) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (reminderType != that.reminderType) return false;
        if (triggerId != null ? !triggerId.equals(that.triggerId) : that.triggerId != null)
            return false;
        if (triggerType != that.triggerType) return false;
        if (reminderStatus != that.reminderStatus) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (notificationAsAlarm != that.notificationAsAlarm) return false;
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        if (doAction != null ? !doAction.equals(that.doAction) : that.doAction != null)
            return false;
        if (reference != null ? !reference.equals(that.reference) : that.reference != null)
            return false;
        if (referenceType != that.referenceType) return false;
        if (reminderChangeType != that.reminderChangeType) return false;
        if (isRecurrentSeriesChange != that.isRecurrentSeriesChange) return false;
        if (reason != null ? !reason.equals(that.reason) : that.reason != null)
            return false;
        return recurrenceDetails != null ? recurrenceDetails.equals(that.recurrenceDetails) : that.recurrenceDetails == null;
    }

    /**
     * Standard 31-multiplier chain over the same nineteen fields that equals checks, with nulls
     * contributing 0.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (reminderType != null ? reminderType.hashCode() : 0);
        result = 31 * result + (triggerId != null ? triggerId.hashCode() : 0);
        result = 31 * result + (triggerType != null ? triggerType.hashCode() : 0);
        result = 31 * result + (reminderStatus != null ? reminderStatus.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves: 0x100000005 gives
        // 1 ^ 5 = 4.
        result = 31 * result + (int) (triggeredTime ^ (triggeredTime >>> 32));
        result = 31 * result + (int) (addedTime ^ (addedTime >>> 32));
        result = 31 * result + (int) (changeTimeStamp ^ (changeTimeStamp >>> 32));
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // Null and false both contribute 0 here, and true contributes 1.
        result = 31 * result + (Boolean.TRUE.equals(notificationAsAlarm) ? 1 : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (doAction != null ? doAction.hashCode() : 0);
        result = 31 * result + (reference != null ? reference.hashCode() : 0);
        result = 31 * result + (referenceType != null ? referenceType.hashCode() : 0);
        result = 31 * result + (reminderChangeType != null ? reminderChangeType.hashCode() : 0);
        result = 31 * result + (isSnoozed ? 1 : 0);
        result = 31 * result + (Boolean.TRUE.equals(isRecurrentSeriesChange) ? 1 : 0);
        result = 31 * result + ((recurrenceDetails != null) ? recurrenceDetails.hashCode() : 0);
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        return result;
    }

    public boolean isSnoozed() {
        return isSnoozed;
    }

    public void setIsSnoozed(boolean isSnoozed) {
        this.isSnoozed = isSnoozed;
    }

    public ReminderChangeType getReminderChangeType() {
        return reminderChangeType;
    }

    public void setReminderChangeType(ReminderChangeType reminderChangeType) {
        this.reminderChangeType = reminderChangeType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ReminderType getReminderType() {
        return reminderType;
    }

    public void setReminderType(ReminderType reminderType) {
        this.reminderType = reminderType;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public ReminderStatus getReminderStatus() {
        return reminderStatus;
    }

    public void setReminderStatus(ReminderStatus reminderStatus) {
        this.reminderStatus = reminderStatus;
    }

    public long getTriggeredTime() {
        return triggeredTime;
    }

    public void setTriggeredTime(long triggeredTime) {
        this.triggeredTime = triggeredTime;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public long getChangeTimeStamp() {
        return changeTimeStamp;
    }

    public void setChangeTimeStamp(long changeTimeStamp) {
        this.changeTimeStamp = changeTimeStamp;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Boolean getNotificationAsAlarm() {
        return notificationAsAlarm;
    }

    public void setNotificationAsAlarm(Boolean notificationAsAlarm) {
        this.notificationAsAlarm = notificationAsAlarm;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDoAction() {
        return doAction;
    }

    public void setDoAction(String doAction) {
        this.doAction = doAction;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public ReferenceReminderType getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(ReferenceReminderType referenceType) {
        this.referenceType = referenceType;
    }

    public RecurrenceDetailsInner getRecurrenceDetails() {
        return recurrenceDetails;
    }

    public void setRecurrenceDetails(RecurrenceDetailsInner recurrenceDetails) {
        this.recurrenceDetails = recurrenceDetails;
    }

    public Boolean getIsRecurrentSeriesChange() {
        return isRecurrentSeriesChange;
    }

    /**
     * Setter name drops the "Is" that the getter getIsRecurrentSeriesChange keeps.
     */
    public void setRecurrentSeriesChange(Boolean recurrentSeriesChange) {
        isRecurrentSeriesChange = recurrentSeriesChange;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() { return reason;}

    /**
     * A null map leaves the object untouched. Fields assigned directly (id, triggerId, tag, note,
     * doAction, reference, isRecurrentSeriesChange, reason) become null when their key is absent,
     * while the guarded enum, time, isSnoozed and recurrence fields keep their previous values.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            this.id = (String) map.get("id");

            String reminderType = (String) map.get("reminderType");
            if (reminderType != null) {
                // valueOf throws IllegalArgumentException for any text that is not an exact
                // constant name, so the map must hold names as produced by name() in objectToMap.
                this.reminderType = ReminderType.valueOf(reminderType);
            }

            this.triggerId = (String) map.get("triggerId");

            String triggerType = (String) map.get("triggerType");
            if (triggerType != null) {
                this.triggerType = TriggerType.valueOf(triggerType);
            }

            String reminderStatus = (String) map.get("reminderStatus");
            if (reminderStatus != null) {
                this.reminderStatus = ReminderStatus.valueOf(reminderStatus);
            }

            String reminderChangeType = (String) map.get("reminderChangeType");
            if (reminderChangeType != null) {
                this.reminderChangeType = ReminderChangeType.valueOf(reminderChangeType);
            }

            // Casting to Number accepts Integer, Long or Double values, so a parser that returns
            // 1.5E12 as a Double still yields 1500000000000L.
            Number triggeredTime = (Number) map.get("triggeredTime");
            if (triggeredTime != null) {
                this.triggeredTime = triggeredTime.longValue();
            }

            Number addedTime = (Number) map.get("addedTime");
            if (addedTime != null) {
                this.addedTime = addedTime.longValue();
            }

            Number changeTimeStamp = (Number) map.get("changeTimeStamp");
            if (changeTimeStamp != null) {
                this.changeTimeStamp = changeTimeStamp.longValue();
            }

            this.tag = (String) map.get("tag");

            // An absent key gives false rather than null, so a null notificationAsAlarm comes back
            // as false after a round trip.
            this.notificationAsAlarm = map.containsKey("notificationAsAlarm") && (Boolean) map.get("notificationAsAlarm");

            this.note = (String) map.get("note");

            this.doAction = (String) map.get("doAction");

            this.reference = (String) map.get("reference");

            String referenceType = (String) map.get("referenceType");
            if (referenceType != null) {
                this.referenceType = ReferenceReminderType.valueOf(referenceType);
            }

            Boolean isSnoozed = (Boolean) map.get("isSnoozed");
            if (isSnoozed != null) {
                this.isSnoozed = isSnoozed;
            }

            // The nested map is handed to a fresh RecurrenceDetailsInner rather than merged into
            // any existing one.
            Map recurrenceDetails = (Map) map.get("recurrenceDetails");
            if (recurrenceDetails != null) {
                this.recurrenceDetails = new RecurrenceDetailsInner();
                this.recurrenceDetails.initObjectFromMap(recurrenceDetails);
            }

            this.isRecurrentSeriesChange = (Boolean) map.get("isRecurrentSeriesChange");

            this.reason = (String) map.get("reason");
        }
    }

    /**
     * Builds a new HashMap on each call; null fields are skipped except isRecurrentSeriesChange,
     * and enums are stored as their name strings so initObjectFromMap can restore them with
     * valueOf.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        if (this.id != null ) { map.put("id", this.id); }
        if (this.reminderType != null ) { map.put("reminderType", this.reminderType.name()); }
        if (this.triggerId != null ) { map.put("triggerId", this.triggerId); }
        if (this.triggerType != null ) { map.put("triggerType", this.triggerType.name()); }
        if (this.reminderStatus != null ) { map.put("reminderStatus", this.reminderStatus.name()); }
        if (this.reminderChangeType != null ) { map.put("reminderChangeType", this.reminderChangeType.name()); }

        // Times are written unconditionally, so a value of 0 survives the round trip as 0.
        map.put("triggeredTime", this.triggeredTime);
        map.put("addedTime", this.addedTime);
        map.put("changeTimeStamp", this.changeTimeStamp);

        if (this.tag != null ) { map.put("tag", this.tag); }
        if (this.notificationAsAlarm != null ) { map.put("notificationAsAlarm", this.notificationAsAlarm); }
        if (this.note != null ) { map.put("note", this.note); }
        if (this.doAction != null ) { map.put("doAction", this.doAction); }
        if (this.reference != null ) { map.put("reference", this.reference); }
        if (this.referenceType != null ) { map.put("referenceType", this.referenceType.name()); }

        map.put("isSnoozed", this.isSnoozed);

        if (this.recurrenceDetails != null ) { map.put("recurrenceDetails", this.recurrenceDetails.objectToMap()); }
        // Unlike the other nullable fields, this key is put even when the value is null;
        // initObjectFromMap then reads that null straight back.
        map.put("isRecurrentSeriesChange", this.isRecurrentSeriesChange);

        if (this.reason != null ) { map.put("reason", this.reason); }

        return map;
    }
}
