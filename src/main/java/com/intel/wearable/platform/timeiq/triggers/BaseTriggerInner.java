/*
 * Keeps the internal, persisted record of one trigger: its id, type, owning listener id, tag, due
 * date and a status lifecycle with a timestamp for each step, all read from the injected time
 * utility. The constructor taking a public BaseTrigger starts the record as NEW and stamps the
 * creation time; the set...() lifecycle methods then move the status and stamp the matching time.
 * initObjectFromMap and objectToMap move the fields to and from a string-keyed map for storage.
 * setBaseData copies the state back into a public builder, turning the inner status into the outer
 * one through getStatusOuter.
 */
package com.intel.wearable.platform.timeiq.triggers;

import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;

import java.util.Map;

public abstract class BaseTriggerInner extends ATSOSyncDbObject implements ITriggerInner {

    /**
     * These keys are shared by objectToMap and initObjectFromMap, so renaming one stops already
     * stored records from reading that field back.
     */
    private static final String CREATION_TIME_FIELD = "m_creationTime";
    private static final String REGISTER_TIME_FIELD = "m_registerTime";
    private static final String TRIGGER_TIME_FIELD = "m_triggerTime";
    private static final String END_TIME_FIELD = "m_endTime";
    private static final String OVERDUE_TIME_FIELD = "m_overdueTime";
    private static final String TAG_FIELD = "m_tag";
    private static final String LISTENER_ID_FIELD = "m_listenerId";
    private static final String TYPE_FIELD = "m_type";
    /**
     * Package-visible because TriggerAudit overwrites this key in its own map copy to mark a
     * removal.
     */
    static final String TRIGGER_STATUS_FIELD = "m_triggerStatus";
    private static final String USER_ID_FIELD = "userId";
    private static final String DUE_DATE_FIELD = "m_dueDate";
    /**
     * Transient keeps it out of Java serialization, and objectToMap does not write it either, so a
     * restored object gets its time utility only from its constructor.
     */
    protected final transient ITSOTimeUtil m_tsoTimeUtil;
    private TriggerType m_type;
    private String m_listenerId;//the listener of this trigger
    private TriggerStatusInner m_triggerStatus;
    private long m_creationTime;
    /**
     * The four boxed times stay null until the matching setRegistered, setTriggered, setEnded or
     * setOverdue call, or until a stored value is loaded.
     */
    private Long m_registerTime;
    private Long m_triggerTime;
    private Long m_endTime;
    private Long m_overdueTime;
    private String m_tag;
    /**
     * Holds -1 after initObjectFromMap when the map has no usable due date; setBaseData passes it
     * on unchanged.
     */
    private long m_dueDate;

    /**
     * Resolves the time utility from ClassFactory, for callers that build an empty object and then
     * fill it with initObjectFromMap.
     */
    protected BaseTriggerInner() {
        this(ClassFactory.getInstance().resolve(ITSOTimeUtil.class));
    }

    protected BaseTriggerInner(ITSOTimeUtil tsoTimeUtil) {
        this.m_tsoTimeUtil = tsoTimeUtil;
    }

    /**
     * The listener id is not copied from the public trigger, so it stays null until setListenerId
     * is called.
     */
    protected BaseTriggerInner(BaseTrigger trigger, ITSOTimeUtil tsoTimeUtil) {
        this(tsoTimeUtil);
        this.m_type = trigger.getTriggerType();
        setObjectId(trigger.getId());
        this.m_tag = trigger.getTag();
        this.m_creationTime = m_tsoTimeUtil.getCurrentTimeMillis();
        this.m_triggerStatus = TriggerStatusInner.NEW;
        this.m_dueDate = trigger.getDueDate();
    }

    @Override
    public String getId() {
        return getObjectId();
    }

    @Override
    public TriggerType getType() {
        return m_type;
    }

    void setType(TriggerType type) {
        this.m_type = type;
    }

    public void setListenerId(String listenerId) {
        this.m_listenerId = listenerId;
    }

    @Override
    public String getListenerId() {
        return this.m_listenerId;
    }

    @Override
    public TriggerStatusInner getStatus() {
        return m_triggerStatus;
    }

    @Override
    public long getCreationTime() {
        return m_creationTime;
    }

    /**
     * This and the other lifecycle setters overwrite the status without checking the current one,
     * so any order is accepted; for example, setTriggered after setEnded makes the trigger
     * TRIGGERED again, while the earlier end time is kept.
     */
    @Override
    public void setRegistered() {
        m_registerTime = m_tsoTimeUtil.getCurrentTimeMillis();
        m_triggerStatus = TriggerStatusInner.REGISTERED;
    }

    @Override
    public Long getRegisterTime() {
        return m_registerTime;
    }

    @Override
    public void setTriggered() {
        m_triggerStatus = TriggerStatusInner.TRIGGERED;
        m_triggerTime = m_tsoTimeUtil.getCurrentTimeMillis();
    }

    @Override
    public void setOverdue() {
        m_triggerStatus = TriggerStatusInner.OVERDUE;
        m_overdueTime = m_tsoTimeUtil.getCurrentTimeMillis();
    }

