/*
 * Breaks sort ties between media cards with a string built from the album, artist and song names
 * of the attached MediaDisplayData.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.sortdata;

import com.intel.wearable.platform.timeiq.common.media.MediaContent;
import com.intel.wearable.platform.timeiq.momentos.realizer.displaydata.MediaDisplayData;

/**
 * media sort data; breaks ties by album, artist and song name
 *
 */
public class MediaSortData extends SortData {

    @Override
    public String getComparisonBreakerString() {
        String comparisonString = "";
        // The cast requires the display data to be media data or null. With no display data or
        // content the result is an empty string.
        MediaDisplayData displayData = (MediaDisplayData) getDisplayData();
        if (displayData != null) {
            MediaContent mediaContent = displayData.getMediaContent();
            if (mediaContent != null) {
                // A null name is appended as the text "null".
                comparisonString += mediaContent.getAlbumName();
                comparisonString += mediaContent.getArtistName();
                comparisonString += mediaContent.getSongName();
            }
        }
        return comparisonString;
    }
}
