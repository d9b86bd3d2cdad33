/*
 * Wraps one reminder produced for an intent: an SmsIntent value, an identifier, a list of
 * encrypted message strings, and a call body and a do body, either of which may be null.
 * extractIntentReminderResponseBody returns whichever body is set as the shared base type,
 * preferring the call body. objectToMap and initObjectFromMap move all fields through a
 * string-keyed map, and each body is delegated to its own conversion. equals and hashCode cover
 * every field, including the identifier.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.SmsIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Represents reminder response for intent.
 *
 */
public class IntentReminderResponse implements IMappable {
    /**
     * Stays null until it is set or read from a map; initObjectFromMap always replaces it with a
     * new list, which is empty when the key is missing.
     */
    private List<String> encryptedMessages;
    /**
     * Each new instance gets its own random UUID string, so two separately built responses with
     * identical content still differ under equals. initObjectFromMap overwrites it, possibly with
     * null.
     */
    private String intentId = UUID.randomUUID().toString();
    private SmsIntent intent;
    private CallReminderResponseBody callReminderResponseBody;
    private DoReminderResponseBody doReminderResponseBody;

    public SmsIntent getIntent() {
        return intent;
    }

    public void setIntent(SmsIntent intent) {
        this.intent = intent;
    }

    public CallReminderResponseBody getCallReminderResponseBody() {
        return callReminderResponseBody;
    }

    public void setCallReminderResponseBody(CallReminderResponseBody callReminderResponseBody) {
        this.callReminderResponseBody = callReminderResponseBody;
    }

    public DoReminderResponseBody getDoReminderResponseBody() {
        return doReminderResponseBody;
    }

    public void setDoReminderResponseBody(DoReminderResponseBody doReminderResponseBody) {
        this.doReminderResponseBody = doReminderResponseBody;
    }

    /**
     * When both bodies are set the call body wins and the do body is not returned; when neither is
     * set the result is null.
     */
    public IntentReminderResponseBody extractIntentReminderResponseBody() {
        if (callReminderResponseBody != null) {
            return callReminderResponseBody;
        } else if (doReminderResponseBody != null) {
            return doReminderResponseBody;
        }
        return null;
    }

    public String getIntentId() {
        return intentId;
    }

    public List<String> getEncryptedMessages() {
        return encryptedMessages;
    }

    public void setEncryptedMessages(List<String> encryptedMessages) {
        this.encryptedMessages = encryptedMessages;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("IntentReminderResponse{");
        builder.append("encryptedMessages=");
        builder.append(encryptedMessages);
        builder.append(", intentId='");
        builder.append(intentId);
        builder.append('\'');
        builder.append(", intent=");
        builder.append(intent);
        builder.append(", callReminderResponseBody=");
        builder.append(callReminderResponseBody);
        builder.append(", doReminderResponseBody=");
        builder.append(doReminderResponseBody);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntentReminderResponse response = (IntentReminderResponse) o;

        // SmsIntent is compared by identity, which suits enum constants; the other fields use the
        // negated null-safe equals check.
        return !(encryptedMessages != null ? !encryptedMessages.equals(response.encryptedMessages) : response.encryptedMessages != null)
                && !(intentId != null ? !intentId.equals(response.intentId) : response.intentId != null)
                && intent == response.intent
                && !(callReminderResponseBody != null ? !callReminderResponseBody.equals(response.callReminderResponseBody) : response.callReminderResponseBody != null)
                && !(doReminderResponseBody != null ? !doReminderResponseBody.equals(response.doReminderResponseBody) : response.doReminderResponseBody != null);

    }

    @Override
    public int hashCode() {
        int result = encryptedMessages != null ? encryptedMessages.hashCode() : 0;
        result = 31 * result + (intentId != null ? intentId.hashCode() : 0);
        result = 31 * result + (intent != null ? intent.hashCode() : 0);
        result = 31 * result + (callReminderResponseBody != null ? callReminderResponseBody.hashCode() : 0);
        result = 31 * result + (doReminderResponseBody != null ? doReminderResponseBody.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        List<String> encryptedMessagesAsMap = (List<String>) objectAsMap.get("encryptedMessages");
        // The list is created before the null check, so the field is never null after a read, even
        // when the map has no "encryptedMessages" key.
        encryptedMessages = new  ArrayList<>();

        if (encryptedMessagesAsMap != null) {
            // Each element is cast to String one by one, so a non-string element throws
            // ClassCastException partway through and leaves the list partly filled.
            for (Object item : encryptedMessagesAsMap) {
                encryptedMessages.add( (String) item );
            }
        }

        // Unlike the other keys, a missing intentId is not skipped: it replaces the generated UUID
        // with null.
        intentId = (String) objectAsMap.get("intentId");
        String intentAsStr = (String) objectAsMap.get("intent");
        if (intentAsStr != null) {
            // valueOf needs the exact constant name written by objectToMap and throws
            // IllegalArgumentException otherwise.
            this.intent = SmsIntent.valueOf( intentAsStr );
        }

        Map<String,Object> callBodyAsMap = (Map<String, Object>) objectAsMap.get("callReminderResponseBody");
        if (callBodyAsMap != null) {
            callReminderResponseBody = new CallReminderResponseBody();
            callReminderResponseBody.initObjectFromMap( callBodyAsMap );
        }
        Map<String, Object> doBodyAsMap = (Map<String, Object>) objectAsMap.get("doReminderResponseBody");
        if (doBodyAsMap != null) {
            doReminderResponseBody = new DoReminderResponseBody();
            doReminderResponseBody.initObjectFromMap( doBodyAsMap );
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> objectAsMap = new HashMap<>();

        // The map gets a copy rather than the field itself, so later changes to the returned map
        // do not reach this object's list. The key is written even when the field is null, as an
        // empty list.
        List<String> encryptedMessagesAsMap = new ArrayList<>();
        if (encryptedMessages != null) {
            encryptedMessagesAsMap.addAll( encryptedMessages );
        }
        objectAsMap.put("encryptedMessages", encryptedMessagesAsMap);

        if (intentId != null) {
            objectAsMap.put("intentId", intentId);
        }
        if (intent != null) {
            objectAsMap.put("intent", intent.name());
        }
        if (callReminderResponseBody != null) {
            objectAsMap.put("callReminderResponseBody", callReminderResponseBody.objectToMap());
        }
        if (doReminderResponseBody != null) {
            objectAsMap.put("doReminderResponseBody", doReminderResponseBody.objectToMap());
        }
        return objectAsMap;
    }
}
