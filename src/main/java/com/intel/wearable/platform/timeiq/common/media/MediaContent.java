/*
 * Holds one media item's artist, song, album, duration, progress and playing flag, and converts it
 * to and from a string-keyed map. isPlaying is a nullable Boolean. objectToMap skips it when null,
 * and initObjectFromMap then reads null back. A round trip therefore keeps all six fields, and the
 * result compares equal under equals.
 */
package com.intel.wearable.platform.timeiq.common.media;

import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;

import java.util.HashMap;
import java.util.Map;

public class MediaContent implements IMappable
{
    private String artistName;
    private String songName;
    private String albumName;
    private long songDuration;
    private long songProgress;
    private Boolean isPlaying;

    /**
     * Leaves every field unset, with isPlaying null, to be filled through the setters or
     * initObjectFromMap.
     */
    public MediaContent()
    {

    }

    public MediaContent(Boolean i_isPlaying, String i_artistName, String i_songName, String i_albumName, long i_songDuration, long i_songProgress)
    {
        this.artistName = i_artistName;
        this.songName = i_songName;
        this.albumName = i_albumName;
        this.songDuration = i_songDuration;
        this.songProgress = i_songProgress;
        this.isPlaying = i_isPlaying;
    }

    public String getArtistName()
    {
        return artistName;
    }

    public void setArtistName(String artistName)
    {
        this.artistName = artistName;
    }

    public String getSongName()
    {
        return songName;
    }

    public void setSongName(String songName)
    {
        this.songName = songName;
    }

    public String getAlbumName()
    {
        return albumName;
    }

    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
    }

    public long getSongDuration()
    {
        return songDuration;
    }

    public void setSongDuration(long songDuration)
    {
        this.songDuration = songDuration;
    }

    public long getSongProgress()
    {
        return songProgress;
    }

    public void setSongProgress(long songProgress)
    {
        this.songProgress = songProgress;
    }

    public boolean getIsPlaying()
    {
        return isPlaying;
    }

    @Override
    public void initObjectFromMap(Map<String, Object> map)
    {
        artistName = (String) map.get("artistName");
        songName = (String) map.get("songName");
        albumName = (String) map.get("albumName");
        // Both durations must arrive as numeric values. A missing entry throws
        // NullPointerException.
        songDuration = ((Number) map.get("songDuration")).longValue();
        // longValue truncates a fractional value from a decoded map, so 12.7 becomes 12.
        songProgress = ((Number) map.get("songProgress")).longValue();
        // Taken as is, so a map without the key yields null.
        isPlaying = (Boolean) map.get("isPlaying");
    }

    @Override
    public Map<String, Object> objectToMap()
    {
        Map<String, Object> outputMap = new HashMap<>();
        outputMap.put("artistName", artistName);
        outputMap.put("songName", songName);
        outputMap.put("albumName", albumName);
        outputMap.put("songDuration", songDuration);
        outputMap.put("songProgress", songProgress);
        if (null != isPlaying) {
            outputMap.put("isPlaying", isPlaying);
        }
        return outputMap;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaContent that = (MediaContent) o;

        if (songDuration != that.songDuration) return false;
        if (songProgress != that.songProgress) return false;
        // The nullable fields compare by value, and null equals only null. equals and hashCode use
        // the same six fields, so equal objects always get equal hashes.
        if (isPlaying != null ? !isPlaying.equals(that.isPlaying) : that.isPlaying != null) return false;
        if (artistName != null ? !artistName.equals(that.artistName) : that.artistName != null) return false;
        if (songName != null ? !songName.equals(that.songName) : that.songName != null) return false;
        return albumName != null ? albumName.equals(that.albumName) : that.albumName == null;

    }

    @Override
    public int hashCode()
    {
        // Starts from isPlaying, or 0 when it is null, then mixes in each further field with the
        // multiplier 31.
        int result = isPlaying != null ? isPlaying.hashCode() : 0;
        result = 31 * result + (artistName != null ? artistName.hashCode() : 0);
        result = 31 * result + (songName != null ? songName.hashCode() : 0);
        result = 31 * result + (albumName != null ? albumName.hashCode() : 0);
        // Each long folds its high 32 bits onto its low 32 bits before the int cast; for example,
        // 4294967297 (high 1, low 1) folds to 0.
        result = 31 * result + (int) (songDuration ^ (songDuration >>> 32));
        result = 31 * result + (int) (songProgress ^ (songProgress >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "MediaContent{" +
                "isPlaying=" + isPlaying +
                ", artistName='" + artistName + '\'' +
                ", songName='" + songName + '\'' +
                ", albumName='" + albumName + '\'' +
                ", songDuration=" + songDuration +
                ", songProgress=" + songProgress +
                '}';
    }
}
