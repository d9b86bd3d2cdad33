/*
 * Keeps a two-way index between event ids and the client and meeting ids linked to them, both in
 * memory and in persistent storage. eventIdToInfo holds one EventIdInfo per event, while
 * clientToEventId and meetingToEventId point back from each linked id to its event. The add,
 * update and delete methods change the record and the reverse maps together and then write the
 * record out; updatePersistence deletes a record once both linked ids are gone. The constructor
 * loads stored records before any other call. Mutating methods are synchronized on the manager,
 * while lookups read the concurrent maps without taking that lock.
 */
package com.intel.wearable.platform.timeiq.events;

import com.intel.wearable.platform.timeiq.common.factory.CommonClassPool;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.utils.PersistenceUtil;
import com.intel.wearable.platform.timeiq.events.factory.EventsClassPool;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EventIdManager {
    private static final String TAG = "EVENTS_EventIdManager";
    private final ITSOLogger logger;
    private final PersistenceUtil eventsPersistence;
    /**
     * Primary index from event id to its record; the values of the two reverse maps below are keys
     * of this map.
     */
    protected ConcurrentMap<String , EventIdInfo> eventIdToInfo;
    protected ConcurrentMap<String , String> clientToEventId;
    protected ConcurrentMap<String , String> meetingToEventId;

    public EventIdManager(){
        this(CommonClassPool.getTSOLogger(), EventsClassPool.getEventsPersistenceUtil());
    }

    public EventIdManager(ITSOLogger logger, PersistenceUtil eventsPersistence) {
        this.logger = logger;
        this.eventsPersistence = eventsPersistence;
        this.eventIdToInfo = new ConcurrentHashMap<>();
        this.clientToEventId = new ConcurrentHashMap<>();
        this.meetingToEventId = new ConcurrentHashMap<>();
        // Runs in the constructor, so the indexes already reflect stored records when the first
        // lookup arrives.
        readFromPersistence();
    }

    public EventIdInfo getEventIdInfo(String eventId){
        // The null check comes first because ConcurrentHashMap rejects null keys, and containsKey
        // would throw NullPointerException.
        return (eventId == null || eventIdToInfo == null || !eventIdToInfo.containsKey(eventId)) ? null :
                eventIdToInfo.get(eventId);
    }

    protected void updatePersistence(EventIdInfo eventIdInfo){
        // An info with neither a client id nor a meeting id is deleted from storage rather than
        // written back, so storage keeps no empty records.
        if (eventIdInfo.isEmpty()){
            deleteFromPersistence(eventIdInfo);
            return;
        }
        logger.d(TAG, "updating eventIdInfo. " +eventIdInfo);
        eventsPersistence.updatePersistence(eventIdInfo);
    }

    protected void deleteFromPersistence(EventIdInfo eventIdInfo){
        logger.d(TAG, "eventIdInfo is empty, removing");
        eventsPersistence.removeFromPersistence(eventIdInfo);
    }

    private void addPersistence(EventIdInfo eventIdInfo){
        eventsPersistence.addToPersistence(eventIdInfo);
    }

    /**
     * Merges stored records into the current maps. It keeps only records that have both an event
     * id and a client id and whose event id is in activeEventIdList. Meeting links are not indexed
     * here: any stored meeting id is cleared and the cleared record is written back.
     */
    void reloadFromPersistenceBackup(List<String> activeEventIdList){
        List<EventIdInfo> readEventIdInfoList = eventsPersistence.getFromPersistence(EventIdInfo.class);
        // Sizes are taken before the merge, so the logged counts are the growth: with 3 entries
        // before and 5 after, 2 is reported. A key already present replaces its entry and adds
        // nothing to the count.
        int eventIdRecordsLoaded = eventIdToInfo.size();
        int clientIdRecordsLoaded = clientToEventId.size();

        for(EventIdInfo eventIdInfo : readEventIdInfoList){
            String eventId = eventIdInfo.getEventId();
            String clientId = eventIdInfo.getClientId();
            String meetingId = eventIdInfo.getMeetingId();
            if (eventId == null || clientId == null || !activeEventIdList.contains(eventId)) {
                continue;
            }
            eventIdToInfo.put(eventId, eventIdInfo);
            clientToEventId.put(clientId, eventId);
            if (meetingId != null) {
                // The record was already put in the map, so the in-memory copy also loses its
                // meeting id; with its client id still set, updatePersistence writes it rather
                // than deleting it.
                eventIdInfo.setMeetingId(null);
                updatePersistence(eventIdInfo);
            }
        }
        eventIdRecordsLoaded = eventIdToInfo.size() - eventIdRecordsLoaded;
        clientIdRecordsLoaded = clientToEventId.size() - clientIdRecordsLoaded;
        logger.d(TAG, "loaded from persistence: "+eventIdRecordsLoaded + " event id records; " +
                clientIdRecordsLoaded+" client id records; ");


    }

    void readFromPersistence(){
        List<EventIdInfo> readEventIdInfoList = eventsPersistence.getFromPersistence(EventIdInfo.class);
        // A null list from storage leaves the maps empty and is only logged.
        if (readEventIdInfoList != null) {
            for(EventIdInfo eventIdInfo : readEventIdInfoList){
                String eventId = eventIdInfo.getEventId();
                String clientId = eventIdInfo.getClientId();
                String meetingId = eventIdInfo.getMeetingId();
                // Records without an event id cannot be keyed, so they are logged and skipped;
                // client and meeting ids are indexed only when present.
                if (eventId != null) {
                    eventIdToInfo.put(eventId, eventIdInfo);
                    if (clientId != null) {
                        clientToEventId.put(clientId, eventId);
                    }
                    if (meetingId != null) {
                        meetingToEventId.put(meetingId, eventId);
                    }
                } else {
                    logger.e(TAG, "bad record in eventIdManager persistent data " +
                            "clientId : " + clientId +
                            " meetingId " + meetingId);
                }
            }
        } else {
            logger.e(TAG, "couldn't read from persistent data");
        }
    }

    public EventIdInfo getEventIdInfoByClientId(String clientId){
        // If the reverse map points to an event id that has no record, the final get returns null
        // as well.
        if (clientId == null || !clientToEventId.containsKey(clientId)){
            return null;
        }
        String eventId = clientToEventId.get(clientId);
        return eventIdToInfo.get(eventId);
    }

    public EventIdInfo getEventIdInfoByMeetingId(String meetingId){
        if (meetingId == null || !meetingToEventId.containsKey(meetingId)){
            return null;
        }
        String eventId = meetingToEventId.get(meetingId);
        return eventIdToInfo.get(eventId);
    }

    /**
     * Reads only the reverse map, so it can return an event id even when no EventIdInfo is held
     * for it.
     */
    public String getEventIdByClientId(String clientId){
        return clientId == null ? null : clientToEventId.get(clientId);
    }

    public String getEventIdByMeeting(String meetingId){
        return meetingId == null ? null : meetingToEventId.get(meetingId);
    }

    public synchronized boolean deleteClientId (String clientId){
        // The record is resolved through the client id, so an unknown or null client id returns
        // false without any change.
        EventIdInfo eventIdInfo = getEventIdInfoByClientId(clientId);
        if (eventIdInfo == null){
            logger.d(TAG, "Failed to delete CLIENT ID");
            return false;
        }
        // The steps run in order: drop the reverse link, clear the id on the record, drop the
        // record from the primary map if it is now empty, then persist, where updatePersistence
        // sees the same empty state and deletes the stored copy. For example, a record with client
        // c1 and no meeting id is removed from memory and storage, while one that still holds
        // meeting m1 is rewritten without c1.
        clientToEventId.remove(clientId);
        eventIdInfo.deleteClientId();
        removeIfEmpty(eventIdInfo);
        updatePersistence(eventIdInfo);
        return true;
    }

    public synchronized boolean deleteMeetingId (String meetingId){

        EventIdInfo eventIdInfo = getEventIdInfoByMeetingId(meetingId);
        if (eventIdInfo == null){
            logger.d(TAG, "Failed to delete MEETING");
            return false;
        }
        meetingToEventId.remove(meetingId);
        eventIdInfo.deleteMeetingId();
        // Same order as deleteClientId, mirrored for the meeting index.
        removeIfEmpty(eventIdInfo);
        updatePersistence(eventIdInfo);
        return true;
    }

    public synchronized boolean deleteClientAndMeetingId (String clientId, String meetingId){

        EventIdInfo eventIdInfoByMeetingId = getEventIdInfoByMeetingId(meetingId);
        EventIdInfo eventIdInfoByClientId = getEventIdInfoByClientId(clientId);
        // Both ids must resolve to equal records. If the meeting id is unknown, or the client id
        // resolves to a different record or to none, nothing changes and false is returned.
        if ((eventIdInfoByMeetingId == null) || (!eventIdInfoByMeetingId.equals(eventIdInfoByClientId))){
            logger.e(TAG, "trying to delete client and meeting if from different event id infos: " +
                    "clientId: "+clientId +
                    " meetingId: "+meetingId +
                    " eventIdInfo for client id: " + eventIdInfoByClientId+
                    " eventIdInfo for meeting id: " + eventIdInfoByMeetingId);
            return false;
        }
        meetingToEventId.remove(meetingId);
        clientToEventId.remove(clientId);
        eventIdInfoByMeetingId.deleteMeetingId();
        eventIdInfoByMeetingId.deleteClientId();
        // With both ids cleared, the record is always empty at this point, so it leaves the
        // primary map and updatePersistence deletes it from storage.
        removeIfEmpty(eventIdInfoByMeetingId);
        updatePersistence(eventIdInfoByMeetingId);
        return true;
    }

    public synchronized boolean addClientAndMeetingId (String eventId, String clientId, String meetingId){
        logger.d(TAG, "addClientAndMeetingId " +
                "eventId: "+eventId + " clientId: "+clientId + " meetingId: "+meetingId);
        // All three ids are required; any null returns false before any map is touched.
        if (clientId == null || eventId == null || meetingId == null) {
            logger.d(TAG, "Failed to add CLIENT and MEETING ID");
            return false;
        }
        // A client id already linked to any event, this same one included, is refused; the meeting
        // id gets no such check, so the put below repoints an existing meeting link to this event.
        if (clientToEventId.containsKey(clientId)) {
            logger.d(TAG, "Failed to add CLIENT and MEETING ID");
            return false;
        }
        clientToEventId.put(clientId, eventId);
        meetingToEventId.put(meetingId, eventId);
        EventIdInfo eventIdInfo = eventIdToInfo.get(eventId);
        logger.d(TAG, "addClientAndMeetingId eventId: "+eventId  + "eventIdInfo: " +eventIdInfo);
        // A new event gets a fresh record that is added to storage; an existing record is updated
        // in place and rewritten.
        if (eventIdInfo == null){
            eventIdInfo = new EventIdInfo(eventId);
            eventIdInfo.setClientId(clientId);
            eventIdInfo.setMeetingId(meetingId);
            eventIdToInfo.put(eventId, eventIdInfo);
            addPersistence(eventIdInfo);
        } else {
            String oldClientId = eventIdInfo.getClientId();
            String oldMeetingId = eventIdInfo.getMeetingId();
            // An old link is dropped only while it still points to this event, through the
            // two-argument remove. For example, if record e1 held client c1, adding c2 removes
            // c1→e1 and leaves c2→e1.
            if (oldClientId != null && !oldClientId.equals(clientId)) {
                clientToEventId.remove(oldClientId, eventId);
            }
            if (oldMeetingId != null && !oldMeetingId.equals(meetingId)) {
                meetingToEventId.remove(oldMeetingId, eventId);
            }
            eventIdInfo.setClientId(clientId);
            eventIdInfo.setMeetingId(meetingId);
            updatePersistence(eventIdInfo);
        }
        return true;
    }

    public synchronized boolean addClientId (String eventId, String clientId){
        logger.d(TAG, "addClientId eventId: "+eventId + " clientId: "+clientId);
        if (clientId == null || eventId == null) {
            logger.d(TAG, "Failed to add CLIENT ID");
            return false;
        }
        // As in addClientAndMeetingId, an already linked client id is refused even when it points
        // to this same event.
        if (clientToEventId.containsKey(clientId)) {
            logger.d(TAG, "Failed to add CLIENT ID");
            return false;
        }
        clientToEventId.put(clientId, eventId);

        EventIdInfo eventIdInfo = eventIdToInfo.get(eventId);
        logger.d(TAG, "addClientId eventId: "+eventId  + " eventIdInfo: " +eventIdInfo);
        if (eventIdInfo == null){
            eventIdInfo = new EventIdInfo(eventId);
            eventIdInfo.setClientId(clientId);
            eventIdToInfo.put(eventId, eventIdInfo);
            addPersistence(eventIdInfo);
        } else {
            String oldClientId = eventIdInfo.getClientId();
            // The same two-argument remove as above, so a c1 link that now points to another event
            // is left alone.
            if (oldClientId != null && !oldClientId.equals(clientId)) {
                clientToEventId.remove(oldClientId, eventId);
            }
            eventIdInfo.setClientId(clientId);
            updatePersistence(eventIdInfo);
        }
        return true;
    }

    public synchronized boolean addMeetingId(String eventId, String meetingId){
        logger.d(TAG, "adding meeting id. eventId: " +eventId + " meeting id: "+meetingId);
        if (meetingId == null || eventId == null) {
            logger.d(TAG, "Failed to add MEETING");
            return false;
        }
        // A meeting id already linked to any event is refused.
        if (meetingToEventId.containsKey(meetingId)) {
            logger.d(TAG, "Failed to add MEETING");
            return false;
        }
        meetingToEventId.put(meetingId, eventId);
        EventIdInfo eventIdInfo = eventIdToInfo.get(eventId);
        logger.d(TAG, "addMeetingId eventId: " + eventId +" eventIdInfo: " +eventIdInfo);
        if (eventIdInfo == null){
            eventIdInfo = new EventIdInfo(eventId);
            eventIdInfo.setMeetingId(meetingId);
            eventIdToInfo.put(eventId, eventIdInfo);
            addPersistence(eventIdInfo);
        } else {
            String oldMeetingId = eventIdInfo.getMeetingId();
            // Drops this record's previous meeting link only while that link still points to this
            // event.
            if (oldMeetingId != null && !oldMeetingId.equals(meetingId)) {
                meetingToEventId.remove(oldMeetingId, eventId);
            }
            eventIdInfo.setMeetingId(meetingId);
            updatePersistence(eventIdInfo);
        }
        return true;
    }

    /**
     * Keeps the primary map free of records with no linked id; callers clean the reverse maps
     * before this runs.
     */
    private void removeIfEmpty(EventIdInfo eventIdInfo) {
        if (!eventIdInfo.isEmpty()) {
            return;
        }
        eventIdToInfo.remove(eventIdInfo.getEventId());
    }

    private boolean clientIdExists(String clientId){
        return getEventIdByClientId(clientId) != null;
    }
    private boolean meetingExists(String meetingId){
        return getEventIdByMeeting(meetingId) != null;
    }

    public synchronized boolean updateClientId (String eventId, String currentClientId, String newClientId){
        logger.d(TAG, "updateClientId eventId: "+eventId+
                " currentClientId: "+currentClientId+
                " newClientId: "+newClientId);

        // Both checks are needed, because the client id may be linked to an event id that has no
        // record, and that case also returns false.
        if (!clientIdExists(currentClientId)) {
            logger.d(TAG, "Failed to update CLIENT");
            return false;
        }

        EventIdInfo eventIdInfo = getEventIdInfoByClientId(currentClientId);
        if (eventIdInfo == null || newClientId == null) {
            logger.d(TAG, "Failed to update CLIENT");
            return false;
        }
        clientToEventId.remove(currentClientId);

        eventIdInfo.setClientId(newClientId);
        // The new link takes the event id from the record itself. The old link is removed first,
        // so the record is never listed under both client ids.
        clientToEventId.put(newClientId, eventIdInfo.getEventId());
        updatePersistence(eventIdInfo);
        return true;
    }

    public synchronized boolean updateMeetingId (String eventId, String currentMeetingId, String newMeetingId){
        logger.d(TAG, "updateMeetingId eventId: "+eventId+
                " currentMeetingId: "+currentMeetingId+
                " newMeetingId: "+newMeetingId);

        if (!meetingExists(currentMeetingId)) {
            logger.d(TAG, "Failed to update MEETING");
            return false;
        }

        EventIdInfo eventIdInfo = getEventIdInfoByMeetingId(currentMeetingId);
        if (eventIdInfo == null || newMeetingId == null) {
            logger.d(TAG, "Failed to update MEETING");
            return false;
        }
        // Mirrors updateClientId for the meeting index: the old link goes before the new one is
        // added, and then the record is rewritten.
        meetingToEventId.remove(currentMeetingId);

        eventIdInfo.setMeetingId(newMeetingId);
        meetingToEventId.put(newMeetingId, eventIdInfo.getEventId());
        updatePersistence(eventIdInfo);
        return true;
    }

    public String getMeetingIdByEventId(String eventId){
        // Reads go through getEventIdInfo, so a null or unknown event id gives null.
        EventIdInfo eventIdInfo = getEventIdInfo(eventId);
        return  (eventIdInfo != null) ? eventIdInfo.getMeetingId() : null;
    }

    public String getClientIdByEventId(String eventId){
        EventIdInfo eventIdInfo = getEventIdInfo(eventId);
        return  (eventIdInfo != null) ? eventIdInfo.getClientId() : null;
    }

    /**
     * Empties all three maps and removes every stored EventIdInfo; the lock keeps an add from
     * interleaving between these steps.
     */
    public synchronized void clearAll(){
        eventIdToInfo.clear();
        clientToEventId.clear();
        meetingToEventId.clear();
        eventsPersistence.removeAllFromPersistence(EventIdInfo.class);
    }
}
