/*
 * Holds the stored state of one reminder and moves it through its lifecycle. The constructor
 * starts it as New, and setRegistered, setTriggered, setOverdue, setEnded and snooze each take the
 * current time from the time utility and change the status. The trigger is kept two ways: as an id
 * that is persisted, and as a transient object that getTrigger or initObjectFromMap looks up
 * through the triggers manager when only the id is known. objectToMap and initObjectFromMap
 * convert the state to and from a string-keyed map. setBaseData copies the state into a public
 * reminder builder and turns the inner status into the public ReminderStatus.
 */
package com.intel.wearable.platform.timeiq.reminders;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderSource;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceDetailsInner;
import com.intel.wearable.platform.timeiq.recurrence.IRecurrenceManager;
import com.intel.wearable.platform.timeiq.triggers.ITriggersManager;

import java.util.Map;

/**
 * represents a Reminder
 */
public abstract class BaseReminderInner extends ATSOSyncDbObject implements IReminderInner {

    /**
     * Map keys shared by objectToMap and initObjectFromMap. Renaming one stops maps written under
     * the old key from being read back into that field.
     */
    private static final String TRIGGER_ID_FIELD = "triggerId";
    private static final String REGISTER_TIME_FIELD = "registerTime";
    private static final String TRIGGER_TIME_FIELD = "triggerTime";
    private static final String END_TIME_FIELD = "endTime";
    private static final String OVERDUE_TIME_FIELD = "overdueTime";
    private static final String REMINDER_END_REASON_FIELD = "reminderEndReason";
    private static final String SNOOZE_TIME_FIELD = "snoozeTime";
    private static final String CREATION_TIME_FIELD = "creationTime";
    private static final String REMINDER_STATUS_FIELD = "reminderStatus";
    private static final String TYPE_FIELD = "type";
    private static final String TAG_FIELD = "tag";
    private static final String NOTE_FIELD = "note";
    private static final String REMINDER_SOURCE_FIELD = "reminderSource";
    private static final String RECURRENCE_ID_FIELD = "recurrenceDetailsId";
    private static final String NOTIFICATION_AS_ALARM_FIELD = "notificationAsAlarm";
    private static final String CONTACT_INFO_FIELD = "contactInfo";

    /**
     * Clock for every lifecycle timestamp. It is transient, so it is left out of Java
     * serialization and of the map form, yet every lifecycle setter and snooze dereferences it.
     */
    private transient ITSOTimeUtil tsoTimeUtil;

    /**
     * Cached trigger object, kept in step with triggerId by setTrigger. It is transient and never
     * written to the map; only triggerId is persisted.
     */
    private transient ITrigger trigger;

    private ReminderType type;
    private String triggerId;
    /**
     * Inner lifecycle state. isActive treats null the same as New or Registered.
     */
    private ReminderStatusInner reminderStatus;
    /**
     * Lifecycle timestamps come from tsoTimeUtil.getCurrentTimeMillis. Null means the step has not
     * happened yet, or was cleared, as snooze does for triggerTime.
     */
    private Long registerTime;
    private Long triggerTime;
    private Long endTime;
    private Long overdueTime;
    private ReminderEndReason reminderEndReason;
    private Long snoozeTime;
    private String tag;
    private boolean notificationAsAlarm;
    private String note;
    private ReminderSource reminderSource;
    /**
     * Only the id of the recurrence details is stored. setBaseData resolves it into an object each
     * time it builds the public reminder.
     */
    private String recurrenceDetailsId;
    private ContactInfo contactInfo;