    @Override
    public Long getTriggeredTime() {
        return m_triggerTime;
    }

    @Override
    public long getDueDate() {
        return m_dueDate;
    }

    @Override
    public void setEnded() {
        m_triggerStatus = TriggerStatusInner.ENDED;
        m_endTime = m_tsoTimeUtil.getCurrentTimeMillis();
    }

    @Override
    public Long getEndTime() {
        return m_endTime;
    }

    @Override
    public Long getOverdueTime() {
        return m_overdueTime;
    }

    @Override
    public void setTag(String tag) {
        this.m_tag = tag;
    }

    @Override
    public String getTag() {
        return this.m_tag;
    }

    /**
     * A null status counts as active, as in an object built with the no-argument constructor from
     * a map that lacks m_triggerStatus; OVERDUE, TRIGGERED, ENDED and CANCELED do not.
     */
    @Override
    public boolean isActive() {
        return (this.m_triggerStatus == null || this.m_triggerStatus == TriggerStatusInner.NEW || this.m_triggerStatus == TriggerStatusInner.REGISTERED);
    }

    /**
     * The status must be non-null here, because switching on a null enum throws
     * NullPointerException, unlike isActive. NEW and REGISTERED both become ACTIVE, and ENDED is
     * reported as TRIGGERED. A status value with no case leaves the result null.
     */
    TriggerStatus getStatusOuter() {
        TriggerStatus triggerStatusOuter = null;
        switch (m_triggerStatus) {
            case NEW:
                triggerStatusOuter = TriggerStatus.ACTIVE;
                break;
            case REGISTERED:
                triggerStatusOuter = TriggerStatus.ACTIVE;
                break;
            case TRIGGERED:
                triggerStatusOuter = TriggerStatus.TRIGGERED;
                break;
            case CANCELED:
                triggerStatusOuter = TriggerStatus.CANCELED;
                break;
            case ENDED:
                triggerStatusOuter = TriggerStatus.TRIGGERED;
                break;
            case OVERDUE:
                triggerStatusOuter = TriggerStatus.OVERDUE;
                break;
        }
        return triggerStatusOuter;
    }

    /**
     * A trigger that never fired has a null triggered time, which is sent to the builder as -1;
     * for example, a REGISTERED trigger yields status ACTIVE and triggered time -1.
     */
    protected void setBaseData(BaseTrigger.BaseTriggerBuilder baseTriggerBuilder) {
        baseTriggerBuilder.setId(this.getId());
        baseTriggerBuilder.tag(this.getTag());
        baseTriggerBuilder.setStatus(this.getStatusOuter());
        Long triggeredTime = this.getTriggeredTime();
        baseTriggerBuilder.setTriggeredTime(triggeredTime == null ? -1 : triggeredTime);
        baseTriggerBuilder.setDueDate(this.getDueDate());
    }

