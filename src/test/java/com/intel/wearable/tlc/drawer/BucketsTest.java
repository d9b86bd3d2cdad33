/*
 * Tests of the buckets over the SDK's reminders, run on a fixed clock. setUp starts the SDK's
 * reminder engine at NOW, gives the SDK the test Application as its context and registers the
 * bucket classes with ClassFactory. Each test then resolves them from ClassFactory. The tests
 * cover which reminder lands in which bucket and in what order, a group's fragment in Host, a
 * group's text action, a timeline drop, and SDK changes reaching a listener. tearDown clears the
 * registrations so no test sees another's objects.
 */
package com.intel.wearable.tlc.drawer;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.data.BucketData;
import com.intel.wearable.tlc.tlc_logic.data.BucketGroupUiData;
import com.intel.wearable.tlc.tlc_logic.model.actions.ActionExecutor;
import com.intel.wearable.tlc.tlc_logic.model.actions.TextBucketAction;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupListener;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketType;
import com.intel.wearable.tlc.tlc_logic.model.messages.AppSessionRecorder;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupController;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupObserver;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElement;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DragElementDispatcher;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.DropResult;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.TimelineReminderElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buckets over the SDK's reminders: which reminder falls in which bucket and in what order,
 * a group's screen and its actions, a drop on the bucket, and the buckets following the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class BucketsTest {

    /**
     * A fixed clock, so trigger times and the overdue cut-off do not depend on when the test runs.
     */
    private static final long NOW = 1_700_000_000_000L;
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    /** Hosts one group's fragment and feeds it the buckets, as BucketGroupActivity does. */
    public static class Host extends FragmentActivity implements BucketGroupListener {
        BucketFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.bucket_group_fragment_container);
            setContentView(container);
            fragment = BucketFragment.newInstance(BucketType.SCHEDULED.name());
            getSupportFragmentManager().beginTransaction().replace(R.id.bucket_group_fragment_container, fragment).commitNow();
            provider().addListener(this);
        }

        @Override
        public void onBucketDataChanged(BucketData data) {
            fragment.updateData(data);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private EnginesTestSupport sdk;
    private IRemindersManager reminders;

    @Before
    public void setUp() {
        sdk = new EnginesTestSupport(NOW);
        reminders = sdk.startReminders();
        ClassFactory cf = ClassFactory.getInstance();
        EnginesTestSupport.standIn(IPlatformServices.class, Collections.<String, Object>singletonMap("getContext", app));
        // After registration, ClassFactory can resolve these classes. Listing them here is what
        // lets each resolve in the tests build or find one.
        for (Class<?> type : Arrays.asList(BucketGroupDataProvider.class, ActionExecutor.class, DragElementDispatcher.class,
                AppSessionRecorder.class, BucketGroupController.class, BucketGroupObserver.class)) {
            cf.register(type);
        }
    }

    @After
    public void tearDown() {
        // Without this, registrations and resolved objects would carry over into the next test.
        ClassFactory.getInstance().clearAll();
    }

    private static BucketGroupDataProvider provider() {
        return ClassFactory.getInstance().resolve(BucketGroupDataProvider.class);
    }

    /**
     * The trigger may be null, which makes a reminder with no time or place. The add must succeed,
     * or the test stops here.
     */
    private IReminder add(ITrigger trigger, String what) throws Exception {
        IReminder reminder = new DoReminder.DoReminderBuilder(trigger, what).build();
        assertTrue(reminders.addReminder(reminder).isSuccess());
        return reminder;
    }

    /**
     * The titles keep the bucket's item order, which the tests assert.
     */
    private static List<String> titles(BucketData data, BucketType type) {
        List<String> titles = new ArrayList<>();
        for (BucketItem item : data.getItems(type)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void remindersFallInTheBucketOfWhatTheyWaitForEachInTimeOrder() throws Exception {
        add(new TimeTrigger.TimeTriggerBuilder(NOW + 3 * HOUR).build(), "later");
        add(null, "someday");
        add(new TimeTrigger.TimeTriggerBuilder(NOW + 2 * HOUR).build(), "soon");
        add(new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, new PlaceID("office", SourceDataType.USER_DEFINED)).build(), "at the office");
        add(new TimeTrigger.TimeTriggerBuilder(NOW + 60000).build(), "now");
        add(null, "some other day");
        // Moving the clock two minutes ahead puts the one-minute reminder in the past, so it is
        // overdue. The others stay in the future.
        sdk.alarms.advanceTo(NOW + 120000);

        BucketData data = provider().refresh();

        assertEquals(Arrays.asList("now"), titles(data, BucketType.OVERDUE));
        // "soon" was added after "later" yet comes first, so scheduled items are ordered by
        // trigger time, not by the order added.
        assertEquals(Arrays.asList("soon", "later"), titles(data, BucketType.SCHEDULED));
        assertEquals(Arrays.asList("at the office"), titles(data, BucketType.PLACES));
        // Without a time: as added.
        assertEquals(Arrays.asList("someday", "some other day"), titles(data, BucketType.SOMETIMES));
    }

    @Test
    public void aGroupShowsItsItemsAndDoneEndsTheReminder() throws Exception {
        IReminder soon = add(new TimeTrigger.TimeTriggerBuilder(NOW + HOUR).build(), "buy milk");
        add(new TimeTrigger.TimeTriggerBuilder(NOW + 2 * HOUR).build(), "send the report");
        add(null, "someday");
        // Host shows the SCHEDULED group, so only the two time-triggered reminders appear and
        // "someday" does not.
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        ViewGroup items = (ViewGroup) host.findViewById(R.id.mainscreen_bucket_items);
        assertEquals(2, items.getChildCount());
        assertEquals("buy milk", ((TextView) items.getChildAt(0).findViewById(R.id.mainscreen_bucket_item_title)).getText().toString());

        items.getChildAt(0).findViewById(R.id.mainscreen_bucket_item_done).performClick();
        // Running the main looper lets the done action's posted work end the reminder and refresh
        // the list.
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder is DONE rather than deleted, and the next one moves up to the first row.
        assertEquals(ReminderStatus.DONE, reminders.getReminder(soon.getId()).getData().getStatus());
        assertEquals(1, items.getChildCount());
        assertEquals("send the report", ((TextView) items.getChildAt(0).findViewById(R.id.mainscreen_bucket_item_title)).getText().toString());
    }

    @Test
    public void theSometimesGroupAddsTheTypedTextAndOverdueAddsNothing() {
        // A group is looked up by its BucketType's name.
        BucketGroupUiData sometimes = provider().getBucketGroupUiData(BucketType.SOMETIMES.name());
        assertEquals(app.getString(R.string.mainscreen_bucket_sometimes), sometimes.getTitle());
        TextBucketAction action = (TextBucketAction) sometimes.getAction();
        action.setText("water the plants");

        // execute reports success for the typed text, with the bucket group as its source.
        assertTrue(ClassFactory.getInstance().resolve(ActionExecutor.class).execute(action, ActionSourceType.BUCKET_GROUP, true));

        assertEquals(Arrays.asList("water the plants"), titles(provider().refresh(), BucketType.SOMETIMES));
        // The overdue group has no action, and an unknown name gives no group data at all.
        assertNull(provider().getBucketGroupUiData(BucketType.OVERDUE.name()).getAction());
        assertNull(provider().getBucketGroupUiData("no such group"));
    }

    @Test
    public void aTimelineReminderDroppedOnTheBucketWaitsThereWithoutATime() throws Exception {
        IReminder milk = add(new TimeTrigger.TimeTriggerBuilder(NOW + HOUR).build(), "buy milk");
        // As the timeline sends it to the drop screen: JSON and the type's ordinal.
        DragElement sent = new TimelineReminderElement(milk.getId(), "buy milk");
        // The Gson round trip turns the element into what the drop screen receives, not the object
        // the test made.
        DragElement element = new Gson().fromJson(new Gson().toJson(sent), TimelineReminderElement.class);
        DropResult result = new DropResult();

        ClassFactory.getInstance().resolve(DragElementDispatcher.class).dropOnBucket(element, result);

        // The result's message is the failure text if the drop did not succeed.
        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals(Arrays.asList("buy milk"), titles(provider().refresh(), BucketType.SOMETIMES));
        // After the drop, the reminder is no longer scheduled and waits in SOMETIMES.
        assertTrue(provider().refresh().getItems(BucketType.SCHEDULED).isEmpty());
    }

    @Test
    public void aReminderTheSdkAddsReachesTheOpenBucketScreen() throws Exception {
        ClassFactory cf = ClassFactory.getInstance();
        AppSessionRecorder recorder = cf.resolve(AppSessionRecorder.class);
        BucketGroupController controller = cf.resolve(BucketGroupController.class);
        // What BucketGroupActivity.onResume registers.
        cf.resolve(IExternalMessageEngine.class).register(recorder);
        controller.setObserver(cf.resolve(BucketGroupObserver.class));
        recorder.addListener(controller);
        final CountDownLatch seen = new CountDownLatch(1);
        provider().addListener(new BucketGroupListener() {
            @Override
            public void onBucketDataChanged(BucketData data) {
                // Only a refresh holding the new untimed reminder counts, so earlier empty
                // refreshes do not release the latch.
                if (!data.getItems(BucketType.SOMETIMES).isEmpty()) {
                    seen.countDown();
                }
            }
        });

        add(null, "call mum");

        // The change must arrive within five seconds, or the test fails.
        assertTrue(seen.await(5, TimeUnit.SECONDS));
    }
}
