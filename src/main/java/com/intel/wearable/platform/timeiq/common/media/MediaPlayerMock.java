/*
 * Stands in for a real media player with fixed answers. It always reports playing, timestamped 15
 * minutes before the current time, and always returns the same placeholder track. init ignores the
 * listener and the control methods do nothing, so no status change is ever reported.
 */
package com.intel.wearable.platform.timeiq.common.media;

import com.intel.wearable.platform.timeiq.api.TimedData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;

import java.util.concurrent.TimeUnit;

public class MediaPlayerMock implements IMediaPlayer
{
    private final ITSOTimeUtil timeUtil;

    public MediaPlayerMock()
    {
        this(ClassFactory.getInstance());
    }

    public MediaPlayerMock(ClassFactory classFactory)
    {
        this(classFactory.resolve(ITSOTimeUtil.class));
    }

    public MediaPlayerMock(ITSOTimeUtil timeUtil)
    {
        this.timeUtil = timeUtil;
    }

    @Override
    public void init(IMediaPlayerListener messageEngine)
    {

    }

    @Override
    public TimedData<Boolean> isPlaying()
    {
        // For example, at 1,000,000 ms the stamp is 1,000,000 - 900,000 = 100,000.
        long playedTime = timeUtil.getCurrentTimeMillis() - TimeUnit.MINUTES.toMillis(15);
        return new TimedData<>(true, playedTime);
    }

    @Override
    public MediaContent getPlayedContent()
    {
        // A new object on each call; isPlaying stays null, so its map form has no isPlaying key.
        MediaContent mediaContent = new MediaContent();
        mediaContent.setAlbumName("album");
        mediaContent.setArtistName("artist");
        mediaContent.setSongName("song");
        mediaContent.setSongDuration(10);
        mediaContent.setSongProgress(5);
        return mediaContent;
    }

    @Override
    public void stopPlayer()
    {

    }

    @Override
    public void pausePlayer()
    {

    }

    @Override
    public void nextMedia()
    {

    }
}
