/*
 * Checks that asking a contact over push ends with the ask stored as sent. The common services and
 * the reminders are joined first, and the ask's own records get in-memory stores. Every other part
 * the ask reaches is answered by a proxy from EnginesTestSupport, and only then is the ask factory
 * initialised and the manager resolved.
 */
package com.intel.wearable.platform.timeiq.ask;

import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.reminders.BaseReminder;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.ask.factory.AskFactoryInitializer;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushNotification;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.common.textmessage.sms.IDelayedSMSSender;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.events.IEventsEngineModule;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AskEngineTest {

    @Test
    public void askGoesToTheContactByPush() throws Exception {
        // Must come first: the constructor clears the ClassFactory and the DAO factory, so any
        // registration made before it would be lost, and the number fixes the clock the engines
        // read.
        EnginesTestSupport sdk = new EnginesTestSupport(1_700_000_000_000L);
        sdk.startReminders();
        // Ask reminders and their back-end records are kept in memory, so the getAsk lookup below
        // reads what ask stored.
        EnginesTestSupport.memoryDaos(AskReminder.class, AskBe.class);
        // The cloud's push, as far as the asker's phone sees it: the message is taken.
        EnginesTestSupport.standIn(IPushNotification.class, Collections.<String, Object>singletonMap("send", Result.SUCCESS));
        EnginesTestSupport.absent(IEventsEngineModule.class);
        EnginesTestSupport.absent(IDelayedSMSSender.class);
        EnginesTestSupport.absent(IPushEnginePrefManager.class);
        EnginesTestSupport.absent(IContactsModule.class);
        EnginesTestSupport.absent(IPlaceRepo.class);
        EnginesTestSupport.absent(IPlatformServices.class);
        ClassFactory cf = ClassFactory.getInstance();
        // Comes after every proxy is registered, so nothing the ask parts look up is left
        // unregistered.
        AskFactoryInitializer.initFactoryGeneral4Testing(cf);
        IAskManager asks = cf.resolve(IAskManager.class);

        ContactInfo dana = new ContactInfo("7", "Dana", null, "+15550007");
        BaseReminder reminder = new DoReminder.DoReminderBuilder(null, "bring the charger").build();
        IAskReminder ask = cf.resolve(IAskFactory.class).createAsk(dana, AskTransport.PUSH, reminder, false, "Sam");
        assertTrue(asks.ask(ask).isSuccess());

        // The ask is read back from the store by its id, so the assertions check what the manager
        // saved, not the object created above.
        IAskReminder sent = (IAskReminder) asks.getAsk(ask.getId()).getData();
        assertEquals(AskState.SENT, sent.getState());
        assertEquals("Dana", sent.getContact().getName());
    }
}
