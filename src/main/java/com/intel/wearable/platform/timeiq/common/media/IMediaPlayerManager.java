/*
 * Single-method contract for starting a media player manager.
 */
package com.intel.wearable.platform.timeiq.common.media;

public interface IMediaPlayerManager
{
    void init();
}
