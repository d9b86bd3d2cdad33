/*
 * Per-user audit record of what an intent extraction produced and whether a reminder came out of
 * it. The constructor takes the extraction result together with an optional generated reminder.
 * From the call or do body of the response it copies the intent id, intent type, direction,
 * contact description, timing, trigger, action type and place. objectToMap and initObjectFromMap
 * convert the record to a map of strings and nested maps and back, with matching keys. When
 * reading, the generated reminder is rebuilt as a CallReminder or a DoReminder according to its
 * reminderType entry. equals and hashCode cover all twelve instance fields.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminder;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.ContactDescription;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.DoBeActionType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.EventTrigger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.SmsIntent;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.When;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Where;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Who;
import com.intel.wearable.platform.timeiq.protocol.response.CallReminderResponseBody;
import com.intel.wearable.platform.timeiq.protocol.response.DoReminderResponseBody;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

import java.util.HashMap;
import java.util.Map;

public class IntentUserAuditObj implements IMappable {
    private final static String auditVersion = "1.0";

    private String userId;
    private String messageId;
    private String intentId;
    private IMMessageDirection direction;
    /**
     * Holds only the contact description taken from the Who of the call or do body, not the Who
     * itself.
     */
    private ContactDescription contactType;
    private When when;
    private SmsIntent extractedSmsIntent;
    private EventTrigger trigger;
    /**
     * Set only when an IntentExtractedReminder is given to the constructor, or later through the
     * setter or a map.
     */
    private IntentExtractedReminderStatus reminderGenerationStatus;
    private IReminder generatedReminder;
    private DoBeActionType doActionType;
    private Where whereToDo;

    /**
     * Empty instance for initObjectFromMap or the setters to fill; all fields start null.
     */
    public IntentUserAuditObj() {

    }

    /**
     * intentExtractedData and its response must be non-null, because both are dereferenced without
     * checks. intentExtractedReminder may be null, which leaves the reminder, its status and
     * messageId unset.
     */
    public IntentUserAuditObj(String userId, IntentExtractedData intentExtractedData, IntentExtractedReminder intentExtractedReminder ) {
        IntentReminderResponse intentReminderResponse =intentExtractedData.getResponse();
        this.userId=userId;
        this.intentId=intentReminderResponse.getIntentId();
        this.extractedSmsIntent = intentReminderResponse.getIntent();
        if(intentExtractedReminder!=null){
            this.generatedReminder=intentExtractedReminder.getReminder();
            this.reminderGenerationStatus=intentExtractedReminder.getStatus();
        }

        // The message id is recorded only when a reminder was actually produced, and in that case
        // the message inside intentExtractedData must be non-null. Example: a reminder result
        // whose getReminder() is null still stores its status, but messageId stays null.
        if(generatedReminder!=null){
            this.messageId=intentExtractedData.getMessage().getMessageId();
        }
        CallReminderResponseBody callReminderResponse=intentReminderResponse.getCallReminderResponseBody();
        DoReminderResponseBody doReminderResponse=intentReminderResponse.getDoReminderResponseBody();

        // Direction comes from the body's SMS direction, not from a caller argument. When neither
        // body is present, direction, contactType, when and trigger all stay null.
        if (callReminderResponse != null) {
            this.direction=callReminderResponse.getSmsDirection();
            Who whoToCall = callReminderResponse.getWhoToCall();
            if (whoToCall != null) {
                this.contactType = whoToCall.getContactDescription();
            }
            this.when = callReminderResponse.getWhen();
            this.trigger = callReminderResponse.getEventTrigger();


        }

        // Runs after the call block, so when both bodies exist the do body's direction, trigger
        // and when replace the call values, even with nulls. contactType is replaced only when
        // toWhomToDo is non-null; otherwise the call body's contact description remains.
        if (doReminderResponse != null) {
            this.direction=doReminderResponse.getSmsDirection();
            this.doActionType = doReminderResponse.getDoBeActionType();
            this.trigger = doReminderResponse.getEventTrigger();
            Who toWhomToDo = doReminderResponse.getToWhomToDo();
            if (toWhomToDo != null) {
                this.contactType = toWhomToDo.getContactDescription();
            }
            this.whereToDo = doReminderResponse.getWhere();
            this.when = doReminderResponse.getWhen();
        }

    }

    public void setContactType(ContactDescription contactType) {
        this.contactType = contactType;
    }

    public void setDirection(IMMessageDirection direction) {
        this.direction = direction;
    }

    public void setDoActionType(DoBeActionType doActionType) {
        this.doActionType = doActionType;
    }

    public void setExtractedSmsIntent(SmsIntent extractedSmsIntent) {
        this.extractedSmsIntent = extractedSmsIntent;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public void setTrigger(EventTrigger trigger) {
        this.trigger = trigger;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public void setWhereToDo(Where whereToDo) {
        this.whereToDo = whereToDo;
    }

    public void setGeneratedReminder(IReminder generatedReminder) {
        this.generatedReminder = generatedReminder;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReminderGenerationStatus(IntentExtractedReminderStatus reminderGenerationStatus) {
        this.reminderGenerationStatus = reminderGenerationStatus;
    }

    /**
     * Restores fields from a map written by objectToMap; a null map is ignored and leaves the
     * object unchanged. A missing key keeps the current field value. An enum string must match a
     * constant name exactly, or valueOf throws IllegalArgumentException, and an entry of the wrong
     * type throws ClassCastException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            userId = (String) map.get("userId");
            intentId = (String) map.get("intentId");
            messageId = (String) map.get("messageId");
            String directionStr = (String) map.get("direction");
            if (directionStr != null) {
                direction = IMMessageDirection.valueOf(directionStr);
            }
            String contactTypeStr = (String) map.get("contactType");
            if (contactTypeStr != null) {
                contactType = ContactDescription.valueOf(contactTypeStr);
            }

            // The concrete reminder class is chosen from the nested map's reminderType entry: the
            // name of ReminderType.CALL gives a CallReminder, and the name of DO gives a
            // DoReminder. Any other value, or no value, leaves generatedReminder as it was, so
            // reminders of other types are not restored.
            Map<String, Object> generatedReminderMap = (Map<String, Object>) map.get("generatedReminder");
            if (generatedReminderMap != null) {
                String reminderType = (String) generatedReminderMap.get("reminderType");
                if (reminderType != null && reminderType.equals(ReminderType.CALL.name())) {
                    generatedReminder = new CallReminder();
                    generatedReminder.initObjectFromMap(generatedReminderMap);
                } else if (reminderType != null && reminderType.equals(ReminderType.DO.name())) {
                    generatedReminder = new DoReminder();
                    generatedReminder.initObjectFromMap(generatedReminderMap);
                }
            }
            String reminderGenerationStatusStr = (String) map.get("reminderGenerationStatus");
            if (reminderGenerationStatusStr != null) {
                reminderGenerationStatus = IntentExtractedReminderStatus.valueOf(reminderGenerationStatusStr);

            }
            Map<String, Object> whenMap = (Map<String, Object>) map.get("when");
            if (whenMap != null) {
                when = new When();
                when.initObjectFromMap(whenMap);
            }
            String extractedSmsIntentStr = (String) map.get("extractedSmsIntent");
            if (extractedSmsIntentStr != null) {
                extractedSmsIntent = SmsIntent.valueOf(extractedSmsIntentStr);
            }
            Map<String, Object> eventTriggerMap = (Map<String, Object>) map.get("trigger");
            if (eventTriggerMap != null) {
                trigger = new EventTrigger();
                trigger.initObjectFromMap(eventTriggerMap);
            }
            String doActionTypeStr = (String) map.get("doActionType");
            if (doActionTypeStr != null) {
                doActionType = DoBeActionType.valueOf(doActionTypeStr);
            }

            Map<String, Object> whereToDoMap = (Map<String, Object>) map.get("whereToDo");
            if (whereToDoMap != null) {
                whereToDo = new Where();
                whereToDo.initObjectFromMap(whereToDoMap);
            }
        }
    }

    /**
     * userId, intentId and messageId are always written, with null values when they are unset, so
     * their keys are always present. Every other field is written only when non-null. Example: a
     * default-constructed object yields a map of three entries, all null, and reading that map
     * back sets those three fields to null.
     */
    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();

            map.put("userId", userId);
            map.put("intentId", intentId);
            map.put("messageId", messageId);
            if (direction != null) {
                map.put("direction", direction.name());
            }
            if (contactType != null) {
                map.put("contactType", contactType.name());
            }
            // Can be restored only if the reminder's own map carries a reminderType entry naming
            // CALL or DO, because initObjectFromMap uses that entry to pick the class.
            if (generatedReminder != null) {
                map.put("generatedReminder", generatedReminder.objectToMap());
            }
            if (reminderGenerationStatus != null) {
                map.put("reminderGenerationStatus", reminderGenerationStatus.name());
            }
            if (when != null) {
                map.put("when", when.objectToMap());
            }
            if (extractedSmsIntent != null) {
                map.put("extractedSmsIntent", extractedSmsIntent.name());
            }
            if (trigger != null) {
                map.put("trigger", trigger.objectToMap());
            }

            if (doActionType != null) {
                map.put("doActionType", doActionType.name());
            }
            if (whereToDo != null) {
                map.put("whereToDo", whereToDo.objectToMap());
            }

        return map;
    }

    /**
     * Compares all twelve instance fields. Enum fields use reference comparison, and
     * generatedReminder, when and trigger rely on their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IntentUserAuditObj that = (IntentUserAuditObj) o;

        return (userId != null ? userId.equals(that.userId) : that.userId == null) &&
                (messageId != null ? messageId.equals(that.messageId) : that.messageId == null) &&
                (intentId != null ? intentId.equals(that.intentId) : that.intentId == null) &&
                (direction != that.direction ? false : true) &&
                (reminderGenerationStatus != that.reminderGenerationStatus ? false : true) &&
                (contactType != that.contactType ? false : true) &&
                (when != null ? when.equals(that.when) : that.when == null) &&
                (extractedSmsIntent != that.extractedSmsIntent ? false : true) &&
                (trigger != null ? trigger.equals(that.trigger) : that.trigger == null) &&
                (generatedReminder != null ? generatedReminder.equals(that.generatedReminder) : that.generatedReminder == null)&&
                (doActionType != that.doActionType ? false : true) &&
                (whereToDo != null ? whereToDo.equals(that.whereToDo) : that.whereToDo == null);

    }

    /**
     * Combines the same twelve fields as equals using the 31-multiplier scheme, so equal objects
     * hash alike as long as the nested types keep equals and hashCode consistent. Example: a
     * default-constructed object hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (intentId != null ? intentId.hashCode() : 0);
        result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (contactType != null ? contactType.hashCode() : 0);
        result = 31 * result + (reminderGenerationStatus != null ? reminderGenerationStatus.hashCode() : 0);

        result = 31 * result + (when != null ? when.hashCode() : 0);
        result = 31 * result + (extractedSmsIntent != null ? extractedSmsIntent.hashCode() : 0);
        result = 31 * result + (trigger != null ? trigger.hashCode() : 0);
        result = 31 * result + (generatedReminder != null ? generatedReminder.hashCode() : 0);
        result = 31 * result + (doActionType != null ? doActionType.hashCode() : 0);
        result = 31 * result + (whereToDo != null ? whereToDo.hashCode() : 0);
        return result;
    }

    /**
     * Lists every instance field, starting with contactType, and puts the string ids in quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IntentUserAuditObj{");
        sb.append("contactType=").append(contactType);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", messageId='").append(messageId).append('\'');
        sb.append(", intentId='").append(intentId).append('\'');
        sb.append(", direction=").append(direction);
        sb.append(", when=").append(when);
        sb.append(", extractedSmsIntent=").append(extractedSmsIntent);
        sb.append(", trigger=").append(trigger);
        sb.append(", generatedReminder=").append(generatedReminder);
        sb.append(", reminderGenerationStatus=").append(reminderGenerationStatus);
        sb.append(", doActionType=").append(doActionType);
        sb.append(", whereToDo=").append(whereToDo);
        sb.append('}');
        return sb.toString();
    }
}