    protected BaseReminderInner(){
        // Takes the time utility from the shared class factory, so an instance built empty and
        // later filled by initObjectFromMap can still stamp times.
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    protected BaseReminderInner(ITSOTimeUtil tsoTimeUtil) {
        this.tsoTimeUtil = tsoTimeUtil;
    }

    protected BaseReminderInner(String userID, ITrigger trigger, ReminderType reminderType,
                                ITSOTimeUtil tsoTimeUtil, String tag, boolean notificationAsAlarm, String note, ReminderSource reminderSource,
                                IRecurrenceDetails recurrenceDetails, ContactInfo contactInfo) {
        // Stores the time utility in the field that the lifecycle methods use afterwards.
        this(tsoTimeUtil);
        // Goes through setTrigger so that triggerId matches the trigger, or is null when no
        // trigger is given.
        setTrigger(trigger);
        this.type = reminderType;
        // The argument named userID is stored as the object id, which getId returns. The userId
        // field is not set by this constructor.
        setObjectId(userID);

        // creationTime is an inherited field. It is stamped once here, together with the New
        // status, and setCreationTime or the map can overwrite it later.
        this.creationTime = tsoTimeUtil.getCurrentTimeMillis();
        this.reminderStatus = ReminderStatusInner.New;
        this.tag = tag;
        this.notificationAsAlarm = notificationAsAlarm;
        this.note = note;
        this.reminderSource = reminderSource;
        // Only the recurrence id is kept, so a null recurrenceDetails leaves recurrenceDetailsId
        // null.
        this.recurrenceDetailsId = recurrenceDetails!=null?recurrenceDetails.getId():null;
        this.contactInfo = contactInfo;
    }


    @Override
    public IReminder createReminder() {
        // Calls getTrigger rather than reading the field, so a trigger known only by its id is
        // looked up before the public reminder is built.
        return createReminder(getTrigger());
    }

    @Override
    public ITrigger getTrigger() {
        // lazily resolve the trigger from its id
        if(trigger==null && triggerId!=null){
            // The cache stays null when the manager returns null, so every later call repeats the
            // lookup until a trigger is found.
            ITriggersManager remindersManager = ClassFactory.getInstance().resolve(ITriggersManager.class);
            trigger = remindersManager.getTrigger(triggerId);
        }
        return trigger;
    }

    @Override
    public String getId() {
        return getObjectId();
    }

    @Override
    public ReminderType getType() {
        return type;
    }

    @Override
    public ReminderStatusInner getStatus() {
        // Returns the same field as getReminderStatus.
        return reminderStatus;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public void setRegistered() {
        // Nothing checks the current status. Each call overwrites registerTime with the current
        // time and sets Registered.
        registerTime = tsoTimeUtil.getCurrentTimeMillis();
        reminderStatus = ReminderStatusInner.Registered;
    }

    @Override
    public Long getRegisterTime() {
        return registerTime;
    }

    @Override
    public void setTriggered() {
        // Overwrites triggerTime and sets Triggered; registerTime and snoozeTime keep their
        // values.
        triggerTime = tsoTimeUtil.getCurrentTimeMillis();
        reminderStatus = ReminderStatusInner.Triggered;
    }

    @Override
    public void setOverdue() {
        // Stamps overdueTime and sets Overdue, whatever the status was before.
        overdueTime = tsoTimeUtil.getCurrentTimeMillis();
        reminderStatus = ReminderStatusInner.Overdue;
    }

    @Override
    public Long getOverdueTime() {
        return overdueTime;
    }



    @Override
    public Long getTriggeredTime() {
        return triggerTime;
    }


    @Override
    public ReminderSource getReminderSource() {
        return reminderSource;
    }

    @Override
    public String getRecurrenceDetailsId() {
        return recurrenceDetailsId;
    }

    @Override
    public void setRecurrenceDetailsId(String recurrenceDetailsId) {
        // Plain setter with no lookup. The id is resolved only when setBaseData runs.
        this.recurrenceDetailsId = recurrenceDetailsId;
    }

    @Override
    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * This setter and the plain setters below write one field directly. Unlike the lifecycle
     * methods, they neither stamp the current time nor change the status.
     */
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setRegisterTime(Long registerTime) {
        this.registerTime = registerTime;
    }

    public ReminderEndReason getReminderEndReason() {
        return reminderEndReason;
    }

    public void setReminderEndReason(ReminderEndReason reminderEndReason) {
        this.reminderEndReason = reminderEndReason;
    }

    public ReminderStatusInner getReminderStatus() {
        return reminderStatus;
    }

    public void setReminderStatus(ReminderStatusInner reminderStatus) {
        this.reminderStatus = reminderStatus;
    }

    public Long getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(Long snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public Long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setType(ReminderType type) {
        this.type = type;
    }

    @Override
    public void setEnded(ReminderEndReason reminderEndReason) {
        // Stores end time and reason together and then sets Ended. getStatusOuter and setBaseData
        // read this reason to choose DONE or DISMISSED.
        endTime = tsoTimeUtil.getCurrentTimeMillis();
        this.reminderEndReason = reminderEndReason;
        reminderStatus = ReminderStatusInner.Ended;
    }

    @Override
    public Long getEndTime() {
        return endTime;
    }

    @Override
    public ReminderEndReason getEndReason() {
        return reminderEndReason;
    }


    @Override
    public void snooze(ITrigger newTrigger) {
        // Returns the reminder to Registered under a new trigger. triggerTime is cleared so the
        // reminder reads as not yet triggered, and recurrenceDetailsId is cleared so it no longer
        // carries the recurrence. registerTime is left as it was.
        snoozeTime = tsoTimeUtil.getCurrentTimeMillis();
        reminderStatus = ReminderStatusInner.Registered;
        triggerTime = null;
        recurrenceDetailsId = null;
        setTrigger(newTrigger);
    }

    @Override
    public boolean isActive() {
        // Active means a status of null, New or Registered. Triggered, Overdue and Ended all count
        // as inactive.
        return reminderStatus == null || reminderStatus == ReminderStatusInner.New || reminderStatus == ReminderStatusInner.Registered;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean getNotificationAsAlarm() {
        return notificationAsAlarm;
    }

    public void setNotificationAsAlarm(boolean notificationAsAlarm) {
        this.notificationAsAlarm = notificationAsAlarm;
    }

    @Override
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Maps the inner status to the public one: New and Registered both give ACTIVE, and Ended
     * gives DONE or DISMISSED from the end reason, or null for any other reason. This differs from
     * setBaseData, which gives NA for New. reminderStatus must be non-null, because a switch on
     * null throws NullPointerException.
     */
    ReminderStatus getStatusOuter() {
        ReminderStatus retVal = null;
        switch (reminderStatus) {
            case New:
                retVal = ReminderStatus.ACTIVE;
                break;
            case Registered:
                retVal = ReminderStatus.ACTIVE;
                break;
            case Triggered:
                retVal = ReminderStatus.TRIGGERED;
                break;
            case Ended:
                // equals is called on the enum constant, so a null end reason leaves the result
                // null instead of throwing.
                if (ReminderEndReason.DONE.equals(reminderEndReason)) {
                    retVal = ReminderStatus.DONE;
                } else if (ReminderEndReason.DISMISS.equals(reminderEndReason)) {
                    retVal = ReminderStatus.DISMISSED;
                }
                break;
            case Overdue:
                retVal = ReminderStatus.OVERDUE;
                break;
            default:
                break;
        }
        return retVal;
    }

    public String getTriggerId() {
        return triggerId;
    }

    private void setTrigger(ITrigger trigger) {
        this.trigger = trigger;
        // Updates the cached object and the persisted id together, so they never refer to
        // different triggers through this path.
        this.triggerId = trigger == null ? null : trigger.getId();
    }

    private IRecurrenceDetails getRecurrenceDetails(String recurrenceDetailsId) {
        // tryResolve is used and its result checked for null. With no recurrence manager, no id,
        // or no stored rule for that id, the method returns null.
        IRecurrenceManager recurrenceManger = ClassFactory.getInstance().tryResolve(IRecurrenceManager.class);
        if(recurrenceManger!=null && recurrenceDetailsId!=null) {
            IRecurrenceDetailsInner iRecurrenceDetailsInner = recurrenceManger.getInnerRecurrenceRule(recurrenceDetailsId);
            // If no recurrence to this reminder source return null
            if (iRecurrenceDetailsInner != null) {
                return iRecurrenceDetailsInner.createRecurrenceDetails();
            }
        }
        return null;

    }

    public ContactInfo getContactInfo(){return contactInfo;}

    @Override
    public boolean equals(Object o) {
        boolean retVal=false;
        if (this == o) {
            retVal= true;
        } else if (o instanceof BaseReminderInner && super.equals(o)) {
            BaseReminderInner reminder2 = (BaseReminderInner) o;
            retVal = (creationTime == reminder2.creationTime) &&
                    (userId!=null? userId.equals(reminder2.userId):reminder2.userId==null) &&
                    type == reminder2.type &&
                    (triggerId!=null? triggerId.equals(reminder2.triggerId):reminder2.triggerId==null) &&
                    reminderStatus == reminder2.reminderStatus &&
                    (registerTime!=null? registerTime.equals(reminder2.registerTime):reminder2.registerTime==null) &&
                    (triggerTime!=null? triggerTime.equals(reminder2.triggerTime):reminder2.triggerTime==null) &&
                    (endTime!=null? endTime.equals(reminder2.endTime):reminder2.endTime==null) &&
                    (overdueTime!=null? overdueTime.equals(reminder2.overdueTime):reminder2.overdueTime==null) &&
                    reminderEndReason == reminder2.reminderEndReason &&
                    (snoozeTime!=null? snoozeTime.equals(reminder2.snoozeTime):reminder2.snoozeTime==null) &&
                    (tag!=null? tag.equals(reminder2.tag):reminder2.tag==null) &&
                    reminderSource ==reminder2.reminderSource &&
                    (recurrenceDetailsId!=null? recurrenceDetailsId.equals(reminder2.recurrenceDetailsId):reminder2.recurrenceDetailsId==null) &&
                    (contactInfo!=null? contactInfo.equals(reminder2.contactInfo):reminder2.contactInfo==null) &&
                    notificationAsAlarm == reminder2.notificationAsAlarm &&
                    (note!=null? note.equals(reminder2.note):reminder2.note==null);
        }

        return retVal;
    }

    @Override
    public String toString() {
        // Lists the transient trigger and time utility along with the persisted fields.
        final StringBuilder sb = new StringBuilder("BaseReminderInner{");
        sb.append(super.toString());
        sb.append(", creationTime=").append(creationTime);
        sb.append(", tsoTimeUtil=").append(tsoTimeUtil);
        sb.append(", trigger=").append(trigger);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", type=").append(type);
        sb.append(", triggerId='").append(triggerId).append('\'');
        sb.append(", reminderStatus=").append(reminderStatus);
        sb.append(", registerTime=").append(registerTime);
        sb.append(", triggerTime=").append(triggerTime);
        sb.append(", endTime=").append(endTime);
        sb.append(", overdueTime=").append(overdueTime);
        sb.append(", reminderEndReason=").append(reminderEndReason);
        sb.append(", snoozeTime=").append(snoozeTime);
        sb.append(", tag='").append(tag).append('\'');
        sb.append("notificationAsAlarm=").append(notificationAsAlarm);
        sb.append(", note='").append(note).append('\'');
        sb.append(", reminderSource=").append(reminderSource);
        sb.append(", recurrenceDetailsId=").append(recurrenceDetailsId);
        sb.append(" contactInfo=").append(contactInfo);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Starts from super.hashCode and mixes in the same fields that equals compares, each
        // multiplied through by 31.
        int result = super.hashCode();
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (triggerId != null ? triggerId.hashCode() : 0);
        result = 31 * result + (reminderStatus != null ? reminderStatus.hashCode() : 0);
        // Folds the 64-bit time into an int by XOR of its two halves. For creationTime 4294967297
        // (0x100000001), the XOR with 1 gives 0x100000000, and the int cast makes that 0.
        result = 31 * result + (int) (creationTime ^ (creationTime >>> 32));
        result = 31 * result + (registerTime != null ? registerTime.hashCode() : 0);
        result = 31 * result + (triggerTime != null ? triggerTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (overdueTime != null ? overdueTime.hashCode() : 0);
        result = 31 * result + (reminderEndReason != null ? reminderEndReason.hashCode() : 0);
        result = 31 * result + (snoozeTime != null ? snoozeTime.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (notificationAsAlarm ? 1 : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (recurrenceDetailsId != null ? recurrenceDetailsId.hashCode() : 0);
        result = 31 * result + (reminderSource != null ? reminderSource.hashCode() : 0);
        result = 31 * result + (contactInfo != null ? contactInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A null map leaves the object untouched. Otherwise only keys found in the map overwrite
        // fields, and absent keys keep the current values.
        if (map != null) {
            super.initObjectFromMap(map);
            if (map.containsKey("userId")) {
                userId = (String) map.get("userId");
            }
            if (map.containsKey(TYPE_FIELD)) {
                //ReminderType
                type = ReminderType.valueOf((String) map.get(TYPE_FIELD));
            }
            if (map.containsKey(TRIGGER_ID_FIELD)) {
                triggerId = (String) map.get(TRIGGER_ID_FIELD);
            }
            // Tests the field, not the key, so an id that was already set before this call also
            // causes an eager trigger lookup.
            if (triggerId != null) {
                // Same lookup as getTrigger, done eagerly here; a null result leaves the cache for
                // getTrigger to retry.
                ITriggersManager remindersManager = ClassFactory.getInstance().resolve(ITriggersManager.class);
                trigger = remindersManager.getTrigger(triggerId);
            }
            if (map.containsKey(REMINDER_STATUS_FIELD)) {
                //ReminderStatusInner
                reminderStatus = ReminderStatusInner.valueOf((String) map.get(REMINDER_STATUS_FIELD));
            }
            // Times must be stored as Double in the map and are cut to long by longValue. Any
            // other boxed number under these keys throws ClassCastException.
            if (map.containsKey(CREATION_TIME_FIELD)) {
                creationTime = ((Double) map.get(CREATION_TIME_FIELD)).longValue();
            }
            if (map.containsKey(REGISTER_TIME_FIELD)) {
                registerTime = ((Double) map.get(REGISTER_TIME_FIELD)).longValue();
            }
            if (map.containsKey(TRIGGER_TIME_FIELD)) {
                triggerTime = ((Double) map.get(TRIGGER_TIME_FIELD)).longValue();
            }
            if (map.containsKey(END_TIME_FIELD)) {
                endTime = ((Double) map.get(END_TIME_FIELD)).longValue();
            }
            if (map.containsKey(OVERDUE_TIME_FIELD)) {
                overdueTime = ((Double) map.get(OVERDUE_TIME_FIELD)).longValue();
            }
            if (map.containsKey(REMINDER_END_REASON_FIELD)) {
                reminderEndReason = ReminderEndReason.valueOf((String) map.get(REMINDER_END_REASON_FIELD));
            }
            if (map.containsKey(SNOOZE_TIME_FIELD)) {
                snoozeTime = ((Double) map.get(SNOOZE_TIME_FIELD)).longValue();
            }
            if (map.containsKey(TAG_FIELD)) {
                tag = (String) map.get(TAG_FIELD);
            }
            if (map.containsKey(NOTIFICATION_AS_ALARM_FIELD)) {
                // Unboxed into a primitive, so a null stored under this key throws
                // NullPointerException.
                notificationAsAlarm = (Boolean) map.get(NOTIFICATION_AS_ALARM_FIELD);
            }
            if (map.containsKey(NOTE_FIELD)) {
                note = (String) map.get(NOTE_FIELD);
            }
            if (map.containsKey(REMINDER_SOURCE_FIELD)) {
                reminderSource = ReminderSource.valueOf((String) map.get(REMINDER_SOURCE_FIELD));
            }
            if (map.containsKey(RECURRENCE_ID_FIELD)) {
                recurrenceDetailsId = (String) map.get(RECURRENCE_ID_FIELD);
            }
            if(map.containsKey(CONTACT_INFO_FIELD)){
                // A fresh ContactInfo is rebuilt from its own nested sub-map.
                contactInfo = new ContactInfo();
                contactInfo.initObjectFromMap((Map<String, Object>) map.get(CONTACT_INFO_FIELD));
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Builds on the superclass map and adds only non-null fields, so null values are left out
        // rather than stored as null. creationTime and notificationAsAlarm are always written.
        Map<String, Object> retVal = super.objectToMap();
        if (userId != null) {
            retVal.put("userId", userId);
        }
        if (type != null) {
            // Enums are written by name, matching the valueOf calls in initObjectFromMap.
            retVal.put(TYPE_FIELD, type.toString());
        }
        if (triggerId != null) {
            retVal.put(TRIGGER_ID_FIELD, triggerId);
        }
        if (reminderStatus != null) {
            retVal.put(REMINDER_STATUS_FIELD, reminderStatus.toString());
        }
        // Times are put in as Long, but initObjectFromMap casts them to Double. Before this map
        // can be read back, its numbers must therefore be turned into Double.
        retVal.put(CREATION_TIME_FIELD, creationTime);

        if (registerTime != null) {
            retVal.put(REGISTER_TIME_FIELD, registerTime);
        }

        if (triggerTime != null) {
            retVal.put(TRIGGER_TIME_FIELD, triggerTime);
        }

        if (endTime != null) {
            retVal.put(END_TIME_FIELD, endTime);
        }

        if (overdueTime != null) {
            retVal.put(OVERDUE_TIME_FIELD, overdueTime);
        }

        if (reminderEndReason != null) {
            retVal.put(REMINDER_END_REASON_FIELD, reminderEndReason.toString());
        }

        if (snoozeTime != null) {
            retVal.put(SNOOZE_TIME_FIELD, snoozeTime);
        }
        if (tag != null) {
            retVal.put(TAG_FIELD, tag);
        }
        if(recurrenceDetailsId!= null){
            retVal.put(RECURRENCE_ID_FIELD, recurrenceDetailsId);
        }

        retVal.put(NOTIFICATION_AS_ALARM_FIELD, notificationAsAlarm);

        if (note != null) {
            retVal.put(NOTE_FIELD, note);
        }

        if (reminderSource != null) {
            retVal.put(REMINDER_SOURCE_FIELD, reminderSource.toString());
        }
        if(contactInfo != null){
            // Nested as its own map, the form initObjectFromMap reads back into a new ContactInfo.
            retVal.put(CONTACT_INFO_FIELD, contactInfo.objectToMap());
        }

        return retVal;
    }

    protected void setBaseData(BaseReminder.BaseReminderBuilder retVal) {
        retVal.setId(getId());

        ReminderStatusInner status = getStatus();
        // NA is the default. It stays for New and for an Ended reminder whose reason is neither
        // DISMISS nor DONE; here only Registered becomes ACTIVE.
        ReminderStatus contextStatus = ReminderStatus.NA;
        ReminderSource reminderSource = getReminderSource();

        // status must be non-null, because a switch on null throws NullPointerException.
        switch (status) {
            case New:
                contextStatus = ReminderStatus.NA;
                break;
            case Registered:
                contextStatus = ReminderStatus.ACTIVE;
                break;
            case Triggered:
                contextStatus = ReminderStatus.TRIGGERED;
                break;
            case Ended:
                ReminderEndReason endReason = getEndReason();
                // equals is called on endReason, so an Ended reminder must carry a non-null end
                // reason when it reaches this point.
                if (endReason.equals(ReminderEndReason.DISMISS)) {
                    contextStatus = ReminderStatus.DISMISSED;
                } else if (endReason.equals(ReminderEndReason.DONE)) {
                    contextStatus = ReminderStatus.DONE;
                }
                break;
            case Overdue:
                contextStatus = ReminderStatus.OVERDUE;
                break;
            default:
                break;
        }
        retVal.setStatus(contextStatus);
        Long registerTime = getRegisterTime();
        // A missing time becomes -1. For example, a reminder that was never registered reports an
        // added time of -1.
        retVal.setAddedTime((registerTime == null) ? -1 : registerTime);

        Long triggeredTime = getTriggeredTime();
        long triggeredTimeLong = (triggeredTime == null) ? -1 : triggeredTime;
        retVal.setTriggeredTime(triggeredTimeLong);

        Long endTime = getEndTime();
        retVal.setEndTime((endTime == null) ? -1 : endTime);

        retVal.setReminderSource(reminderSource);
        retVal.setTag(tag);
        retVal.setNotificationAsAlarm(notificationAsAlarm);
        retVal.setNote(note);
        // Recurrence details are looked up fresh from the stored id on every call and may come
        // back null.
        retVal.setRecurrenceDetails(getRecurrenceDetails(getRecurrenceDetailsId()));
        // Contact info already on the builder wins, and this reminder's value is used only when
        // the builder has none.
        if(retVal.getContactInfo()==null){
            retVal.setContactInfo(contactInfo);
        }

    }
}
