/*
 * Wraps a UserRichNote as a sync-database object owned by a user id. It keeps the inherited object
 * id equal to the note's id, so the DAO can look the record up by note id. Map conversion stores
 * the note under the key "userRichNote", alongside the base object's fields.
 */
package com.intel.wearable.platform.timeiq.usernote;

import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;
import com.intel.wearable.platform.timeiq.dbobjects.abstracts.ATSOSyncDbObject;

import java.util.Map;

public class UserRichNoteRecord extends ATSOSyncDbObject {
    private UserRichNote userRichNote;

    /**
     * Leaves the note null until it is set or read from a map.
     */
    public UserRichNoteRecord() {
    }

    /**
     * The note must not be null, since its id is read at once to set the object id.
     */
    public UserRichNoteRecord(UserRichNote userRichNote, String userId) {
        super(userId);
        this.userRichNote = userRichNote;
        this.setObjectId(userRichNote.getId());
    }

    public UserRichNote getUserRichNote() {
        return userRichNote;
    }

    /**
     * The same rule holds here: a null note fails on getId, and a new note moves the object id to
     * that note's id.
     */
    public void setUserRichNote(UserRichNote userRichNote) {
        this.userRichNote = userRichNote;
        this.setObjectId(userRichNote.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality also requires the base object fields to match.
        if (!super.equals(o)) return false;

        UserRichNoteRecord that = (UserRichNoteRecord) o;

        return userRichNote != null ? userRichNote.equals(that.userRichNote) : that.userRichNote == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (userRichNote != null ? userRichNote.hashCode() : 0);
        return result;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> objectMap) {
        super.initObjectFromMap(objectMap);
        userRichNote = MapConversionUtils.getIMappable(objectMap, "userRichNote", UserRichNote.class);
    }

    @Override
    public Map<String, Object> objectToMap() {
        Map<String, Object> objectToMap = super.objectToMap();
        // A null note leaves the key out of the map.
        if (userRichNote != null) {
            objectToMap.put("userRichNote", userRichNote.objectToMap());
        }
        return objectToMap;
    }
}
