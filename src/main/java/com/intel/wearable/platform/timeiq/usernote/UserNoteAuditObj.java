/*
 * Payload handed to the audit manager for one note change, pairing the note with the kind of
 * change made to it. It converts to and from a map keyed "userRichNote", which holds the note's
 * own map, and "userNoteChangeType", which holds the enum constant's name.
 */
package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;

import java.util.HashMap;
import java.util.Map;

class UserNoteAuditObj implements IMappable{
    private UserRichNote userRichNote;
    private UserNoteChangeType userNoteChangeType;

    UserNoteAuditObj(UserRichNote userRichNote, UserNoteChangeType userNoteChangeType) {
        this.userRichNote = userRichNote;
        this.userNoteChangeType = userNoteChangeType;
    }

    public UserRichNote getUserRichNote() {
        return userRichNote;
    }

    public void setUserRichNote(UserRichNote userRichNote) {
        this.userRichNote = userRichNote;
    }

    public UserNoteChangeType getUserNoteChangeType() {
        return userNoteChangeType;
    }

    public void setUserNoteChangeType(UserNoteChangeType userNoteChangeType) {
        this.userNoteChangeType = userNoteChangeType;
    }

    /**
     * Two audit objects are equal when their notes are equal or both null, and their change types
     * are the same constant.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserNoteAuditObj that = (UserNoteAuditObj) o;

        if (userRichNote != null ? !userRichNote.equals(that.userRichNote) : that.userRichNote != null) return false;
        return userNoteChangeType == that.userNoteChangeType;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-based combination with null fields counted as 0. For example, a null
        // note with type h hashes to 31*0 + h = h.
        int result = userRichNote != null ? userRichNote.hashCode() : 0;
        result = 31 * result + (userNoteChangeType != null ? userNoteChangeType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserNoteAuditObj{" +
                "userRichNote=" + userRichNote +
                ", userNoteChangeType=" + userNoteChangeType +
                '}';
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map) {

        // A null map leaves both fields unchanged.
        if (map != null) {
            if (map.containsKey("userRichNote")) {
                // A fresh note is built whenever the key is present, replacing any existing one.
                // The value is cast to a map without a check.
                this.userRichNote = new UserRichNote();
                this.userRichNote.initObjectFromMap((Map<String, Object>) map.get("userRichNote"));
            }

            String str = (String) map.get("userNoteChangeType");
            if (str != null) {
                // valueOf throws IllegalArgumentException when the stored name matches none of
                // ADDED, UPDATED, REMOVED or TOUCH.
                this.userNoteChangeType = UserNoteChangeType.valueOf(str);
            }
        }

    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String,Object> audit= new HashMap<>();

        // Null fields are left out rather than stored as null, so reading this map back leaves
        // those fields as they were.
        if(userRichNote!=null){
            audit.put("userRichNote",userRichNote.objectToMap());
        }
        if(userNoteChangeType!=null){
            audit.put("userNoteChangeType",userNoteChangeType.name());
        }
        return audit;
    }
}
