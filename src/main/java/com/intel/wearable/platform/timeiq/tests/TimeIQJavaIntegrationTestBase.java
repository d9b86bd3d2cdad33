/*
 * Before each JUnit 3 test, registers mock classes for twelve service interfaces in the factory
 * returned by ClassFactory.getInstance(), then passes that factory to the subclass. setUp calls
 * initMocksForTesting after super.setUp(). initMocksForTesting registers every mock first and
 * calls the abstract initFactoryForIntegration last. A subclass's own registrations therefore come
 * after the mocks, for the part of the system it integrates.
 */
package com.intel.wearable.platform.timeiq.tests;

import com.intel.wearable.platform.timeiq.api.ask.IAskDataBase;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskInboundFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskToSmsParser;
import com.intel.wearable.platform.timeiq.ask.AskDataBaseMock;
import com.intel.wearable.platform.timeiq.ask.AskFactoryMock;
import com.intel.wearable.platform.timeiq.ask.AskInboundFactoryMock;
import com.intel.wearable.platform.timeiq.ask.AskToSmsParserMock;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.logger.TSOLoggerMock;
import com.intel.wearable.platform.timeiq.common.messagehandler.ExternalEngineMock;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.IInternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.messagehandler.InternalEngineMock;
import com.intel.wearable.platform.timeiq.common.network.push.IPushNotification;
import com.intel.wearable.platform.timeiq.common.network.push.PushNotificationMock;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.DelayedSMSSenderMock;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.IDelayedSMSSender;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.common.utils.time.TSOTimeUtilMock;
import com.intel.wearable.platform.timeiq.events.EventsEngineModuleMock;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;
import com.intel.wearable.platform.timeiq.reminders.IRemindersManagerModule;
import com.intel.wearable.platform.timeiq.reminders.RemindersManagerModuleMock;

import junit.framework.TestCase;

public abstract class TimeIQJavaIntegrationTestBase extends TestCase {


    /**
     * Public, so it can also be called outside setUp. It registers classes rather than instances,
     * so each mock is created only when the factory resolves its interface.
     */
    public void initMocksForTesting() {
        ClassFactory classFactory = ClassFactory.getInstance();
        classFactory.register(IInternalMessageEngine.class, InternalEngineMock.class);
        classFactory.register(IExternalMessageEngine.class, ExternalEngineMock.class);
        classFactory.register(IRemindersManagerModule.class, RemindersManagerModuleMock.class);
        classFactory.register(IEventsEngineModule.class, EventsEngineModuleMock.class);
        classFactory.register(IPushNotification.class, PushNotificationMock.class);
        classFactory.register(IAskInboundFactory.class, AskInboundFactoryMock.class);
        classFactory.register(IDelayedSMSSender.class, DelayedSMSSenderMock.class);
        classFactory.register(IAskToSmsParser.class, AskToSmsParserMock.class);
        classFactory.register(IAskFactory.class, AskFactoryMock.class);
        classFactory.register(ITSOTimeUtil.class, TSOTimeUtilMock.class);
        classFactory.register(ITSOLogger.class, TSOLoggerMock.class);
        classFactory.register(IAskDataBase.class, AskDataBaseMock.class);
        // Comes after all the mock registrations so that the subclass sees, and can add to, a
        // factory that already holds them.
        initFactoryForIntegration(classFactory);
    }

    /**
     * Subclass hook that receives the same factory the mocks were registered in; it runs once per
     * test, from setUp.
     */
    protected abstract void initFactoryForIntegration(final ClassFactory classFactory);


    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Runs after the JUnit base setup, so every test method starts with the mock registrations
        // in place.
        initMocksForTesting();
    }

    @Override
    protected void tearDown() throws Exception {
        // Only delegates to the base class; the factory registrations made in setUp are not
        // removed here.
        super.tearDown();
    }
}
