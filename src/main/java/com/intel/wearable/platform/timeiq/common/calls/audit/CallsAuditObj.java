/*
 * Holds one audit record for a call: the call data, the contact, the reminder generated for it,
 * the call reminders that already existed and a predicted trigger. initObjectFromMap and
 * objectToMap convert that state to and from a string-keyed map using the same keys ("callData",
 * "contactInfo", "generatedReminder", "existingReminders", "predictedTrigger"), and each nested
 * value goes through its own initObjectFromMap or objectToMap. objectToMap writes only non-null
 * fields. initObjectFromMap therefore treats a missing key as "leave this field as it is", except
 * for existingReminders, which it always replaces.
 */
package com.intel.wearable.platform.timeiq.common.calls.audit;

import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.triggers.BaseTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.charge.ChargeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.mot.MotTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.wakeUp.WakeUpTrigger;
import com.intel.wearable.platform.timeiq.common.calls.CallData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class for calls auditing
 */
public class CallsAuditObj implements IMappable {

    /**
     * After initObjectFromMap this is never null, because that method replaces it with a fresh
     * list even when the map has no reminders.
     */
    private List<CallReminder> existingReminders;
    private CallData callData;
    private ContactInfo contactInfo;
    private CallReminder generatedReminder;
    private ITrigger predictedTrigger;


    public List<CallReminder> getExistingReminders() {
        return existingReminders;
    }

    public void setExistingReminders(List<CallReminder> existingReminders) {
        this.existingReminders = existingReminders;
    }

    public CallData getCallData() {
        return callData;
    }

    public void setCallData(CallData callData) {
        this.callData = callData;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public CallReminder getGeneratedReminder() {
        return generatedReminder;
    }

    public void setGeneratedReminder(CallReminder generatedReminder) {
        this.generatedReminder = generatedReminder;
    }

    public ITrigger getPredictedTrigger() {
        return predictedTrigger;
    }

    public void setPredictedTrigger(ITrigger predictedTrigger) {
        this.predictedTrigger = predictedTrigger;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        // Each nested object is an unchecked cast of a map. A missing key skips the block, so the
        // field keeps any earlier value rather than being cleared.
        Map<String, Object> callDataObj = (Map<String, Object>) objectAsMap.get("callData");
        if (callDataObj != null) {
            callData = new CallData();
            callData.initObjectFromMap(callDataObj);
        }
        Map<String, Object> contactInfoObj = (Map<String, Object>) objectAsMap.get("contactInfo");
        if (contactInfoObj != null) {
            contactInfo = new ContactInfo();
            contactInfo.initObjectFromMap(contactInfoObj);
        }
        Map<String, Object> genReminderObj = (Map<String, Object>) objectAsMap.get("generatedReminder");
        if (genReminderObj != null) {
            generatedReminder = new CallReminder();
            generatedReminder.initObjectFromMap(genReminderObj);
        }

        List<Map<String, Object>> existingRemindersObj = (List<Map<String, Object>>) objectAsMap.get("existingReminders");
        // The list is rebuilt on every call, so a missing or null "existingReminders" entry yields
        // an empty list, not null. A null list from objectToMap therefore comes back as empty
        // after a round trip.
        existingReminders = new ArrayList<>();
        if (existingRemindersObj != null) {
            for (Map<String, Object> reminderObj : existingRemindersObj) {
                CallReminder existingReminder = new CallReminder();
                existingReminder.initObjectFromMap(reminderObj);
                existingReminders.add(existingReminder);
            }
        }

        //trigger
        Map<String, Object> triggerMap = (Map<String, Object>) objectAsMap.get("predictedTrigger");
        // The concrete trigger class is chosen by comparing "triggerType" with enum names. For
        // example "PLACE" builds a PlaceTrigger, and any unmatched name falls back to TimeTrigger.
        // If "triggerType" is absent, predictedTrigger keeps its earlier value.
        if (null != triggerMap) {
            String triggerTypeStr = (String) triggerMap.get("triggerType");
            if (triggerTypeStr != null) {
                BaseTrigger trig;
                if (triggerTypeStr.equals(TriggerType.MOT.name())) {
                    trig = new MotTrigger();
                } else if (triggerTypeStr.equals(TriggerType.PLACE.name())) {
                    trig = new PlaceTrigger();
                } else if (triggerTypeStr.equals(TriggerType.CHARGE.name())) {
                    trig = new ChargeTrigger();
                } else if (triggerTypeStr.equals(TriggerType.WAKE_UP.name())) {
                    trig = new WakeUpTrigger();
                } else {
                    trig = new TimeTrigger();
                }
                // The whole trigger map, including "triggerType", is passed on so that the chosen
                // subclass reads its own fields.
                trig.initObjectFromMap(triggerMap);
                predictedTrigger = trig;
            }
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null fields are left out of the map, which matches the null checks in initObjectFromMap.
        Map<String, Object> auditObj = new HashMap<>();
        if (callData != null) {
            auditObj.put("callData", callData.objectToMap());
        }
        if (contactInfo != null) {
            auditObj.put("contactInfo", contactInfo.objectToMap());
        }
        if (generatedReminder != null) {
            auditObj.put("generatedReminder", generatedReminder.objectToMap());
        }
        // Each element is converted in order, so a null element in the list would throw a
        // NullPointerException here.
        if (existingReminders != null) {
            List<Map<String, Object>> remindersList = new ArrayList<>();
            for (CallReminder reminder : existingReminders) {
                remindersList.add(reminder.objectToMap());
            }
            auditObj.put("existingReminders", remindersList);
        }
        if (predictedTrigger != null) {
            // predictedTrigger must be a BaseTrigger subclass, because only BaseTrigger is known
            // to provide objectToMap; any other ITrigger would fail this cast.
            auditObj.put("predictedTrigger", ((BaseTrigger) predictedTrigger).objectToMap());
        }
        return auditObj;
    }

    @Override
    public String toString() {
        // Fields are appended through their own toString, and null fields print as "null".
        final StringBuilder sb = new StringBuilder("CallsAuditObj{");
        sb.append("callData=").append(callData);
        sb.append(", contactInfo=").append(contactInfo);
        sb.append(", generatedReminder=").append(generatedReminder);
        sb.append(", existingReminders=").append(existingReminders);
        sb.append(", predictedTrigger=").append(predictedTrigger);
        sb.append('}');
        return sb.toString();
    }
}
