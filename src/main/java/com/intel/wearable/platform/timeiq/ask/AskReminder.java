/*
 * Ask whose payload is a reminder, with optional call and place extra data. objectToMap writes the
 * reminder map together with its type name. initObjectFromMap uses that "reminderType" string to
 * choose the concrete reminder class before filling it, so the two keys must travel together. Each
 * extra data object is stored under its own key only when present. isOverdue looks only at
 * exact-time triggers. equals and hashCode extend Ask's with the three fields.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;

import java.util.Map;

public class AskReminder extends Ask implements IAskReminder{
    BaseReminder reminder;

    AskCallExtraData callExtraData;
    AskPlaceExtraData placeExtraData;

    public AskReminder() {
    }

    /**
     * Forwards all ask metadata to Ask; AskFactory fills autoDeleteAfterTriggered with
     * sendWhenTriggered, and AskInboundFactory always passes true.
     */
    public AskReminder(BaseReminder reminder, AskType type, String id, AskTransport transport, ContactInfo sender, AskState state, boolean autoDeleteAfterTriggered, String parentAskId , String askerNickName) {

        super(type, id, transport, sender, state,autoDeleteAfterTriggered, parentAskId,askerNickName);
        this.reminder = reminder;
    }

    @Override
    public BaseReminder getReminder() {
        return reminder;
    }

    public void setReminder(BaseReminder reminder) {
        this.reminder = reminder;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> params) {
        // Base ask fields are read first from the same flat map.
        super.initObjectFromMap(params);
        String reminderTypeString = (String) params.get("reminderType");
        ReminderType reminderType;
        if (reminderTypeString != null ){
            // valueOf throws IllegalArgumentException for a name that is not a ReminderType
            // constant.
            reminderType = ReminderType.valueOf(reminderTypeString);
        }
        else {
            reminderType = null;
        }

        // The reminder is rebuilt only when both "reminder" and "reminderType" are present; if
        // either is missing the field keeps its previous value.
        if (params.containsKey("reminder") && reminderType != null){
            switch (reminderType){
                case CALL:
                    reminder = new CallReminder();
                    break;
                case NOTIFY:
                    reminder = new NotificationReminder();
                    break;
                case DO:
                    reminder = new DoReminder();
                    break;
                default:
                    break;
            }
            reminder.initObjectFromMap((Map<String, Object>) params.get("reminder"));
        }

        // Extra data is read only when its key is present; absent keys leave the existing fields
        // untouched.
        Map<String, Object> callExtraDataMap = (Map<String, Object>) params.get("callExtraData");
        if (callExtraDataMap != null ){
            callExtraData = new AskCallExtraData();
            callExtraData.initObjectFromMap(callExtraDataMap);
        }
        Map<String, Object> placeExtraDataMap = (Map<String, Object>) params.get("placeExtraData");
        if (placeExtraDataMap != null ){
            placeExtraData = new AskPlaceExtraData();
            placeExtraData.initObjectFromMap(placeExtraDataMap);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Starts from Ask's map, so base and reminder keys share one flat map.
        Map<String, Object> map = super.objectToMap();
        if (reminder != null) {
            map.put("reminder", reminder.objectToMap());
            // The type name is written beside the reminder so initObjectFromMap can pick the
            // class, e.g. "CALL" gives CallReminder.
            map.put("reminderType", reminder.getReminderType().name());
        }

        if ( callExtraData != null){
            map.put("callExtraData",callExtraData.objectToMap());
        }

        if ( placeExtraData != null){
            map.put("placeExtraData",placeExtraData.objectToMap());
        }

        return map;
    }

    @Override
    public AskDataType getAskDataType() {
        return AskDataType.REMINDER;
    }

    /**
     * True only for an exact-time trigger strictly earlier than time: with trigger time 1000, time
     * 1000 gives false and 1001 gives true. Other trigger types and a null trigger give false.
     */
    @Override
    public boolean isOverdue(long time) {
        ITrigger trigger = getReminder().getTrigger();
        return ((trigger != null && trigger.getTriggerType() == TriggerType.EXACT_TIME)?
                (((TimeTrigger)trigger).getTriggerTime() < time) : false);

    }

    public AskCallExtraData getCallExtraData() {
        return callExtraData;
    }

    public void setCallExtraData(AskCallExtraData callExtraData) {
        this.callExtraData = callExtraData;
    }

    public AskPlaceExtraData getPlaceExtraData() {
        return placeExtraData;
    }

    public void setPlaceExtraData(AskPlaceExtraData placeExtraData) {
        this.placeExtraData = placeExtraData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base ask fields are compared first; the three reminder fields are then compared
        // null-safely.
        if (!super.equals(o)) return false;

        AskReminder that = (AskReminder) o;

        if (reminder != null ? !reminder.equals(that.reminder) : that.reminder != null) return false;
        if (callExtraData != null ? !callExtraData.equals(that.callExtraData) : that.callExtraData != null)
            return false;
        return placeExtraData != null ? placeExtraData.equals(that.placeExtraData) : that.placeExtraData == null;

    }

    @Override
    public int hashCode() {
        // Combines Ask's hash with the three fields using the 31 multiplier, each null field
        // adding 0, consistent with equals.
        int result = super.hashCode();
        result = 31 * result + (reminder != null ? reminder.hashCode() : 0);
        result = 31 * result + (callExtraData != null ? callExtraData.hashCode() : 0);
        result = 31 * result + (placeExtraData != null ? placeExtraData.hashCode() : 0);
        return result;
    }


}
