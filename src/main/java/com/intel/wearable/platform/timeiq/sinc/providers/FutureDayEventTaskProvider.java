package com.intel.wearable.platform.timeiq.sinc.providers;

import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.sinc.tasks.EventTaskFactory;
import com.intel.wearable.platform.timeiq.sinc.utils.TimeLineRange;

import java.util.concurrent.ExecutorService;

/**
 * note: event change messages are received regardless of future day timelines and in case of event change it needs to update
 * all the providers including the all other future days.
 *
 */
public class FutureDayEventTaskProvider extends EventTaskProvider {

    public FutureDayEventTaskProvider() {
        super();
    }

    protected FutureDayEventTaskProvider(EventTaskFactory eventTaskFactory, IEventsEngineModule eventsEngineModule,
                                         IInternalMessageEngine internalMessageEngine, ITSOLogger logger,
                                         ISdkDefaultPrefs sdkDefaultPrefs, ExecutorService executorService) {
        super(eventTaskFactory, eventsEngineModule, internalMessageEngine, logger, sdkDefaultPrefs, executorService);
    }

    @Override
    public void resetProvider(TimeLineRange timeRange) {

        // Listens for messages only while it holds a range, so idle future-day providers ignore
        // event changes.
        if (timeRange != null) {
            internalMessageEngine.register(this);
        }
        else {
            internalMessageEngine.unRegister(this);
        }
        super.resetProvider(timeRange);
    }

    @Override
    public void initialize(TimeLineRange timeRange) {
        // The range argument is ignored and preference changes are never subscribed. With
        // futureDay set, every event change triggers a refresh.
        super.futureDay = true;
        //registration and loading happen in resetProvider
    }
}
