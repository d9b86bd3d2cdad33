/*
 * Drives FlowActivity under Robolectric by typing into its text input and clicking views found by
 * their shown text, then checks what the reminders engine holds afterwards. setUp builds a
 * reminders engine on a fixed clock, grants the mandatory permissions and opens the activity. SDK
 * services the flow consults (before-leave, places, contacts, asks) are replaced through
 * EnginesTestSupport with canned answers before the screens that use them are reached. The helpers
 * type, click and find all act on the host field, and every UI action ends by idling the main
 * looper so posted work settles before the next assertion.
 */
package com.intel.wearable.tlc.flows;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.SourceDataType;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderStatus;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.timeline.TaskType;
import com.intel.wearable.platform.timeiq.api.triggers.TriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.engines.EnginesTestSupport;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.app.flows.control.FlowController;
import com.intel.wearable.tlc.tlc_logic.common.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "do" flow in FlowActivity, opened as the main screen opens it: what, then when, then the
 * reminder is in the SDK (at a time, a place, before leaving; or to call a contact; an ask takes the place of the reminder the flow was opened on); back goes one screen back and leaves the flow on the first, making nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowActivityTest {

    /**
     * Fixed clock value handed to the engine support, so a time chosen in the flow can be checked
     * as an exact offset from it.
     */
    private static final long NOW = 1_700_000_000_000L;
    /**
     * The six permissions granted in setUp; OnboardingTest lists the same set as mandatory.
     */
    private static final String[] MANDATORY = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    /**
     * Built in setUp; each test reads it back to see what the flow stored, or that it stored
     * nothing.
     */
    private IRemindersManager reminders;
    /**
     * Activity under test; the ask test rebuilds it with an input reminder, and the helpers always
     * act on whichever instance is current.
     */
    private FlowActivity host;

    @Before
    public void setUp() {
        // A fresh engine per test, so each test starts with no reminders and the size and
        // emptiness checks hold.
        reminders = new EnginesTestSupport(NOW).startReminders();
        // FlowController is registered with the class factory before the activity is built.
        ClassFactory.getInstance().register(FlowController.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANDATORY);
        // setup() takes the activity through create, start and resume; the idle after it lets the
        // first screen's posted work finish before typing.
        host = Robolectric.buildActivity(FlowActivity.class).setup().get();
        idle();
    }

    @Test
    public void aDoReminderAtATimeIsAddedThroughTheFlow() {
        type("buy milk");
        // Next with a title moves on to the trigger choice; choosing time then shows its options,
        // and picking in-an-hour saves at once.
        click(host.getString(R.string.flow_next));
        click(host.getString(R.string.flow_trigger_time));
        click(host.getString(R.string.flow_time_in_hour));

        // Only ACTIVE reminders are counted; exactly one must exist, so a duplicate save would
        // fail here.
        Collection<IReminder> active = reminders.getReminders(EnumSet.of(ReminderStatus.ACTIVE)).getData();
        assertEquals(1, active.size());
        DoReminder reminder = (DoReminder) active.iterator().next();
        assertEquals("buy milk", reminder.getDoAction());
        // In an hour counts from the engine's clock: NOW plus 3,600,000 ms gives
        // 1_700_003_600_000.
        assertEquals(NOW + TimeUnit.HOURS.toMillis(1), (long) ((TimeTrigger) reminder.getTrigger()).getTriggerTime());
        // Saving the reminder ends the flow.
        assertTrue(host.isFinishing());
    }

    @Test
    public void aDoReminderBeforeLeavingIsAddedForTheChosenDeparture() {
        PlaceID office = new PlaceID("office", SourceDataType.USER_DEFINED);
        // 40 minutes (2,400,000 ms) after NOW, before the event an hour after NOW that the offered
        // departure is for.
        long leaveAt = NOW + TimeUnit.MINUTES.toMillis(40);
        Map<String, Object> answers = new HashMap<>();
        // A mutable list with a single departure to the office: event at NOW plus one hour, leave
        // at leaveAt, for a calendar task.
        answers.put("getBeforeLeaveData", new ArrayList<>(Collections.singletonList(new BeforeLeaveData(
                new TSOPlace("Office", new TSOCoordinate(32.1, 34.8), null, office), NOW + TimeUnit.HOURS.toMillis(1), leaveAt, "meeting", TaskType.CALENDAR))));
        EnginesTestSupport.standIn(IBeforeLeaveManager.class, answers);

        type("take the keys");
        click(host.getString(R.string.flow_next));
        click(host.getString(R.string.flow_trigger_before_leave));
        // The expected row text is built from flow_before_leave_item with the place name and
        // leaveAt in the device's time format, so it matches whatever time format Robolectric's
        // locale gives.
        View departure = find(host.getString(R.string.flow_before_leave_item, "Office", DateFormat.getTimeFormat(host).format(new Date(leaveAt))));
        assertNotNull(departure);
        ((View) departure.getParent()).performClick();
        // The click goes to the row holding the text; idling lets the save and finish run before
        // the engine is read.
        idle();

        DoReminder reminder = (DoReminder) reminders.getReminders(EnumSet.of(ReminderStatus.ACTIVE)).getData().iterator().next();
        TimeTrigger trigger = (TimeTrigger) reminder.getTrigger();
        // The stored trigger is a TimeTrigger of type BEFORE_LEAVE_TO that carries both the office
        // id and the chosen leave time.
        assertEquals(TriggerType.BEFORE_LEAVE_TO, trigger.getTriggerType());
        assertEquals(office, trigger.getPlaceId());
        assertEquals(leaveAt, (long) trigger.getBeforeLeaveTime());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aDoReminderOnArrivingAtAPlaceIsAddedForThePickedPlace() {
        PlaceID gym = new PlaceID("gym", SourceDataType.USER_DEFINED);
        EnginesTestSupport.standIn(IPlaceRepo.class, Collections.singletonMap("getAllPlaces", new ResultData<>(ResultCode.SUCCESS, "",
                Collections.singletonList(new TSOPlace("Gym", new TSOCoordinate(32.1, 34.8), null, gym)))));

        type("bring a towel");
        click(host.getString(R.string.flow_next));
        click(host.getString(R.string.flow_trigger_place));
        // Picking the place saves right away; the trigger is checked to be an ARRIVE trigger for
        // that place's id.
        click("Gym");

        PlaceTrigger trigger = (PlaceTrigger) reminders.getReminders(EnumSet.of(ReminderStatus.ACTIVE)).getData().iterator().next().getTrigger();
        assertEquals(PlaceTriggerType.ARRIVE, trigger.getPlaceTriggerType());
        assertEquals(gym, trigger.getPlaceId());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aCallReminderIsAddedForThePickedContact() {
        EnginesTestSupport.standIn(IContactsModule.class, Collections.singletonMap("getAllContacts",
                Collections.singletonList(new ContactInfo("4", "Dana", null, "+15550004"))));

        type("the party");
        click(host.getString(R.string.flow_next));
        click(host.getString(R.string.flow_trigger_call));
        click("Dana");

        // Reads across every status, not only ACTIVE as the other tests do, so the check does not
        // depend on the status a call reminder is stored with.
        CallReminder reminder = (CallReminder) reminders.getReminders(EnumSet.allOf(ReminderStatus.class)).getData().iterator().next();
        assertEquals("Dana", reminder.getContactInfo().getName());
        // The text typed on the first screen becomes the call reminder's note.
        assertEquals("the party", reminder.getNote());
        assertTrue(host.isFinishing());
    }

    @Test
    public void anAskFromAFlowOpenedOnAReminderTakesItsPlace() throws Exception {
        // A do reminder one minute after NOW, added straight to the engine so its removal can be
        // observed later.
        DoReminder milk = new DoReminder.DoReminderBuilder(new TimeTrigger.TimeTriggerBuilder(NOW + 60000).build(), "buy milk").build();
        assertTrue(reminders.addReminder(milk).isSuccess());
        EnginesTestSupport.standIn(IContactsModule.class, Collections.singletonMap("getAllContacts",
                Collections.singletonList(new ContactInfo("4", "Dana", null, "+15550004"))));
        // With the phone reported as registered, choosing ask goes straight to the contact list;
        // AsksTest shows the registration screens when it is not.
        EnginesTestSupport.standIn(IPushEnginePrefManager.class, Collections.singletonMap("isRegistered", true));
        EnginesTestSupport.absent(IAskFactory.class);
        EnginesTestSupport.standIn(IAskManager.class, Collections.singletonMap("ask", Result.SUCCESS));
        // The replacement finishes off the main thread, so the loop below polls the engine instead
        // of idling the looper.
        ClassFactory.getInstance().register(BackgroundExecutor.class);
        // Rebuilt with the reminder under INPUT_REMINDER, so Next works with no typing: the first
        // screen already holds the reminder's text.
        host = Robolectric.buildActivity(FlowActivity.class, new Intent().putExtra("INPUT_REMINDER", milk)).setup().get();
        idle();

        click(host.getString(R.string.flow_next));
        click(host.getString(R.string.flow_trigger_ask));
        click("Dana");
        // Polls at most 100 times with 20 ms sleeps, about two seconds, and stops as soon as the
        // lookup fails.
        for (int i = 0; i < 100 && reminders.getReminder(milk.getId()).isSuccess(); i++) {
            Thread.sleep(20);
        }
        // A failing lookup means the original reminder was removed once the ask took its place.
        assertFalse(reminders.getReminder(milk.getId()).isSuccess());
    }

    @Test
    public void backGoesOneScreenBackAndLeavesOnTheFirstMakingNothing() {
        // Next with an empty title stays put: the do title is still on screen.
        click(host.getString(R.string.flow_next));
        assertNotNull("Next without a title stays", find(host.getString(R.string.flow_do_title)));

        type("call the bank");
        click(host.getString(R.string.flow_next));
        click(host.getString(R.string.flow_trigger_time));
        // Back from the time options returns to the trigger choice, checked by the before-leave
        // option being shown again.
        host.onBackPressed();
        idle();
        assertNotNull(find(host.getString(R.string.flow_trigger_before_leave)));
        // A second back returns to the first screen with the typed text still in the input and the
        // flow still open.
        host.onBackPressed();
        idle();
        assertEquals("call the bank", ((EditText) host.findViewById(R.id.flow_text_input)).getText().toString());
        assertFalse(host.isFinishing());

        // Back on the first screen finishes the flow without storing anything, in any status.
        host.onBackPressed();
        idle();
        assertTrue(host.isFinishing());
        assertTrue(reminders.getReminders(EnumSet.allOf(ReminderStatus.class)).getData().isEmpty());
    }

    @Test
    public void cancelOnTheFirstScreenLeavesTheFlow() {
        type("water plants");
        // Cancel on the first screen finishes even with text typed.
        click(host.getString(R.string.flow_cancel));
        assertTrue(host.isFinishing());
        // The trigger screen was never shown, so no view in the container carries the time option.
        assertNull(find(host.getString(R.string.flow_trigger_time)));
        assertTrue(reminders.getReminders(EnumSet.allOf(ReminderStatus.class)).getData().isEmpty());
    }

    /**
     * Sets the input's text directly, with no key events, then idles before the next step.
     */
    private void type(String text) {
        ((EditText) host.findViewById(R.id.flow_text_input)).setText(text);
        idle();
    }

    /**
     * Fails with the missing text in the message when no view shows it, instead of a null pointer.
     */
    private void click(String text) {
        View view = find(text);
        assertNotNull("no view shows " + text, view);
        // A row's text sits in its select layout, which takes the click.
        (view.isClickable() ? view : (View) view.getParent()).performClick();
        // Idling here is what lets each click's screen change finish before the next lookup.
        idle();
    }

    /**
     * Searches only the fragment container, so views outside the flow's screens never match.
     */
    private View find(String text) {
        return find(host.findViewById(R.id.flow_fragment_container), text);
    }

    private static View find(View view, String text) {
        // Depth-first; EditText is skipped so text typed into the input never matches a label, and
        // contentEquals compares the shown CharSequence as is.
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried in order and the first match wins, so when two views show the
            // same text the earlier one in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task already due on the main looper; nothing is left waiting on a fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
