/*
 * A persistable record that ties one event id, kept in the inherited objectId, to an optional
 * client id and an optional meeting id. The map methods write and read the two ids under fixed
 * keys on top of the base object's fields. isEmpty reports when neither id is left, and the id
 * manager uses that to decide whether to drop the record.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;

import java.util.Map;

/**
 * holds event id, client-id & meeting-id
 */
public class EventIdInfo extends ATSOSyncDbObject {
    /**
     * These are the map keys that objectToMap and initObjectFromMap share; stored records read
     * back with null ids unless both sides use the same key.
     */
    public static final String CLIENT_ID_FIELD = "clientId";
    public static final String MEETING_ID_FIELD = "meetingId";

    private String clientId;
    private String meetingId;

    /**
     * Leaves every field unset; initObjectFromMap can fill it afterwards.
     */
    public EventIdInfo() {
    }

    public EventIdInfo(String eventId){
        // The base constructor must run before the null check, since super comes first; a null id
        // still ends construction with NullPointerException.
        super(eventId, null);
        if (eventId == null){
            throw new NullPointerException();
        }
    }

    public String getEventId() {
        return objectId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        EventIdInfo that = (EventIdInfo) o;

        if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) {
            return false;
        }
        return meetingId != null ? meetingId.equals(that.meetingId) : that.meetingId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (meetingId != null ? meetingId.hashCode() : 0);
        return result;
    }

    public void deleteClientId(){
        clientId = null;
    }

    public void deleteMeetingId(){
        meetingId = null;
    }

    /**
     * Only the two linked ids count, not the event id, so a record that holds an event id but
     * neither other id is empty.
     */
    public boolean isEmpty(){
        return (meetingId == null && clientId == null);
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        // A null map leaves the object unchanged, including its base fields.
        if (objectMap != null) {
            super.initObjectFromMap(objectMap);
            this.clientId = (String) objectMap.get(CLIENT_ID_FIELD);
            this.meetingId = (String) objectMap.get(MEETING_ID_FIELD);
        }
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectMap = super.objectToMap();
        // Null ids are left out of the map; on reading, a missing key gives null again, so the
        // round trip keeps them null.
        if (clientId != null) {
            objectMap.put(CLIENT_ID_FIELD, clientId);
        }
        if (meetingId != null) {
            objectMap.put(MEETING_ID_FIELD, meetingId);
        }
        return objectMap;
    }

    @Override
    public void setObjectId(String objectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventIdInfo{");
        sb.append("objectId='").append(objectId).append('\'');
        sb.append("clientId='").append(clientId).append('\'');
        sb.append(", meetingId='").append(meetingId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
