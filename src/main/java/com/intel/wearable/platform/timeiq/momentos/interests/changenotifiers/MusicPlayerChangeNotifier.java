/*
 * Notifier for MUSIC_PLAYER moments that sends an UPDATE-level interest change whenever a
 * MEDIA_PLAYER_STATE_CHANGED message arrives. Constructors chain from the class factory down to
 * explicit dependencies, with the shared single-thread executor as the default. init registers the
 * notifier as a listener with the message engine.
 */
package com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.momentos.ActiveMomentsProvider;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

import java.util.concurrent.ExecutorService;

public class MusicPlayerChangeNotifier extends AInterestChangeNotifier implements IMessageListener {

    public MusicPlayerChangeNotifier() {
        this(ClassFactory.getInstance());
    }

    public MusicPlayerChangeNotifier(ClassFactory classFactory) {
        this(classFactory.resolve(ActiveMomentsProvider.class), classFactory.resolve(IExternalMessageEngine.class));
    }

    public MusicPlayerChangeNotifier(ActiveMomentsProvider activeMomentsProvider, IExternalMessageEngine externalMessageEngine) {
        // Defaults to the executor shared by all notifiers built this way.
        this(activeMomentsProvider, externalMessageEngine, AInterestChangeNotifier.EXECUTOR_SERVICE);
    }

    public MusicPlayerChangeNotifier(ActiveMomentsProvider activeMomentsProvider, IExternalMessageEngine externalMessageEngine, ExecutorService executorService) {
        // Fixes the interest type, so the criteria match only MUSIC_PLAYER moments.
        super(activeMomentsProvider, externalMessageEngine, InterestType.MUSIC_PLAYER, executorService);
    }

    public void init() {
        externalMessageEngine.register(this);
    }


    @Override
    public void onReceive(IMessage message) {
        // Null messages and every other message type are ignored.
        if (message != null && message.getType() == MessageType.MEDIA_PLAYER_STATE_CHANGED
                ){
            handleActiveMomentsUpdate();
        }
    }
}
