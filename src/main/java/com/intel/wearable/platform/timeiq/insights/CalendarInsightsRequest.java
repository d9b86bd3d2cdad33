/*
 * Carries a list of future calendar events together with a user id and a request id, and converts
 * itself to and from a string-keyed map through IMappable. Each event is converted by its own
 * initObjectFromMap or objectToMap, so the map holds a list of nested maps under "futureMeetings".
 * Equality and hashing cover all three fields and accept nulls.
 */
package com.intel.wearable.platform.timeiq.insights;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.common.protocol.datatypes.calendar.UniqueCalendarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarInsightsRequest implements IMappable {

    private List<UniqueCalendarEvent> futureMeetings;
    private String requestId;
    private String userId;

    public CalendarInsightsRequest(List<UniqueCalendarEvent> futureMeetings, String userId, String requestId) {
        this.futureMeetings = futureMeetings;
        this.userId = userId;
        this.requestId = requestId;
    }

    /**
     * Leaves every field null so that initObjectFromMap can fill a blank instance.
     */
    public CalendarInsightsRequest() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarInsightsRequest)) return false;

        CalendarInsightsRequest that = (CalendarInsightsRequest) o;

        // List equality compares events pairwise in order, so the same events in a different order
        // make two requests unequal.
        if (futureMeetings != null ? !futureMeetings.equals(that.futureMeetings) : that.futureMeetings != null)
            return false;
        if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) return false;
        return !(userId != null ? !userId.equals(that.userId) : that.userId != null);

    }

    @Override
    public int hashCode() {
        int result = futureMeetings != null ? futureMeetings.hashCode() : 0;
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    public List<UniqueCalendarEvent> getFutureMeetings() {
        return futureMeetings;
    }

    public void setFutureMeetings(List<UniqueCalendarEvent> futureMeetings) {
        this.futureMeetings = futureMeetings;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        // A missing key sets the field to null; a value that is not a String throws
        // ClassCastException.
        userId = (String) map.get("userId");
        requestId = (String) map.get("requestId");
        List<Map<String, Object>> objects = (List<Map<String, Object>>) map.get("futureMeetings");
        // When "futureMeetings" is absent, the current list is left as it is rather than cleared.
        if(objects != null) {
            // A new list is built and each nested map becomes a new UniqueCalendarEvent, so the
            // map's list is not kept.
            this.futureMeetings = new ArrayList<>();
            for (Map<String, Object> object : objects) {
                UniqueCalendarEvent event = new UniqueCalendarEvent();
                event.initObjectFromMap(object);
                futureMeetings.add(event);
            }
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        // Null fields are left out rather than stored as null; reading the map back gives null ids
        // and leaves the meeting list untouched.
        Map<String, Object> map = new HashMap<>();
        if(userId != null){
            map.put("userId",userId);
        }
        if(requestId != null) {
            map.put("requestId",requestId);
        }
        if(futureMeetings != null){
            List<Map<String,Object>> meetings = new ArrayList<>();
            for (UniqueCalendarEvent meeting : futureMeetings) {
                meetings.add(meeting.objectToMap());
            }
            map.put("futureMeetings",meetings);
        }
        return map;
    }
}
