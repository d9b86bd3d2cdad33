/*
 * Wraps one UserRichNote as display data tagged with the NOTE interest type. UserNoteSortData
 * casts its display data to this class and uses the note's id to break sort ties. Equality and
 * hash code depend only on the wrapped note, and a null note equals only another null note.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * holds data about a user note
 *
 */
public class UserNoteDisplayData extends DisplayData {
    private final UserRichNote userRichNote;

    /**
     * Stored as given; a null note is accepted by equals, hashCode and the sort tie breaker.
     */
    public UserNoteDisplayData(UserRichNote userRichNote) {
        this.userRichNote = userRichNote;
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.NOTE;
    }

    public UserRichNote getUserRichNote() {
        return userRichNote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserNoteDisplayData that = (UserNoteDisplayData) o;

        return userRichNote != null ? userRichNote.equals(that.userRichNote) : that.userRichNote == null;

    }

    @Override
    public int hashCode() {
        return userRichNote != null ? userRichNote.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserNoteDisplayData{");
        sb.append("userRichNote=").append(userRichNote);
        sb.append('}');
        return sb.toString();
    }
}
