/*
 * Callback through which a media player reports its current content after a status change.
 */
package com.intel.wearable.platform.timeiq.common.media;

public interface IMediaPlayerListener
{
    void onMediaPlayerStatusChanged(MediaContent mediaContent);
}
