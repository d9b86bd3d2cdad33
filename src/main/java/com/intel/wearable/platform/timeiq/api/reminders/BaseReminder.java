/*
 * Holds the fields shared by every reminder kind, checks them on construction and converts them to
 * and from a string-keyed map. On the builder path, BaseReminderBuilder's constructor fills
 * defaults: a generated id, NA status, -1 times and USER source. The protected builder constructor
 * then passes those values to the main constructor, which checks id, type and recurrence and
 * throws ReminderBuildException on the first failure. The no-argument constructor runs no checks
 * and can be filled by initObjectFromMap, which reads the map objectToMap writes: enums as their
 * names, and trigger, recurrence and contact as nested maps. Apart from initObjectFromMap, only
 * tag, note and notificationAsAlarm have setters.
 */
package com.intel.wearable.platform.timeiq.api.reminders;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.recurrence.IRecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.recurrence.RecurrenceDetails;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.utils.uuid.UUIDGenerator;
import com.intel.wearable.platform.timeiq.recurrence.RecurrenceUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseReminder implements IReminder {
    //region members
    private String m_id;
    /**
     * Never null on a reminder made by the checking constructor; ReminderBuilderUtils uses it to
     * pick the concrete builder class.
     */
    private ReminderType m_reminderType;
    /**
     * Typed as ITrigger, but objectToMap casts it to BaseTrigger, so only BaseTrigger
     * implementations can be written to a map.
     */
    private ITrigger m_trigger;
    private ReminderStatus m_status;
    /**
     * -1 when the builder's setTriggeredTime was never called.
     */
    private long m_triggeredTime;
    /**
     * -1 when unset, both from the builder default and when a source map has no m_endTime key.
     */
    private long m_endTime;
    /**
     * -1 when the builder's setAddedTime was never called.
     */
    private long m_addedTime;
    private ReminderSource m_reminderSource;
    private String tag;//Free for the app's use; the reminder logic here only stores and copies it.
    /**
     * False unless set; a source map without this key also yields false.
     */
    private boolean notificationAsAlarm;
    private String note;
    /**
     * Optional; when present it must be a RecurrenceDetails, because validation and both map
     * conversions cast to that class.
     */
    private IRecurrenceDetails m_recurrenceDetails;
    /**
     * Optional; written to and read from the map as a nested map.
     */
    private ContactInfo m_contactInfo;
    //endregion

    //region Constructors
    public BaseReminder() {
        // Leaves every field except the source null, zero or false and runs no validation;
        // initObjectFromMap can then fill the instance.
        m_reminderSource = ReminderSource.USER;
    }

    /**
     * Assigns all fields first, then checks in order: a non-null, non-empty id, a non-null type
     * and, when recurrence is given, a SUCCESS result from RecurrenceUtils. The first failing
     * check throws, so a reminder lacking both id and type reports ReminderMustHaveId. Tag, note
     * and the alarm flag are not parameters here and stay null or false.
     */
    protected BaseReminder(String id, ReminderType reminderType, ITrigger trigger, ReminderStatus status, long triggeredTime,
                           long endTime, long addedTime, ReminderSource reminderSource, IRecurrenceDetails recurrenceDetails, ContactInfo contactInfo) throws ReminderBuildException {
        m_id = id;
        m_reminderType = reminderType;
        m_trigger = trigger;
        m_status = status;
        m_triggeredTime = triggeredTime;
        m_endTime = endTime;
        m_addedTime = addedTime;
        m_reminderSource = reminderSource;
        m_recurrenceDetails = recurrenceDetails;
        m_contactInfo = contactInfo;
        if (m_id == null || m_id.isEmpty()) {
            throw new ReminderBuildException(ReminderBuildExceptionType.ReminderMustHaveId);
        }
        if (m_reminderType == null) {
            throw new ReminderBuildException(ReminderBuildExceptionType.ReminderMustHaveType);
        }
        // Any result code other than SUCCESS counts as invalid, and an IRecurrenceDetails that is
        // not a RecurrenceDetails fails the cast with ClassCastException.
        if (m_recurrenceDetails != null && !RecurrenceUtils.validateRecurrentDetails((RecurrenceDetails)m_recurrenceDetails).getResultCode().equals(ResultCode.SUCCESS)){
            throw new ReminderBuildException(ReminderBuildExceptionType.InvalidRecurrenceRuleForReminder);
        }
    }

    /**
     * Validation runs inside this(...) before tag, note and notificationAsAlarm are copied, so
     * those three fields take no part in the checks.
     */
    protected BaseReminder(BaseReminderBuilder builder) throws ReminderBuildException {
        this(builder.id, builder.reminderType, builder.trigger, builder.status, builder.triggeredTime,
                builder.endTime, builder.addedTime, builder.reminderSource, builder.recurrenceDetails, builder.contactInfo);
        tag = builder.tag;
        note = builder.note;
        notificationAsAlarm = builder.notificationAsAlarm;
    }
    //endregion

    //region Getters
    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public ReminderType getReminderType() {
        return m_reminderType;
    }

    @Override
    public ITrigger getTrigger() {
        return m_trigger;
    }

    @Override
    public ReminderStatus getStatus() {
        return m_status;
    }

    @Override
    public long getTriggeredTime() {
        return m_triggeredTime;
    }

    @Override
    public long getEndTime() {
        return m_endTime;
    }

    @Override
    public IRecurrenceDetails getRecurrenceDetails() {
        return m_recurrenceDetails;
    }
    
    @Override
  	public ContactInfo getContactInfo() {
  		return m_contactInfo;
  	}
    
    //endregion

    //region Override
    @Override
    public String toString() {
        // Lists every field, with the id, tag and note wrapped in single quotes.
        final StringBuilder sb = new StringBuilder("BaseReminder{");
        sb.append("m_id='").append(m_id).append('\'');
        sb.append(", m_reminderType=").append(m_reminderType);
        sb.append(", m_trigger=").append(m_trigger);
        sb.append(", m_status=").append(m_status);
        sb.append(", m_triggeredTime=").append(m_triggeredTime);
        sb.append(", m_endTime=").append(m_endTime);
        sb.append(", m_addedTime=").append(m_addedTime);
        sb.append(", m_reminderSource=").append(m_reminderSource);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", notificationAsAlarm=").append(notificationAsAlarm);
        sb.append(", note='").append(note).append('\'');
        sb.append(", m_recurrenceDetails=").append(m_recurrenceDetails);
        sb.append(", m_contactInfo=").append(m_contactInfo);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares every field, including the app-owned tag and note; enums are compared by reference,
     * and nullable objects are equal when both are null. The instanceof check lets an instance of
     * any BaseReminder subclass pass the type test.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseReminder)) return false;

        BaseReminder that = (BaseReminder) o;

        if (m_triggeredTime != that.m_triggeredTime) return false;
        if (m_endTime != that.m_endTime) return false;
        if (m_addedTime != that.m_addedTime) return false;
        if (m_id != null ? !m_id.equals(that.m_id) : that.m_id != null) return false;
        if (m_reminderType != that.m_reminderType) return false;
        if (m_trigger != null ? !m_trigger.equals(that.m_trigger) : that.m_trigger != null) return false;
        if (m_status != that.m_status) return false;
        if (m_reminderSource != that.m_reminderSource) return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (notificationAsAlarm != that.notificationAsAlarm) return false;
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        if (m_recurrenceDetails != null ? !m_recurrenceDetails.equals(that.m_recurrenceDetails) : that.m_recurrenceDetails != null)
            return false;
        return m_contactInfo != null ? m_contactInfo.equals(that.m_contactInfo) : that.m_contactInfo == null;

    }

    /**
     * Combines the same fields as equals with the multiply-by-31 scheme, so equal reminders get
     * equal hashes. Each long folds its high and low halves by XOR; for the default -1,
     * 0xFFFFFFFFFFFFFFFF ^ 0x00000000FFFFFFFF gives 0xFFFFFFFF00000000, whose int cast is 0.
     */
    @Override
    public int hashCode() {
        int result = m_id != null ? m_id.hashCode() : 0;
        result = 31 * result + (m_reminderType != null ? m_reminderType.hashCode() : 0);
        result = 31 * result + (m_trigger != null ? m_trigger.hashCode() : 0);
        result = 31 * result + (m_status != null ? m_status.hashCode() : 0);
        result = 31 * result + (int) (m_triggeredTime ^ (m_triggeredTime >>> 32));
        result = 31 * result + (int) (m_endTime ^ (m_endTime >>> 32));
        result = 31 * result + (int) (m_addedTime ^ (m_addedTime >>> 32));
        result = 31 * result + (m_reminderSource != null ? m_reminderSource.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (notificationAsAlarm ? 1 : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (m_recurrenceDetails != null ? m_recurrenceDetails.hashCode() : 0);
        result = 31 * result + (m_contactInfo != null ? m_contactInfo.hashCode() : 0);
        return result;
    }
    //endregion

    //region Getters & Setters
    @Override
    public long getAddedTime() {
        return m_addedTime;
    }

    @Override
    public ReminderSource getReminderSource() {
        return m_reminderSource;
    }
    
    @Override
    public String getTag() {
        return tag;
    }
    
    /**
     * Tag, note and the alarm flag all feed equals and hashCode, so changing them on a reminder
     * held in a HashSet or used as a HashMap key makes it unfindable there; remove it before
     * calling the setter.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    @Override
    public boolean isNotificationAsAlarm() {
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
    //endregion

    //region IMappable
    @Override
    public void initObjectFromMap(Map<String, Object> source) {
        // Overwrites this reminder from a map shaped like objectToMap's output. Type, status,
        // source, recurrence and contact are assigned only when their key is present, so an absent
        // key keeps the current value. m_triggeredTime and m_addedTime must be present, because
        // unboxing a missing value throws NullPointerException. An enum name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        m_id = (String) source.get("m_id");
        String reminderTypeString = (String) source.get("m_reminderType");
        if (reminderTypeString != null) {
            m_reminderType = ReminderType.valueOf(reminderTypeString);
        }
        m_trigger = initObjectFromMapTriggerField(source);
        String reminderStatusString = (String) source.get("m_status");
        if (reminderStatusString != null) {
            m_status = ReminderStatus.valueOf(reminderStatusString);
        }
        // Read through Number rather than Long, so a map whose numbers came back as Integer or
        // Double still converts.
        m_triggeredTime = ((Number) source.get("m_triggeredTime")).longValue();
        Number lMaxReminderEndTime = (Number) source.get("m_endTime");
        // An absent end time becomes -1, which matches the builder default.
        m_endTime = lMaxReminderEndTime != null? lMaxReminderEndTime.longValue() : -1L;
        m_addedTime = ((Number) source.get("m_addedTime")).longValue();
        String reminderSourceString = (String) source.get("m_reminderSource");
        if (reminderSourceString != null) {
            m_reminderSource = ReminderSource.valueOf(reminderSourceString);
        }
        tag = (String) source.get("tag");
        // The containsKey test runs before the cast, so an absent key gives false instead of
        // failing.
        notificationAsAlarm = source.containsKey("notificationAsAlarm") && (Boolean) source.get("notificationAsAlarm");
        note = (String) source.get("note");
        Map<String, Object> recurrenceDetailsMap = (Map<String, Object>) source.get("m_recurrenceDetails");
        if (recurrenceDetailsMap != null) {
            // A new RecurrenceDetails is created each time, so no state from the previous
            // recurrence object carries over.
            m_recurrenceDetails = new RecurrenceDetails();
            ((RecurrenceDetails) m_recurrenceDetails).initObjectFromMap(recurrenceDetailsMap);
        }
        Map<String, Object> fromMap = (Map<String, Object>) source.get("m_contactInfo");
        if (fromMap != null) {
        	m_contactInfo = new ContactInfo();
        	m_contactInfo.initObjectFromMap(fromMap);
        }
    }

    /**
     * Chooses the concrete trigger class from the nested map's triggerType name, then lets that
     * class read the rest of the map. The seven time-based kinds all become TimeTrigger. Returns
     * null when m_trigger is absent or its type matches none of the listed cases. A missing
     * triggerType key makes valueOf throw NullPointerException.
     */
    private ITrigger initObjectFromMapTriggerField(Map<String, Object> source) {
        BaseTrigger iTrigger = null;
        Map<String, Object> triggerMap = (Map<String, Object>) source.get("m_trigger");
        if (triggerMap != null) {
            TriggerType triggerType = TriggerType.valueOf((String) triggerMap.get("triggerType"));
            switch (triggerType) {
                case CHARGE:
                    iTrigger = new ChargeTrigger();
                    break;
                case EXACT_TIME:
                case WHEN_FREE:
                case PART_OF_DAY:
                case TIME_RANGE:
                case AFTER_MEETING:
                case LATER_TODAY:
                case BEFORE_LEAVE_TO:
                    iTrigger = new TimeTrigger();
                    break;
                case PLACE:
                    iTrigger = new PlaceTrigger();
                    break;
                case WAKE_UP:
                    iTrigger = new WakeUpTrigger();
                    break;
                case MOT:
                    iTrigger = new MotTrigger();
                    break;
            }
        }
        if (iTrigger != null) {
            iTrigger.initObjectFromMap(triggerMap);
        }
        return iTrigger;
    }

    /**
     * Writes each field under its member name, the same keys initObjectFromMap reads. Enums are
     * stored as name() strings and nested objects as their own maps. A null enum, trigger,
     * recurrence or contact is left out, while m_id, tag and note are written even when null.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("m_id", m_id);
        if (m_reminderType != null) {
            map.put("m_reminderType", m_reminderType.name());
        }
        if (m_trigger != null) {
            map.put("m_trigger", ((BaseTrigger)m_trigger).objectToMap());
        }
        if (m_status != null) {
            map.put("m_status", m_status.name());
        }
        // All three times are always written, including -1, and boxed as Long, so a round trip
        // restores them exactly.
        map.put("m_triggeredTime", m_triggeredTime);
        map.put("m_endTime", m_endTime);
        map.put("m_addedTime", m_addedTime);
        if (m_reminderSource != null) {
            map.put("m_reminderSource", m_reminderSource.name());
        }
        map.put("tag", tag);
        map.put("notificationAsAlarm", notificationAsAlarm);
        map.put("note", note);
        if (m_recurrenceDetails != null){
            map.put("m_recurrenceDetails", ((RecurrenceDetails)m_recurrenceDetails).objectToMap());
        }
        if (m_contactInfo != null) {
        	map.put("m_contactInfo", m_contactInfo.objectToMap());
        }
        return map;
    }
    //endregion

    public static class BaseReminderBuilder<T extends BaseReminderBuilder> {
        //region Members
        private final ReminderType reminderType;
        private ITrigger trigger;
        private String id;
        private ReminderStatus status;
        private long triggeredTime;
        private long endTime;
        private long addedTime;
        private ReminderSource reminderSource;
        private String tag;//Free for the app's use; the reminder logic here only stores and copies it.
        private boolean notificationAsAlarm;
        private String note;
        private IRecurrenceDetails recurrenceDetails;
        private ContactInfo contactInfo;
        //endregion

        //region constructors
        protected BaseReminderBuilder(ITrigger trigger, ReminderType reminderType) {
            // Starts a new reminder. The type stays fixed for the builder's life, a fresh id is
            // generated from it, the times are -1 and the source is USER. Setters return T, the
            // subclass's own builder type, so chained calls keep the subclass methods available.
            this.reminderType = reminderType;
            this.trigger = trigger;
            this.id = generateId(reminderType);
            this.status = ReminderStatus.NA; //Note: this is the default.
            this.triggeredTime = -1;
            this.endTime = -1;
            this.addedTime = -1;
            this.reminderSource = ReminderSource.USER;
            this.tag = null;
            this.notificationAsAlarm = false;
            this.note = null;
            this.recurrenceDetails = null;
            this.contactInfo = null;
        }
        
        /**
         * Copies every field of an existing reminder, including its id, so building without
         * resetId gives a reminder equal on these fields. Trigger, recurrence and contact are
         * shared references, not copies.
         */
        public BaseReminderBuilder(BaseReminder baseReminder) {
            this.reminderType = baseReminder.getReminderType();
            this.trigger = baseReminder.getTrigger();
            this.id = baseReminder.getId();
            this.status = baseReminder.getStatus();
            this.triggeredTime = baseReminder.getTriggeredTime();
            this.endTime = baseReminder.getEndTime();
            this.addedTime = baseReminder.getAddedTime();
            this.reminderSource = baseReminder.getReminderSource();
            this.tag = baseReminder.getTag();
            this.notificationAsAlarm = baseReminder.isNotificationAsAlarm();
            this.note = baseReminder.getNote();
            this.recurrenceDetails = baseReminder.getRecurrenceDetails();
            this.contactInfo = baseReminder.getContactInfo();
        }
        //endregion

        //region API
        public T setId(String id) {
            // A null or empty id passes here but makes the later build throw ReminderMustHaveId.
            this.id = id;
            return (T) this;
        }

        /**
         * Gives the builder a new id from its fixed type, so a reminder built from a copy builder
         * no longer shares the original's id.
         */
        public T resetId() {
            this.id = generateId(reminderType);
            return (T) this;
        }

        public T setStatus(ReminderStatus status) {
            this.status = status;
            return (T) this;
        }

        /**
         * No range check here; -1 is the unset value.
         */
        public T setTriggeredTime(long triggeredTime) {
            this.triggeredTime = triggeredTime;
            return (T) this;
        }

        public T setEndTime(long endTime) {
            this.endTime = endTime;
            return (T) this;
        }

        public T setAddedTime(long addedTime) {
            this.addedTime = addedTime;
            return (T) this;
        }

        public ReminderType getReminderType() {
            return reminderType;
        }

        public ITrigger getTrigger() {
            return trigger;
        }

        public T setTrigger(ITrigger trigger) {
            this.trigger = trigger;
            return (T) this;
        }

        public String getId() {
            return id;
        }

        public ReminderStatus getStatus() {
            return status;
        }

        public long getTriggeredTime() {
            return triggeredTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getAddedTime() {
            return addedTime;
        }

        public ReminderSource getReminderSource() {
            return reminderSource;
        }

        public T setReminderSource(ReminderSource reminderSource) {
            this.reminderSource = reminderSource;
            return (T) this;
        }

        public String getTag() {
            return tag;
        }
        
        public T setTag(String tag) {
            this.tag = tag;
            return (T) this;
        }
        
        public boolean getNotificationAsAlarm() {
            return notificationAsAlarm;
        }
        
        public T setNotificationAsAlarm(boolean notificationAsAlarm) {
            this.notificationAsAlarm = notificationAsAlarm;
            return (T) this;
        }
        
        public String getNote() {
            return note;
        }
        
        public T setNote(String note) {
            this.note = note;
            return (T) this;
        }

        public T setRecurrenceDetails(IRecurrenceDetails recurrenceDetails) {
            this.recurrenceDetails = recurrenceDetails;
            return (T) this;
        }

        public IRecurrenceDetails getRecurrenceDetails() {
            return recurrenceDetails;
        }

        //endregion

        private String generateId(ReminderType type) {
            // Produces "Reminder_" + type name + " : " + a new UUIDGenerator id, for example
            // "Reminder_DO : <id>". A null type leaves the name part empty, giving "Reminder_ :
            // <id>".
            StringBuilder sb = new StringBuilder();
            sb.append("Reminder_");
            sb.append(type !=null ?  type.name() : "");
            sb.append(" : ");
            sb.append(UUIDGenerator.getNewId());
            return sb.toString();
        }

        public ContactInfo getContactInfo() {
			return contactInfo;
		}
		public T setContactInfo(ContactInfo sourcePerson) {
			this.contactInfo = sourcePerson;
			return (T) this;
		}

    }
}
