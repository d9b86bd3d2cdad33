/*
 * Contract for a media player: init gives it a status-change listener, and the other methods query
 * or control playback.
 */
package com.intel.wearable.platform.timeiq.common.media;

import com.intel.wearable.platform.timeiq.api.TimedData;

public interface IMediaPlayer
{
    void init(IMediaPlayerListener listener);

    TimedData<Boolean> isPlaying();

    MediaContent getPlayedContent();

    void stopPlayer();
    void pausePlayer();
    void nextMedia();
}
