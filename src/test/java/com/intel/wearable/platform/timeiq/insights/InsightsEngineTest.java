/*
 * Checks that a reminder with no trigger, left untouched long enough, becomes a
 * RemindersWithoutTrigger insight. Two trigger-less reminders are added ten days apart on the
 * simulated clock, and the clock is then moved to day 15. Only after that is the insights manager
 * built with that single provider. A listener puts each data change on a blocking queue, which the
 * test polls for the resulting card.
 */
package com.intel.wearable.platform.timeiq.insights;

import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.platform.timeiq.insights.providers.RemindersWithoutTriggersInsightInsightProvider;
import com.intel.wearable.platform.timeiq.insights.providers.interfaces.IRemindersWithoutTriggersInsightProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InsightsEngineTest {

    private static final long NOW = 1_700_000_000_000L;

    @Test
    public void oldReminderWithoutTriggerBecomesAnInsight() throws Exception {
        EnginesTestSupport sdk = new EnginesTestSupport(NOW);
        IRemindersManager reminders = sdk.startReminders();
        // A null trigger gives a reminder without any trigger, the kind this insight provider
        // looks for.
        IReminder old = new DoReminder.DoReminderBuilder(null, "fix the bike").build();
        assertTrue(reminders.addReminder(old).isSuccess());
        sdk.time.setCurrentTimeMillis(NOW + TimeUnit.DAYS.toMillis(10));
        IReminder recent = new DoReminder.DoReminderBuilder(null, "call the plumber").build();
        assertTrue(reminders.addReminder(recent).isSuccess());

        // Five days on, only the reminder added over two weeks ago makes the card.
        sdk.time.setCurrentTimeMillis(NOW + TimeUnit.DAYS.toMillis(15));
        // The provider and manager are registered and resolved only after the clock has moved, so
        // they see day 15 from the start.
        ClassFactory cf = ClassFactory.getInstance();
        cf.register(IRemindersWithoutTriggersInsightProvider.class, RemindersWithoutTriggersInsightInsightProvider.class);
        cf.register(IInsightsManager.class, InsightsManager.class);
        IInsightsManager insights = cf.resolve(IInsightsManager.class);
        insights.init(new ArrayList<IInsightsProvider>(Collections.singletonList(cf.resolve(IRemindersWithoutTriggersInsightProvider.class))));
        final BlockingQueue<List<InsightDataItem>> cards = new LinkedBlockingQueue<>();
        insights.registerForDataChange(new IInsightManagerListener() {
            @Override
            public void onDataChanged(Hashtable<InsightSourceType, ArrayList<InsightDataItem>> data) {
                cards.add(data.get(InsightSourceType.RemindersWithoutTrigger));
            }
        });

        // Waits up to five seconds for the first data change. A null result fails the test at the
        // size check.
        List<InsightDataItem> card = cards.poll(5, TimeUnit.SECONDS);
        assertEquals(1, card.size());
        // At day 15 the first reminder is 15 days old and the second only 5, so the card must list
        // the old id alone.
        assertEquals(Collections.singletonList(old.getId()), card.get(0).getInsightIds());
    }
}
