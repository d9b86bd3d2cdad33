/*
 * Breaks sort ties between user note cards by the note id from the attached UserNoteDisplayData.
 * It gives an empty string when the display data or the note is absent.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.api.usernote.UserRichNote;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.UserNoteDisplayData;

/**
 * user note sort data; breaks ties by the note id
 *
 */
public class UserNoteSortData extends SortData {

    @Override
    public String getComparisonBreakerString() {
        UserNoteDisplayData displayData = (UserNoteDisplayData) getDisplayData();
        if (displayData != null) {
            UserRichNote userRichNote = displayData.getUserRichNote();
            return (userRichNote != null) ? userRichNote.getId() : "";
        }
        return "";
    }
}
