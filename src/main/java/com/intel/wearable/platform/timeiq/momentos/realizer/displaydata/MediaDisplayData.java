/*
 * Wraps one MediaContent value as display data tagged with the MUSIC_PLAYER interest type.
 * MediaSortData casts its display data to this class and reads the album, artist and song names
 * from it to break sort ties. Equality and hash code depend only on the wrapped content.
 */
package com.intel.wearable.platform.timeiq.momentos.realizer.displaydata;

import com.intel.wearable.platform.timeiq.common.media.MediaContent;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

/**
 * UI Data model for Interest Type MUSIC_PLAYER
 *
 */
public class MediaDisplayData extends DisplayData {

    private final MediaContent mediaContent;

    /**
     * Constructor
     *
     * @param mediaContent the media content to display
     */
    public MediaDisplayData(MediaContent mediaContent) {
        super();
        this.mediaContent = mediaContent;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaDisplayData that = (MediaDisplayData) o;

        // A null content equals only another instance whose content is also null; otherwise
        // MediaContent.equals decides.
        return mediaContent != null ? mediaContent.equals(that.mediaContent) : that.mediaContent == null;

    }

    @Override
    public int hashCode() {
        return mediaContent != null ? mediaContent.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MediaDisplayData{");
        sb.append("mediaContent=").append(mediaContent);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public InterestType getInterestType() {
        return InterestType.MUSIC_PLAYER;
    }
}