    /**
     * Requires the same concrete class and the equality of the inherited fields. The time utility
     * is also compared, so two records with equal data but different time utility instances are
     * equal only if that utility's equals says so.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        BaseTriggerInner that = (BaseTriggerInner) o;

        if (m_creationTime != that.m_creationTime)
            return false;
        if (m_dueDate != that.m_dueDate)
            return false;
        if (m_tsoTimeUtil != null ? !m_tsoTimeUtil.equals(that.m_tsoTimeUtil) : that.m_tsoTimeUtil != null)
            return false;
        if (m_type != that.m_type)
            return false;
        if (m_listenerId != null ? !m_listenerId.equals(that.m_listenerId) : that.m_listenerId != null)
            return false;
        if (m_triggerStatus != that.m_triggerStatus)
            return false;
        if (m_registerTime != null ? !m_registerTime.equals(that.m_registerTime) : that.m_registerTime != null)
            return false;
        if (m_triggerTime != null ? !m_triggerTime.equals(that.m_triggerTime) : that.m_triggerTime != null)
            return false;
        if (m_endTime != null ? !m_endTime.equals(that.m_endTime) : that.m_endTime != null)
            return false;
        if (m_overdueTime != null ? !m_overdueTime.equals(that.m_overdueTime) : that.m_overdueTime != null)
            return false;
        return m_tag != null ? m_tag.equals(that.m_tag) : that.m_tag == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (m_tsoTimeUtil != null ? m_tsoTimeUtil.hashCode() : 0);
        result = 31 * result + (m_type != null ? m_type.hashCode() : 0);
        result = 31 * result + (m_listenerId != null ? m_listenerId.hashCode() : 0);
        result = 31 * result + (m_triggerStatus != null ? m_triggerStatus.hashCode() : 0);
        // Folds the 64-bit value into 32 bits the same way Long.hashCode does; the due date is
        // folded the same way below.
        result = 31 * result + (int) (m_creationTime ^ (m_creationTime >>> 32));
        result = 31 * result + (m_registerTime != null ? m_registerTime.hashCode() : 0);
        result = 31 * result + (m_triggerTime != null ? m_triggerTime.hashCode() : 0);
        result = 31 * result + (m_endTime != null ? m_endTime.hashCode() : 0);
        result = 31 * result + (m_overdueTime != null ? m_overdueTime.hashCode() : 0);
        result = 31 * result + (m_tag != null ? m_tag.hashCode() : 0);
        result = 31 * result + (int) (m_dueDate ^ (m_dueDate >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseTriggerInner{");
        sb.append(super.toString());
        sb.append(", m_tsoTimeUtil=").append(m_tsoTimeUtil);
        sb.append(", m_type=").append(m_type);
        sb.append(", m_listenerId='").append(m_listenerId).append('\'');
        sb.append(", m_triggerStatus=").append(m_triggerStatus);
        sb.append(", m_creationTime=").append(m_creationTime);
        sb.append(", m_registerTime=").append(m_registerTime);
        sb.append(", m_triggerTime=").append(m_triggerTime);
        sb.append(", m_endTime=").append(m_endTime);
        sb.append(", m_overdueTime=").append(m_overdueTime);
        sb.append(", m_tag='").append(m_tag).append('\'');
        sb.append(", m_dueDate=").append(m_dueDate);
        sb.append('}');
        return sb.toString();
    }

    /**
     * A null map leaves the object unchanged. A key that is absent leaves the current value, but a
     * key that is present overwrites it. The enum names go through valueOf, which throws
     * IllegalArgumentException for an unknown name.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);

            if (map.containsKey(USER_ID_FIELD)) {
                // userId is a field inherited from the base class; it is set here, and objectToMap
                // writes it back.
                this.userId = (String) map.get(USER_ID_FIELD);
            }
            if (map.containsKey(TYPE_FIELD)) {
                this.m_type = TriggerType.valueOf((String) map.get(TYPE_FIELD));
            }
            if (map.containsKey(LISTENER_ID_FIELD)) {
                this.m_listenerId = (String) map.get(LISTENER_ID_FIELD);
            }
            if (map.containsKey(TRIGGER_STATUS_FIELD)) {
                this.m_triggerStatus = TriggerStatusInner.valueOf((String) map.get(TRIGGER_STATUS_FIELD));
            }
            if (map.containsKey(CREATION_TIME_FIELD)) {
                // The time values are cast to Double, so they must arrive as Double, and longValue
                // drops any fractional part; for example, 1.7E12 becomes 1700000000000.
                this.m_creationTime = ((Double) map.get(CREATION_TIME_FIELD)).longValue();
            }
            if (map.containsKey(REGISTER_TIME_FIELD)) {
                this.m_registerTime = ((Double) map.get(REGISTER_TIME_FIELD)).longValue();
            }
            if (map.containsKey(TRIGGER_TIME_FIELD)) {
                this.m_triggerTime = ((Double) map.get(TRIGGER_TIME_FIELD)).longValue();
            }
            if (map.containsKey(END_TIME_FIELD)) {
                this.m_endTime = ((Double) map.get(END_TIME_FIELD)).longValue();
            }
            if (map.containsKey(OVERDUE_TIME_FIELD)) {
                this.m_overdueTime = ((Double) map.get(OVERDUE_TIME_FIELD)).longValue();
            }
            if (map.containsKey(TAG_FIELD)) {
                this.m_tag = (String) map.get(TAG_FIELD);
            }
            // The due date is reset to -1 first, so a missing key or a null value gives -1 instead
            // of keeping an earlier value. Any Number type is accepted here.
            this.m_dueDate = -1l;
            if (map.containsKey(DUE_DATE_FIELD)) {
                Number dueDateValue = (Number) map.get(DUE_DATE_FIELD);
                if (dueDateValue != null) {
                    this.m_dueDate = dueDateValue.longValue();
                }
            }
        }
    }

    /**
     * Starts from the base class map and leaves out null fields, so a later initObjectFromMap
     * keeps its defaults for them. The creation time and due date are always written, as Long.
     */
    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        if (userId != null) {
            map.put(USER_ID_FIELD, userId);
        }
        if (m_type != null) {
            map.put(TYPE_FIELD, m_type.toString());
        }
        if (m_listenerId != null) {
            map.put(LISTENER_ID_FIELD, m_listenerId);
        }
        if (m_triggerStatus != null) {
            map.put(TRIGGER_STATUS_FIELD, m_triggerStatus.toString());
        }
        map.put(CREATION_TIME_FIELD, m_creationTime);
        if (m_registerTime != null) {
            map.put(REGISTER_TIME_FIELD, m_registerTime);
        }
        if (m_triggerTime != null) {
            map.put(TRIGGER_TIME_FIELD, m_triggerTime);
        }
        if (m_endTime != null) {
            map.put(END_TIME_FIELD, m_endTime);
        }
        if (m_overdueTime != null) {
            map.put(OVERDUE_TIME_FIELD, m_overdueTime);
        }
        if (m_tag != null) {
            map.put(TAG_FIELD, m_tag);
        }
        map.put(DUE_DATE_FIELD, m_dueDate);
        return map;
    }
}
