/*
 * Extends the shared reminder body with one person to call, and moves that person through map
 * conversion. initObjectFromMap and objectToMap first let the base class handle its own keys, then
 * read or write the nested "whoToCall" map in that same map. Equality and hashing look only at
 * whoToCall.
 */
package com.intel.wearable.platform.timeiq.protocol.response;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.dataobjects.intents.Who;

import java.util.Map;

/**
 * Represents body for call intent reminder response.
 *
 */
public class CallReminderResponseBody extends IntentReminderResponseBody implements IMappable {
    private Who whoToCall;

    public Who getWhoToCall() {
        return whoToCall;
    }

    public void setWhoToCall(Who whoToCall) {
        this.whoToCall = whoToCall;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starting from 1 and counting a null whoToCall as 0 means two bodies that both have a
        // null whoToCall hash alike, which matches equals.
        result = prime * result + ((whoToCall == null) ? 0 : whoToCall.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class comparison means a subclass instance never equals this one, even with
        // the same whoToCall.
        if (getClass() != obj.getClass())
            return false;
        CallReminderResponseBody other = (CallReminderResponseBody) obj;
        if (whoToCall == null) {
            if (other.whoToCall != null)
                return false;
        } else if (!whoToCall.equals(other.whoToCall))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CallReminderResponseBody{ ");
        builder.append(super.toString());
        builder.append(" whoToCall=");
        builder.append(whoToCall);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectAsMap) {
        super.initObjectFromMap(objectAsMap);
        // A missing key or null value leaves whoToCall unchanged, and a value that is not a map
        // fails the cast with ClassCastException.
        Map<String,Object> whoToCallAsMap = (Map<String, Object>) objectAsMap.get("whoToCall");
        if (whoToCallAsMap != null) {
            whoToCall = new Who();
            whoToCall.initObjectFromMap(whoToCallAsMap);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> objectAsMap = super.objectToMap();
        if (whoToCall != null){
            // The key is skipped when the field is null, so it is absent rather than mapped to
            // null; initObjectFromMap treats both cases the same.
            objectAsMap.put("whoToCall", whoToCall.objectToMap());
        }
        return objectAsMap;
    }
}
