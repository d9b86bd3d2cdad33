/*
 * Bridges a media player to the external message engine. init registers this object as the
 * player's listener. Each status change the player reports is then logged and handed to the engine
 * as a MEDIA_PLAYER_STATE_CHANGED message carrying the content.
 */
package com.intel.wearable.platform.timeiq.common.media;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.MessageImpl;

public class MediaPlayerManager implements IMediaPlayerListener, IMediaPlayerManager
{
    public static final String TAG = "TSO_MediaPlayerManager";

    private final IMediaPlayer mMediaPlayer;
    private final IExternalMessageEngine mExternalMessageEngine;
    private final ITSOLogger mLogger;

    /**
     * Package-private; resolves all three collaborators from the global ClassFactory instance.
     */
    MediaPlayerManager()
    {
        this(ClassFactory.getInstance());
    }

    public MediaPlayerManager(ClassFactory classFactory)
    {
        this(classFactory.resolve(IMediaPlayer.class), classFactory.resolve(IExternalMessageEngine.class), classFactory.resolve(ITSOLogger.class));
    }

    public MediaPlayerManager(IMediaPlayer mediaPlayer, IExternalMessageEngine messageEngine, ITSOLogger logger)
    {
        mMediaPlayer = mediaPlayer;
        mExternalMessageEngine = messageEngine;
        mLogger = logger;
    }

    @Override
    public void init()
    {
        // Passing this makes onMediaPlayerStatusChanged the player's callback.
        mMediaPlayer.init(this);
    }

    @Override
    public void onMediaPlayerStatusChanged(MediaContent mediaContent)
    {
        // A null content is logged as the text null and is still forwarded as the message data.
        mLogger.d(TAG, "onMediaPlayerStatusChanged: " + (mediaContent == null ? "null" : mediaContent.toString()));
        mExternalMessageEngine.addMessage(new MessageImpl<MessageType, MediaContent>(MessageType.MEDIA_PLAYER_STATE_CHANGED, mediaContent));
    }
}
