/*
 * Interest of type NOTE holding an optional note id string, which takes part in equality, hashing
 * and the map form under the key "noteId".
 */
package com.intel.wearable.platform.timeiq.momentos.interests;

import java.util.Map;

/**
 * interest with a note id field (mutable)
 */
public class UserNoteInterest extends Interest{
    public static final String NOTE_ID = "noteId";

    private String noteId;

    public UserNoteInterest() {
        // The no-arg form leaves noteId null until initObjectFromMap sets it.
        this(null);
    }

    public UserNoteInterest(String noteId) {
        super(InterestType.NOTE);
        this.noteId = noteId;
    }

    public String getNoteId() {
        return noteId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserNoteInterest that = (UserNoteInterest) o;

        // Null-safe compare: two null ids count as equal.
        return noteId != null ? noteId.equals(that.noteId) : that.noteId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null id contributes 0, so the hash is then 31 times the base hash.
        result = 31 * result + (noteId != null ? noteId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserNoteInterest{" +
                "noteId='" + noteId + '\'' +
                "} " + super.toString();
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> map = super.objectToMap();
        map.put(NOTE_ID, noteId);
        return map;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {
        if (map != null) {
            super.initObjectFromMap(map);
            // Runs after super, so type and id both come from the same map; a missing key yields
            // null and a non-String value throws ClassCastException.
            this.noteId = (String) map.get(NOTE_ID);
        }
    }
}
