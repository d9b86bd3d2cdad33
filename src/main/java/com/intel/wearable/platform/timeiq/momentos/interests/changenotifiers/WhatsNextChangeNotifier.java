/*
 * Notifier for WHAT_NEXT moments driven by two message types. An ON_EVENT_TRIGGERED message whose
 * trigger is TTL_FOR_EVENT or GENERAL_REMINDER yields an ALERT-level change, and
 * ON_SINC_TIMELINE_CREATED yields an UPDATE-level one. Construction and registration follow the
 * same chain as MusicPlayerChangeNotifier: factory, resolved dependencies, shared executor, then
 * init registers the listener.
 */
package com.intel.wearable.platform.timeiq.momentos.interests.changenotifiers;

import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.momentos.ActiveMomentsProvider;
import com.intel.wearable.platform.timeiq.momentos.interests.InterestType;

import java.util.concurrent.ExecutorService;

public class WhatsNextChangeNotifier extends AInterestChangeNotifier implements IMessageListener {

    public WhatsNextChangeNotifier() {
        this(ClassFactory.getInstance());
    }

    public WhatsNextChangeNotifier(ClassFactory classFactory) {
        this(classFactory.resolve(ActiveMomentsProvider.class), classFactory.resolve(IExternalMessageEngine.class));
    }

    public WhatsNextChangeNotifier(ActiveMomentsProvider activeMomentsProvider, IExternalMessageEngine externalMessageEngine) {
        this(activeMomentsProvider, externalMessageEngine, AInterestChangeNotifier.EXECUTOR_SERVICE);
    }

    public WhatsNextChangeNotifier(ActiveMomentsProvider activeMomentsProvider, IExternalMessageEngine externalMessageEngine, ExecutorService executorService) {
        super(activeMomentsProvider, externalMessageEngine, InterestType.WHAT_NEXT, executorService);
    }

    public void init() {
        externalMessageEngine.register(this);
    }


    @Override
    public void onReceive(IMessage message) {
        if (message != null && message.getType() == MessageType.ON_EVENT_TRIGGERED
                ) {

            // Requires ON_EVENT_TRIGGERED data to be a TSOEventTriggeredMsg; data of any other
            // type throws ClassCastException here.
            TSOEventTriggeredMsg data = ((TSOEventTriggeredMsg) message.getData());
            TriggeredEventType eventTriggerType = data.getEventTriggerType();
            // Constants sit on the left, so a null trigger type simply fails both tests; any other
            // trigger type sends nothing.
            if(TriggeredEventType.TTL_FOR_EVENT == eventTriggerType ||
                    TriggeredEventType.GENERAL_REMINDER == eventTriggerType) {
                handleActiveMomentsAlert();
            }
        } else if (message != null && message.getType() == MessageType.ON_SINC_TIMELINE_CREATED) {
            handleActiveMomentsUpdate();

        }
    }
}
