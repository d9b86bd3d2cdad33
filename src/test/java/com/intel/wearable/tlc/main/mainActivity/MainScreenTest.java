/*
 * Checks the main screen and the screens it opens, starting from a signed-in program whose SDK has
 * been given a place, a timed "be" event there and two timed reminders. setUp resets the process
 * counter, signs in through PhoneStartTest, adds the data through the SDK's API and waits until
 * the SDK's own thread has put both reminders on today's timeline. Tests then build MainActivity
 * or the activity it starts from the intents Robolectric records, and find rows by their displayed
 * text through the texts, tap and assertInOrder helpers. Titles carry a run number because SDK
 * data stays in the process across tests.
 */
package com.intel.wearable.tlc.main.mainActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.api.TimeIQApi;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.places.TSOPlaceBuilder;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.timeline.IReminderTask;
import com.intel.wearable.platform.timeiq.api.timeline.ITask;
import com.intel.wearable.platform.timeiq.api.timeline.ITimeLine;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.askRegistration.AskTutorialActivity;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.drawer.BucketGroupActivity;
import com.intel.wearable.tlc.flows.FlowActivity;
import com.intel.wearable.tlc.main.PhoneStartTest;
import com.intel.wearable.tlc.notification.snooze.SnoozeOptionsActivity;
import com.intel.wearable.tlc.timeline.dragAndDrop.DropOnBucketActivity;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketType;
import com.intel.wearable.tlc.tlc_logic.timeline.dragElements.TimelineReminderElement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import cloudserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, reached from the program's start with the SDK up and data put in through it:
 * two reminders and a "be" event at a place. Its timeline and buckets, a widget's extra, a bucket
 * group and its action, a drop on the buckets, and a reminder's "More" (snooze options) through the flow.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static CloudServer server;
    private TLCApplication app;
    private TimeIQApi api;
    private IReminder milk;
    private IReminder report;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServer(0, new Properties()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test's own items: the SDK keeps its state for the whole process. */
    private static int run;
    /**
     * With run at 3 these are "buy milk 3" and "send the report 3", so rows from earlier tests
     * never match.
     */
    private String milkTitle;
    private String reportTitle;

    /** Soon today (but in the day's last minutes). */
    private static long soon(int minutes) {
        // The reminders are set at 2 and 4 minutes and the event at 6, which gives their timeline
        // order.
        return System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes);
    }

    @Before
    public void setUp() throws Exception {
        // each test is a fresh start of the program
        PhoneStartTest.freshProcess();
        // The server URL is stored before the sign-in, which reads it.
        app = (TLCApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TLCController.SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(TLCController.SERVER_URL_KEY, server.getHost()).commit();
        // Leaves the SDK initialised and signed in, so the API fetched next is usable.
        PhoneStartTest.startSignedIn(app, "erin@example.com");

        api = app.getTimeIQApi();
        // Incremented before the titles are built, so the first test uses 1.
        run++;
        milkTitle = "buy milk " + run;
        reportTitle = "send the report " + run;
        // The place must be stored before its event: the event is built from the place read back
        // by its new id.
        ResultData<PlaceID> office = api.getPlacesRepo().addPlace(new TSOPlaceBuilder().setName("office " + run)
                .setCenter(new TSOCoordinate(32.10, 34.80)).build());
        assertTrue(office.isSuccess());
        TSOPlace place = api.getPlacesRepo().getPlace(office.getData()).getData();
        // The event starts after both reminders, so on the timeline it comes after them.
        assertTrue(api.getEventsEngine().addEvent(new BeEvent.BeEventBuilder(place, soon(6)).duration(TimeUnit.MINUTES.toMillis(30)).build()).isSuccess());
        // The reminders are built here and kept in fields, so tests can compare ids with what the
        // SDK returns.
        milk = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(soon(2)).build(), milkTitle).build();
        report = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(soon(4)).build(), reportTitle).build();
        assertTrue(api.getRemindersManager().addReminder(milk).isSuccess());
        assertTrue(api.getRemindersManager().addReminder(report).isSuccess());
        // Asks for a new timeline now that both reminders are stored.
        api.getTimelineManager().calculateTimeLine();
        // the SDK makes the day's timeline on its own thread (a timeline made between the two adds has one)
        for (int i = 0; i < 100 && !(onTheTimeline(milk) && onTheTimeline(report)); i++) {
            // Waits at most 100 rounds of 50 ms, about five seconds; the test goes on even if the
            // reminders never show, and its own assertions then fail.
            Thread.sleep(50);
        }
        // Drops the activities the sign-in started, so the tests see only what their own screens
        // start.
        shadowOf(app).clearNextStartedActivities();
    }

    private boolean onTheTimeline(IReminder reminder) {
        // Today's timeline may not exist yet, in which case an empty list is searched and the
        // answer is false.
        ITimeLine day = api.getTimelineManager().getTodaysTimeLine();
        // Matches on the reminder's id rather than its title.
        for (ITask task : day != null ? day.getOrderedTasks() : new ArrayList<ITask>()) {
            if (task instanceof IReminderTask && reminder.getId().equals(((IReminderTask) task).getReminder().getId())) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity mainScreen(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        // A row whose lookup finds no TextView adds nothing, so the list can be shorter than the
        // child count.
        for (int i = 0; i < group.getChildCount(); i++) {
            // id 0: the rows themselves, or a bucket's header title
            View view = id != 0 ? group.getChildAt(i).findViewById(id)
                    : group.getChildAt(i) instanceof TextView ? group.getChildAt(i) : group.getChildAt(i).findViewById(R.id.mainscreen_bucket_header_title);
            // instanceof also rejects a null lookup result.
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void theMainScreenShowsTodaysTimelineAndTheBuckets() {
        MainActivity main = mainScreen(new Intent(app, MainActivity.class));

        // Each timeline row's title view gives one entry, in on-screen order.
        List<String> timeline = texts((ViewGroup) main.findViewById(R.id.mainscreen_timeline_items), R.id.mainscreen_timeline_item_title);
        assertInOrder(timeline, milkTitle, reportTitle);
        assertTrue(timeline.toString(), timeline.contains("office " + run));
        // the bucket lines, each bucket under its header
        List<String> buckets = texts((ViewGroup) main.findViewById(R.id.mainscreen_buckets), 0);
        // The scheduled bucket's header must come before the first reminder's row.
        assertTrue(buckets.toString(), buckets.indexOf(app.getString(R.string.mainscreen_bucket_scheduled)) < buckets.indexOf(milkTitle));
        // The places bucket is expected after the reminders in the list.
        assertInOrder(buckets, milkTitle, reportTitle, app.getString(R.string.mainscreen_bucket_places));
    }

    private static void assertInOrder(List<String> texts, String... inOrder) {
        for (int i = 1; i < inOrder.length; i++) {
            // Each name must be present and come before the next; a missing later name has index
            // -1, which is never above a present one, so every name is in effect checked.
            assertTrue(texts.toString(), texts.indexOf(inOrder[i - 1]) >= 0 && texts.indexOf(inOrder[i - 1]) < texts.indexOf(inOrder[i]));
        }
    }

    @Test
    public void aNewTimelineFromTheSdkIsShownOnTheOpenScreen() throws Exception {
        MainActivity main = mainScreen(new Intent(app, MainActivity.class));
        String bank = "call the bank " + run;
        // Set at 3 minutes, between the two reminders from setUp.
        assertTrue(api.getRemindersManager().addReminder(new DoReminder.DoReminderBuilder(
                new TimeTrigger.TimeTriggerBuilder(soon(3)).build(), bank).build()).isSuccess());
        // The open screen is not rebuilt; it must update from the SDK's message alone.
        api.getTimelineManager().calculateTimeLine();

        ViewGroup timeline = (ViewGroup) main.findViewById(R.id.mainscreen_timeline_items);
        // the SDK's message comes on its own thread
        for (int i = 0; i < 100 && !texts(timeline, R.id.mainscreen_timeline_item_title).contains(bank); i++) {
            // Polls for about five seconds, idling the main looper so the screen can apply the
            // message.
            Thread.sleep(50);
            idle();
        }
        // The new reminder sits between the two from setUp because its time lies between theirs.
        assertInOrder(texts(timeline, R.id.mainscreen_timeline_item_title), milkTitle, bank, reportTitle);
    }

    @Test
    public void theWidgetsDoButtonOpensTheAddFlow() {
        Intent intent = new Intent(app, MainActivity.class);
        // These extras make the main screen act on the widget's request when it is created.
        intent.putExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", true);
        intent.putExtra("TLC_BG_SERVICE_INTENT_TYPE", "TLC_APP_START_DO_FLOW");
        intent.putExtra("SOURCE", "WIDGET");
        mainScreen(intent);

        // The first activity the main screen starts is expected to be the add flow.
        assertEquals("com.intel.wearable.tlc.flows.FlowActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWidgetsAskButtonOpensTheFlowOnceRegisteredForAsksElseTheirWizard() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("TLC_APP_PASS_INTENT_EXTRAS_TO_MAIN_ACTIVITY", true)
                .putExtra("TLC_BG_SERVICE_INTENT_TYPE", "TLC_APP_OPEN_APP_AND_START_ASK_FLOW").putExtra("SOURCE", "WIDGET");
        // A copy is passed, so any change the first screen makes to its intent does not reach the
        // second launch.
        mainScreen(new Intent(intent));
        assertEquals(AskTutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The registration flag is read from the SDK's process-wide factory, so it is set here and
        // reset in finally to keep other tests on the unregistered path.
        IPushEnginePrefManager asks = ClassFactory.getInstance().resolve(IPushEnginePrefManager.class);
        asks.saveRegistered(true);
        try {
            mainScreen(intent);
            assertEquals(FlowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            asks.saveRegistered(false);
        }
    }

    @Test
    public void moreOfTheSnoozeOptionsGivesTheReminderTheTriggerPickedInTheFlow() {
        // The reminder is passed in the intent; the options screen shows its choices in an
        // AlertDialog.
        Robolectric.buildActivity(SnoozeOptionsActivity.class, new Intent(app, SnoozeOptionsActivity.class).putExtra("INPUT_REMINDER", milk)).setup();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last option in the list must be "More".
        assertEquals(app.getString(R.string.snooze_option_more), options.getAdapter().getItem(options.getCount() - 1));
        shadowOf(options).performItemClick(options.getCount() - 1);
        // "More" starts the main screen, which in turn starts the flow; both are built here from
        // the recorded intents.
        Intent flow = shadowOf(mainScreen(shadowOf(app).getNextStartedActivity())).getNextStartedActivity();
        FlowActivity host = Robolectric.buildActivity(FlowActivity.class, flow).setup().get();
        idle();
        // The flow opens with the reminder's text already filled in.
        assertEquals(milkTitle, ((EditText) host.findViewById(R.id.flow_text_input)).getText().toString());
        tap(host.findViewById(R.id.flow_fragment_container), app.getString(R.string.flow_next));
        tap(host.findViewById(R.id.flow_fragment_container), app.getString(R.string.flow_trigger_time));
        // Taken before the tap, so the stored trigger time is compared against it with 5 seconds
        // of slack.
        long inAnHour = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        tap(host.findViewById(R.id.flow_fragment_container), app.getString(R.string.flow_time_in_hour));

        List<IReminder> named = new ArrayList<>();
        for (IReminder reminder : api.getRemindersManager().getReminders(EnumSet.allOf(ReminderStatus.class)).getData()) {
            if (reminder instanceof DoReminder && milkTitle.equals(((DoReminder) reminder).getDoAction())) {
                named.add(reminder);
            }
        }
        // Exactly one reminder with this action must exist and keep its id, so the flow changed
        // the reminder instead of adding a new one.
        assertEquals(1, named.size());
        assertEquals(milk.getId(), named.get(0).getId());
        assertEquals(inAnHour, (long) ((TimeTrigger) named.get(0).getTrigger()).getTriggerTime(), 5000);
    }

    /** Clicks the row under the view that shows the text. */
    private static boolean tap(View view, String text) {
        // contentEquals compares the text with any CharSequence the view holds, styled or not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            (view.isClickable() ? view : (View) view.getParent()).performClick();
            idle();
            return true;
        }
        // Depth-first over the children; the first match is clicked and the search stops.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aBucketGroupShowsItsItemsAndDoneEndsTheReminder() {
        MainActivity main = mainScreen(new Intent(app, MainActivity.class));
        // the scheduled bucket's header
        ((ViewGroup) main.findViewById(R.id.mainscreen_buckets)).getChildAt(1).performClick();
        // The header starts the group screen, with the bucket type as a string extra.
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(BucketType.SCHEDULED.name(), group.getStringExtra(BucketGroupActivity.GROUP_KEY_INTENT_TYPE));

        BucketGroupActivity screen = Robolectric.buildActivity(BucketGroupActivity.class, group).setup().get();
        idle();
        assertEquals(app.getString(R.string.mainscreen_bucket_scheduled), ((TextView) screen.findViewById(R.id.bucket_group_title)).getText().toString());
        ViewGroup items = (ViewGroup) screen.findViewById(R.id.mainscreen_bucket_items);
        List<String> titles = texts(items, R.id.mainscreen_bucket_item_title);
        assertInOrder(titles, milkTitle, reportTitle);

        // The done button is found in the row at the same index as the title in the list, which
        // assumes every row has a title view.
        items.getChildAt(titles.indexOf(milkTitle)).findViewById(R.id.mainscreen_bucket_item_done).performClick();
        idle();
        // Done is written through to the SDK, not only hidden in the list.
        assertEquals(ReminderStatus.DONE, api.getRemindersManager().getReminder(milk.getId()).getData().getStatus());
        titles = texts(items, R.id.mainscreen_bucket_item_title);
        // The same row container is read again after the click, so the done reminder must be gone
        // from it while the other stays.
        assertTrue(titles.toString(), !titles.contains(milkTitle) && titles.contains(reportTitle));
    }

    @Test
    public void aTimelineReminderDroppedOnTheBucketsMovesThere() {
        MainActivity main = mainScreen(new Intent(app, MainActivity.class));
        View buckets = main.findViewById(R.id.mainscreen_buckets);
        // the drag of the timeline's report ends over the buckets
        DragEvent drop = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        // The drop event's action and local state are set by reflection, as if the report's
        // timeline row were being dragged.
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mLocalState", new TimelineReminderElement(report.getId(), reportTitle));
        // The drag listener set on the buckets view is read from its listener holder and called
        // directly, with no real drag in progress.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(buckets, "mListenerInfo"), "mOnDragListener");
        // Returning true means the buckets accept the drop.
        assertTrue(listener.onDrag(buckets, drop));

        // A drop opens a confirmation screen rather than moving the reminder at once.
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(DropOnBucketActivity.class.getName(), confirm.getComponent().getClassName());
        DropOnBucketActivity screen = Robolectric.buildActivity(DropOnBucketActivity.class, confirm).setup().get();
        idle();
        screen.findViewById(R.id.flow_button_positive).performClick();
        idle();

        assertTrue(screen.isFinishing());
        // Confirming removes the reminder's trigger.
        assertEquals(null, api.getRemindersManager().getReminder(report.getId()).getData().getTrigger());
        idle();
        // The untriggered reminder is expected under the "sometimes" bucket header.
        assertInOrder(texts((ViewGroup) buckets, 0), app.getString(R.string.mainscreen_bucket_sometimes), reportTitle);
    }
}
