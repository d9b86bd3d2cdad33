/*
 * Audit record of the intent extracted from one text message, filled either from an
 * IntentReminderResponse or from a map. The constructor copies the encrypted messages and the
 * extracted intent. It also copies the who, when, where, what and trigger details out of the call
 * or do reminder body. objectToMap and initObjectFromMap convert the record to a map of strings,
 * lists and nested maps and back again, using the same keys. Enums travel as their name() strings,
 * and the nested When, Who, EventTrigger, What and Where objects travel as their own maps. equals
 * and hashCode cover the same eleven instance fields.
 */
package com.intel.wearable.platform.timeiq.common.textmessage.dataobj;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.DoBeActionType;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.EventTrigger;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.IMMessageDirection;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.SmsIntent;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.What;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.When;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Where;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Who;
import com.intel.wearable.platform.timeiq.protocol.response.CallReminderResponseBody;
import com.intel.wearable.platform.timeiq.protocol.response.DoReminderResponseBody;
import com.intel.wearable.platform.timeiq.protocol.response.IntentReminderResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentDataAuditObj implements IMappable {
    /**
     * Stored in notes by the constructor when it receives no response, to mark that nothing was
     * extracted.
     */
    private final static String NO_INTENT_EXTRACTED_MESSAGE = "NO_INTENT_EXTRACTED";
    private final static String auditVersion = "1.0";
    private  String messageId;
    private  String notes;
    private List<String> encryptedMessages;
    private IMMessageDirection direction;
    private When when;
    private Who who;
    private SmsIntent extractedSmsIntent;
    private EventTrigger trigger;
    private DoBeActionType doActionType;
    private What whatToBring;
    private Where whereToDo;


    /**
     * Empty instance for initObjectFromMap or the setters to fill; every field starts null.
     */
    public IntentDataAuditObj() {

    }

    /**
     * Builds the record from an extraction result. With a null response only messageId and notes
     * are set, and direction stays null even when one is passed, because it is assigned only
     * inside the non-null branch. The response may carry a call body, a do body, both or neither,
     * and each body that is present fills the shared fields.
     */
    public IntentDataAuditObj(String messageId,IMMessageDirection direction, IntentReminderResponse intentReminderResponse) {
        this.messageId=messageId;
        if(intentReminderResponse!=null) {
            this.encryptedMessages = intentReminderResponse.getEncryptedMessages();
            this.extractedSmsIntent = intentReminderResponse.getIntent();
            this.direction = direction;

            CallReminderResponseBody callReminderResponse = intentReminderResponse.getCallReminderResponseBody();
            DoReminderResponseBody doReminderResponse = intentReminderResponse.getDoReminderResponseBody();

            // The call body fills only when, who and trigger; whatToBring, whereToDo and
            // doActionType stay null unless a do body follows.
            if (callReminderResponse != null) {
                this.when = callReminderResponse.getWhen();
                this.who = callReminderResponse.getWhoToCall();
                this.trigger = callReminderResponse.getEventTrigger();


            }

            // Runs after the call block, so when both bodies exist the do body's when, who and
            // trigger overwrite the call values, even with nulls. Swapping the two blocks would
            // change which body wins.
            if (doReminderResponse != null) {
                this.when = doReminderResponse.getWhen();
                this.who = doReminderResponse.getToWhomToDo();
                this.whatToBring = doReminderResponse.getWhatToDo();
                this.whereToDo = doReminderResponse.getWhere();
                this.trigger = doReminderResponse.getEventTrigger();
                this.doActionType = doReminderResponse.getDoBeActionType();
            }
        }else{
            notes=NO_INTENT_EXTRACTED_MESSAGE;
        }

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

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setEncryptedMessages(List<String> encryptedMessages) {
        this.encryptedMessages = encryptedMessages;
    }

    public void setTrigger(EventTrigger trigger) {
        this.trigger = trigger;
    }

    public void setWhatToBring(What whatToBring) {
        this.whatToBring = whatToBring;
    }

    public void setWhen(When when) {
        this.when = when;
    }

    public void setWhereToDo(Where whereToDo) {
        this.whereToDo = whereToDo;
    }

    public void setWho(Who who) {
        this.who = who;
    }

    /**
     * notes is set by the constructor only to the no-intent marker; otherwise it stays null unless
     * it is set here or restored from a map.
     */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Restores fields from a map written by objectToMap. The map must be non-null, because it is
     * read without a check. A missing key leaves the current field value untouched, so calling
     * this on a populated instance keeps the old values for those keys. A value of the wrong type
     * fails with ClassCastException, and an enum string that matches no constant makes valueOf
     * throw IllegalArgumentException.
     */
    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        messageId=(String)map.get("messageId");
        notes=(String)map.get("notes");
        // Unchecked cast: the element types are not verified here, so a non-string element only
        // fails later, when it is read as a String.
        encryptedMessages= (List<String>) map.get("encryptedMessages");
        String directionStr=(String)map.get("direction");
        if(directionStr!=null){
            // Reverses direction.name() from objectToMap, so the stored string must match a
            // constant name exactly, case included.
            direction= IMMessageDirection.valueOf(directionStr);
        }
        Map<String, Object> whenMap=(Map<String, Object>) map.get("when");
        if(whenMap!=null){
            // Each nested object is created fresh and filled from its own sub-map, which mirrors
            // the objectToMap() call used when writing it.
            when=new When();
            when.initObjectFromMap(whenMap);
        }
        Map<String, Object> whoMap=(Map<String, Object>) map.get("who");
        if(whoMap!=null){
            who=new Who();
            who.initObjectFromMap(whoMap);
        }
        String extractedSmsIntentStr=(String)map.get("extractedSmsIntent");
        if(extractedSmsIntentStr!=null){
            extractedSmsIntent=SmsIntent.valueOf(extractedSmsIntentStr);
        }
        Map<String, Object>  eventTriggerMap=(Map<String, Object> ) map.get("trigger");
        if(eventTriggerMap!=null){
            trigger=new EventTrigger();
            trigger.initObjectFromMap(eventTriggerMap);
        }
        String doActionTypeStr=(String)map.get("doActionType");
        if(doActionTypeStr!=null){
            doActionType=DoBeActionType.valueOf(doActionTypeStr);
        }
        Map<String, Object> whatToBringMap=(Map<String, Object>) map.get("whatToBring");
        if(whatToBringMap!=null){
            whatToBring=new What();
            whatToBring.initObjectFromMap(whatToBringMap);
        }
        Map<String, Object> whereToDoMap=(Map<String, Object>) map.get("whereToDo");
        if(whereToDoMap!=null){
            whereToDo=new Where();
            whereToDo.initObjectFromMap(whereToDoMap);
        }

    }

    /**
     * Writes only the fields that are non-null, so an absent key means null, and initObjectFromMap
     * skips absent keys the same way. Example: a record built with a null response and messageId
     * "m1" yields exactly two entries, messageId=m1 and notes=NO_INTENT_EXTRACTED.
     */
    @Override
    public Map<String, Object> objectToMap() {

        Map<String, Object> map = new HashMap<>();
        if (messageId != null) {
            map.put("messageId", messageId);
        }
        if (notes != null) {
            map.put("notes", notes);
        }
        if(encryptedMessages!=null){
            // The list object itself goes into the map, so later changes to that list are visible
            // through the map.
            map.put("encryptedMessages", encryptedMessages);
        }
        if(direction!=null){
            map.put("direction", direction.name());
        }
        if(when!=null){
            map.put("when", when.objectToMap());
        }
        if (who != null) {
            map.put("who", who.objectToMap());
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
        if (whatToBring != null) {
            map.put("whatToBring", whatToBring.objectToMap());
        }
        if (whereToDo != null) {
            map.put("whereToDo", whereToDo.objectToMap());
        }

        return map;
    }


    /**
     * Lists every instance field, including the encrypted message list, and puts the messageId and
     * notes strings in quotes.
     */
    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder("IntentDataAuditObj{");
        sb.append("direction=").append(direction);
        sb.append(", messageId='").append(messageId).append('\'');
        sb.append(", notes='").append(notes).append('\'');
        sb.append(", encryptedMessages=").append(encryptedMessages);
        sb.append(", when=").append(when);
        sb.append(", who=").append(who);
        sb.append(", extractedSmsIntent=").append(extractedSmsIntent);
        sb.append(", trigger=").append(trigger);
        sb.append(", doActionType=").append(doActionType);
        sb.append(", whatToBring=").append(whatToBring);
        sb.append(", whereToDo=").append(whereToDo);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares all eleven instance fields. The enum fields use reference comparison, which is
     * exact for enum constants, and the nested objects rely on their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IntentDataAuditObj that = (IntentDataAuditObj) o;

        return (messageId != null ? messageId.equals(that.messageId) : that.messageId == null) &&
                (notes != null ? notes.equals(that.notes) : that.notes == null) &&
                (encryptedMessages != null ? encryptedMessages.equals(that.encryptedMessages) : that.encryptedMessages == null) &&
                (direction != that.direction ? false : true) &&
                (when != null ? when.equals(that.when) : that.when == null) &&
                (who != null ? who.equals(that.who) : that.who == null) &&
                (extractedSmsIntent != that.extractedSmsIntent ? false : true) &&
                (trigger != null ? trigger.equals(that.trigger) : that.trigger == null) &&
                (doActionType != that.doActionType ? false : true) &&
                (whatToBring != null ? whatToBring.equals(that.whatToBring) : that.whatToBring == null) &&
                (whereToDo != null ? whereToDo.equals(that.whereToDo) : that.whereToDo == null);

    }

    /**
     * Combines the same eleven fields as equals using the 31-multiplier scheme. The order differs
     * from equals, but that does not break consistency. Example: a default-constructed record
     * hashes to 0, since every term is 0.
     */
    @Override
    public int hashCode() {
        int result = messageId != null ? messageId.hashCode() : 0;
        result = 31 * result + (encryptedMessages != null ? encryptedMessages.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (when != null ? when.hashCode() : 0);
        result = 31 * result + (who != null ? who.hashCode() : 0);
        result = 31 * result + (extractedSmsIntent != null ? extractedSmsIntent.hashCode() : 0);
        result = 31 * result + (trigger != null ? trigger.hashCode() : 0);
        result = 31 * result + (doActionType != null ? doActionType.hashCode() : 0);
        result = 31 * result + (whatToBring != null ? whatToBring.hashCode() : 0);
        result = 31 * result + (whereToDo != null ? whereToDo.hashCode() : 0);
        return result;
    }
}
