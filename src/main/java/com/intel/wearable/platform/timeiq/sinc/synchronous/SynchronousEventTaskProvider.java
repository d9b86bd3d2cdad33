/*
 * Builds an EventTaskProvider whose dependencies are all resolved from a ClassFactory. Its
 * executor is a new SynchronousExecutor. The no-argument constructor delegates to the factory
 * returned by ClassFactory.getInstance().
 */
package com.intel.wearable.platform.timeiq.sinc.synchronous;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.preferences.ISdkDefaultPrefs;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.sinc.providers.EventTaskProvider;
import com.intel.wearable.platform.timeiq.sinc.tasks.EventTaskFactory;

public class SynchronousEventTaskProvider extends EventTaskProvider {

	public SynchronousEventTaskProvider() {
		this(ClassFactory.getInstance());
	}
	
    public SynchronousEventTaskProvider(ClassFactory factory) {
        // The argument order must match the EventTaskProvider constructor. Each provider gets its
        // own SynchronousExecutor instance, not a shared one.
        super(factory.resolve(EventTaskFactory.class),
                factory.resolve(IEventsEngineModule.class),
                factory.resolve(IInternalMessageEngine.class),
                factory.resolve(ITSOLogger.class),
                factory.resolve(ISdkDefaultPrefs.class), new SynchronousExecutor());
    }

}
