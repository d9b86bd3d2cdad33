/*
 * Runs the reminder-making flow as a back stack of steps. setListener resets all state, reads the
 * host intent and shows TITLE. handleFlowEvent acts only on events whose screen id names the top
 * step: it moves to the next step, or on a final step builds the trigger, saves the reminder or
 * sends the ask, and then calls endFlow. Each step's screen is rebuilt from scratch by show. The
 * fields title, reminder and listener carry state between steps, so setListener must run before
 * any event.
 */
package com.intel.wearable.tlc.tlc_logic.app.flows.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.intel.wearable.platform.timeiq.api.ask.AskTransport;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.ask.IAskFactory;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.beforeLeave.IBeforeLeaveManager;
import com.intel.wearable.platform.timeiq.api.common.contact.ContactInfo;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.places.PlaceID;
import com.intel.wearable.platform.timeiq.api.contacts.IContactsModule;
import com.intel.wearable.platform.timeiq.api.places.IPlaceRepo;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.callReminder.CallReminder;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTrigger;
import com.intel.wearable.platform.timeiq.api.triggers.place.PlaceTriggerType;
import com.intel.wearable.platform.timeiq.api.triggers.time.TimeTrigger;
import com.intel.wearable.platform.timeiq.beforeLeave.BeforeLeaveData;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.utils.time.ITSOTimeUtil;
import com.intel.wearable.platform.timeiq.reminders.ReminderUtils;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.contacts.ContactData;
import com.intel.wearable.tlc.flows.FlowNavigator;
import com.intel.wearable.tlc.flows.generalFlows.ButtonsFragment;
import com.intel.wearable.tlc.flows.generalFlows.FlowEvent;
import com.intel.wearable.tlc.flows.generalFlows.FlowListener;
import com.intel.wearable.tlc.flows.generalFlows.InfoMessageFragment;
import com.intel.wearable.tlc.flows.generalFlows.SeparatorFragment;
import com.intel.wearable.tlc.flows.generalFlows.TextInputFragment;
import com.intel.wearable.tlc.flows.generalFlows.TitleFragment;
import com.intel.wearable.tlc.flows.generalFlows.selectBeforeLeave.SelectBeforeLeaveFragment;
import com.intel.wearable.tlc.flows.generalFlows.selectContact.SelectContactFragment;
import com.intel.wearable.tlc.flows.generalFlows.selectEvent.SelectEventFragment;
import com.intel.wearable.tlc.flows.generalFlows.selectPlace.SelectPlaceFragment;
import com.intel.wearable.tlc.main.askRegistration.AskTutorialActivity;
import com.intel.wearable.tlc.tlc_logic.common.BackgroundExecutor;
import com.intel.wearable.tlc.tlc_logic.flow.FlowData;
import com.intel.wearable.tlc.tlc_logic.flow.FlowEventType;
import com.intel.wearable.tlc.tlc_logic.model.beforeleave.data.BeforeLeaveData2;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.user.profile.ProfileUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The "do" flow of FlowActivity: what to do (a text the activity was opened with, shared or from an
 * ask, fills it in), then when (at a time, on arriving at one of the user's places, or before
 * leaving for a coming place), or a contact: to call about it, or to ask to do it (once the phone is
 * registered for asks, else its registration first). Then the
 * reminder is added to the SDK (or the ask sent) and the flow closes. Opened on a reminder ("More" of
 * its snooze options), the flow starts from its text and the result takes its place in the SDK. Back
 * goes one screen back; on the first screen it closes the flow, and nothing is made.
 */
public class FlowController implements FlowNavigator {

    /**
     * Used both as the logger tag and as the caller tag passed to removeReminder.
     */
    private static final String LOG_TAG = "TLC_FlowController";

    /** The screens of the flow, in their order. */
    enum Step {
        /**
         * Each name doubles as the screen id given to the step's fragments and compared in
         * handleFlowEvent, so renaming a constant changes which events are accepted.
         */
        TITLE, TRIGGER, TIME, PLACE, CALL_CONTACT, ASK_CONTACT, BEFORE_LEAVE
    }

    /**
     * Ids of the TRIGGER screen's choices; an id that none of the checks in handleFlowEvent
     * matches, TRIGGER_TIME included, leads to TIME.
     */
    static final String TRIGGER_TIME = "TRIGGER_TIME";
    static final String TRIGGER_BEFORE_LEAVE = "TRIGGER_BEFORE_LEAVE";
    static final String TRIGGER_PLACE = "TRIGGER_PLACE";
    static final String TRIGGER_CALL = "TRIGGER_CALL";
    static final String TRIGGER_ASK = "TRIGGER_ASK";
    /**
     * Ids of the TIME screen's choices; timeOf turns an unknown id, like TIME_IN_HOUR, into one
     * hour from now.
     */
    static final String TIME_IN_HOUR = "TIME_IN_HOUR";
    static final String TIME_IN_THREE_HOURS = "TIME_IN_THREE_HOURS";
    static final String TIME_TOMORROW_MORNING = "TIME_TOMORROW_MORNING";

    /**
     * 60 * 60 * 1000 = 3,600,000; the L suffix makes the product a long.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;
    /**
     * Hour of day, in the default time zone, used for the tomorrow-morning choice.
     */
    private static final int MORNING_HOUR = 9;

    /**
     * Shown steps, with the current one on top: moveTo pushes, handleBack pops and endFlow clears.
     * An empty stack means no flow is running, and every event is then ignored.
     */
    private final Deque<Step> steps = new ArrayDeque<>();
    private final ITSOLogger logger;
    private FlowListener listener;
    /**
     * Text of the reminder; setListener sets it from the intent, and each TITLE text input
     * replaces it with a trimmed copy.
     */
    private String title;
    /**
     * The reminder the flow was opened on, or null; save replaces it in the SDK, and a sent ask
     * removes it.
     */
    private IReminder reminder;

    public FlowController() {
        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
    }

    @Override
    public void setListener(FlowListener listener) {
        this.listener = listener;
        // Resets all flow state, so a controller reused for a new host starts clean on TITLE.
        steps.clear();
        title = null;
        reminder = null;
        if (listener instanceof Activity && ((Activity) listener).getIntent() != null) {
            // a reminder whose "More" opened the flow, a text shared to the program, or the reminder an ask notification named
            Intent intent = ((Activity) listener).getIntent();
            reminder = (IReminder) intent.getSerializableExtra("INPUT_REMINDER");
            // The opened reminder's title comes first, then shared EXTRA_TEXT, then the ask key's
            // text; if all are absent, title stays null.
            title = reminder != null ? new BucketItem(reminder).getTitle() : intent.hasExtra(Intent.EXTRA_TEXT) ? intent.getStringExtra(Intent.EXTRA_TEXT) : intent.getStringExtra("FW_ASK_REMINDER_KEY");
        }
        // A null listener only clears the state; no screen is shown.
        if (listener != null) {
            moveTo(Step.TITLE);
        }
    }

    @Override
    public void handleFlowEvent(FlowEventType event, String screenId, FlowData flowData) {
        Step step = steps.peek();
        if (step == null || !step.name().equals(screenId)) {
            // An event of a screen that is no longer shown.
            return;
        }
        switch (step) {
            case TITLE:
                if (flowData instanceof TextInputFragment.TextInputData) {
                    // Every input event overwrites the title, so the last edit is the one used
                    // when moving on.
                    title = ((TextInputFragment.TextInputData) flowData).text.trim();
                } else if (flowData instanceof FlowEvent) {
                    // A START event ends the flow with nothing made. Any other FlowEvent moves on
                    // only once the text is non-empty, so an empty text keeps the user on this
                    // screen.
                    if (((FlowEvent) flowData).kind == FlowEvent.FlowEventKind.START) {
                        endFlow();
                    } else if (title != null && !title.isEmpty()) {
                        moveTo(Step.TRIGGER);
                    }
                }
                break;
            case TRIGGER:
                if (flowData instanceof SelectEventFragment.EventSelectedData) {
                    String choice = ((SelectEventFragment.EventSelectedData) flowData).event;
                    if (TRIGGER_ASK.equals(choice) && !ClassFactory.getInstance().resolve(IPushEnginePrefManager.class).isRegistered()) {
                        // asks need the phone registered: its wizard comes back to the flow with the text
                        Activity host = (Activity) listener;
                        // The text goes under FW_ASK_REMINDER_KEY, the extra setListener falls
                        // back to, so the flow reopened after registration starts with it.
                        host.startActivity(new Intent(host, AskTutorialActivity.class).putExtra("FW_ASK_REMINDER_KEY", title));
                        // endFlow finishes the host, and the break skips moveTo, so no step is
                        // pushed.
                        endFlow();
                        break;
                    }
                    moveTo(TRIGGER_BEFORE_LEAVE.equals(choice) ? Step.BEFORE_LEAVE : TRIGGER_PLACE.equals(choice) ? Step.PLACE
                            : TRIGGER_CALL.equals(choice) ? Step.CALL_CONTACT : TRIGGER_ASK.equals(choice) ? Step.ASK_CONTACT : Step.TIME);
                }
                break;
            case TIME:
                if (flowData instanceof SelectEventFragment.EventSelectedData) {
                    long at = timeOf(((SelectEventFragment.EventSelectedData) flowData).event);
                    // The builder is passed as a Callable, so the trigger is built inside
                    // addReminder's try; a failure there is logged and the flow still closes.
                    addReminder(new TimeTrigger.TimeTriggerBuilder(at)::build);
                }
                break;
            case PLACE:
                if (flowData instanceof SelectPlaceFragment.PlaceSelectedData) {
                    // The returned place identifier is looked up again among the user's places;
                    // placeIdOf gives null when none matches.
                    PlaceID placeId = placeIdOf(((SelectPlaceFragment.PlaceSelectedData) flowData).place.getPlaceId());
                    addReminder(new PlaceTrigger.PlaceTriggerBuilder(PlaceTriggerType.ARRIVE, placeId)::build);
                }
                break;
            case CALL_CONTACT:
            case ASK_CONTACT:
                if (flowData instanceof ContactData) {
                    ContactData contact = (ContactData) flowData;
                    // Both contact steps share one screen and event type; only the step on top
                    // decides between a call reminder and an ask.
                    if (step == Step.CALL_CONTACT) {
                        addCallReminder(contact);
                    } else {
                        ask(contact);
                    }
                }
                break;
            case BEFORE_LEAVE:
                if (flowData instanceof BeforeLeaveData2) {
                    BeforeLeaveData2 leave = (BeforeLeaveData2) flowData;
                    // The trigger fires at the departure's leave time and is built with the
                    // departure's place id.
                    addReminder(new TimeTrigger.TimeTriggerBuilder(leave.getLeaveTime(), leave.getPlaceId())::build);
                }
                break;
        }
    }

    @Override
    public void handleBack() {
        // Pops the current step; if nothing lies below it, the first screen was showing and the
        // flow closes. Example: with TIME, TRIGGER, TITLE on the stack, back pops TIME and
        // rebuilds TRIGGER with the title kept.
        steps.poll();
        Step previous = steps.peek();
        if (previous == null) {
            endFlow();
        } else {
            show(previous);
        }
    }

    /** The time a TIME choice stands for, from the SDK's clock. */
    long timeOf(String choice) {
        // Reads the SDK's clock rather than the system's. Example: now is 10:30, so three hours
        // gives 13:30, and any other unknown choice gives 11:30.
        long now = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        if (TIME_IN_THREE_HOURS.equals(choice)) {
            return now + 3 * HOUR_MILLIS;
        }
        if (TIME_TOMORROW_MORNING.equals(choice)) {
            // Calendar works in the default time zone. Example: Monday 23:50 plus one day is
            // Tuesday 23:50, and the fields below set it to Tuesday 09:00:00.000.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, MORNING_HOUR);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
        return now + HOUR_MILLIS;
    }

    /** A reminder to call the contact about the flow's text. */
    private void addCallReminder(ContactData contact) {
        try {
            // The call reminder is built with a null first argument and carries the text as its
            // note; save replaces the opened reminder with it when the SDK still has that
            // reminder.
            CallReminder reminder = new CallReminder.CallReminderBuilder(null, contactInfo(contact)).setNote(title).build();
            Result result = save(reminder);
            logger.d(LOG_TAG, "addCallReminder: " + result.getResultCode() + " " + reminder);
        } catch (Exception e) {
            logger.e(LOG_TAG, "addCallReminder: could not build the reminder", e);
        }
        // Runs after success and failure alike, so the flow always closes here.
        endFlow();
    }

    /**
     * Asks the contact to do the flow's text, under the user's nickname for asks; it goes out off the UI thread.
     * Once sent, the ask takes the place of the reminder the flow was opened on.
     */
    private void ask(final ContactData contact) {
        final ClassFactory classFactory = ClassFactory.getInstance();
        // Kept in a final local so the background task removes the reminder the flow was opened
        // on, even if setListener resets the field before the task runs.
        final IReminder original = this.reminder;
        try {
            // The text becomes a do reminder built with a null first argument, which the ask
            // wraps.
            DoReminder reminder = new DoReminder.DoReminderBuilder(null, title).build();
            String nickname = ProfileUtils.getNickname(classFactory.resolve(IPushEnginePrefManager.class), logger, LOG_TAG);
            // The ask goes over push transport, signed with the nickname the profile preferences
            // hold.
            final IAsk ask = classFactory.resolve(IAskFactory.class).createAsk(contactInfo(contact), AskTransport.PUSH, reminder, false, nickname);
            // Sending runs on the background executor while endFlow below closes the host at once;
            // the result is only logged.
            classFactory.resolve(BackgroundExecutor.class).execute(new Runnable() {
                @Override
                public void run() {
                    Result result = classFactory.resolve(IAskManager.class).ask(ask);
                    logger.d(LOG_TAG, "ask: " + result.getResultCode() + " " + contact.name);
                    // Only a successful ask removes the original reminder; on failure the original
                    // stays in the SDK.
                    if (result.isSuccess() && original != null) {
                        classFactory.resolve(IRemindersManager.class).removeReminder(original.getId(), LOG_TAG);
                    }
                }
            });
        } catch (Exception e) {
            logger.e(LOG_TAG, "ask: could not build the reminder", e);
        }
        endFlow();
    }

    private static ContactInfo contactInfo(ContactData contact) {
        // Only the name and phone number are filled; the other ContactInfo fields are null.
        return new ContactInfo(null, contact.name, null, contact.phoneNumber);
    }

    /** Adds a do reminder of the flow's text with the trigger the given builder builds. */
    private void addReminder(Callable<? extends ITrigger> triggerBuilder) {
        try {
            ITrigger trigger = triggerBuilder.call();
            // the reminder the flow was opened on keeps its id and kind, with the new trigger
            IReminder made = reminder instanceof DoReminder ? new DoReminder.DoReminderBuilder((DoReminder) reminder).setTrigger(trigger).setDoAction(title).build()
                    : reminder != null ? ReminderUtils.buildReminder(reminder, trigger) : new DoReminder.DoReminderBuilder(trigger, title).build();
            // If the id was kept, save updates the opened reminder in place; otherwise it removes
            // the old reminder and adds the new one.
            Result result = save(made);
            logger.d(LOG_TAG, "addReminder: " + result.getResultCode() + " " + made);
        } catch (Exception e) {
            logger.e(LOG_TAG, "addReminder: could not build the reminder", e);
        }
        endFlow();
    }

    /** Adds the reminder; if the SDK has the one the flow was opened on, the new one takes its place. */
    private Result save(IReminder made) {
        IRemindersManager manager = ClassFactory.getInstance().resolve(IRemindersManager.class);
        // The opened reminder is touched only if the SDK still has it; if it is already gone, the
        // new one is simply added.
        if (reminder != null && manager.getReminder(reminder.getId()).isSuccess()) {
            if (reminder.getId().equals(made.getId())) {
                return manager.updateReminder(made);
            }
            manager.removeReminder(reminder.getId(), LOG_TAG);
        }
        return manager.addReminder(made);
    }

    private void moveTo(Step step) {
        // The step is pushed before it is shown, so its name is already on top when its fragments
        // send events.
        steps.push(step);
        show(step);
    }

    private void endFlow() {
        // Clearing the stack makes later events, including late ones from fragments still
        // attached, fail the top-step check in handleFlowEvent.
        steps.clear();
        FlowListener host = listener;
        // After this, a stray show call logs an error instead of touching the finishing activity.
        listener = null;
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    /** Puts the step's pieces in the host's flow container, in place of the previous step's. */
    private void show(Step step) {
        if (!(listener instanceof FragmentActivity)) {
            logger.e(LOG_TAG, "show: the flow's host is not an activity: " + listener);
            return;
        }
        FragmentActivity host = (FragmentActivity) listener;
        FragmentManager fragmentManager = host.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment the manager holds is removed, so the container shows only the new step's
        // pieces.
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        // Every fragment of the step gets the step's name as its screen id, which handleFlowEvent
        // matches against the top of the stack.
        String id = step.name();
        int container = R.id.flow_fragment_container;
        switch (step) {
            case TITLE:
                // The text input starts with the current title, so going back to TITLE shows the
                // text already typed.
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_do_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                transaction.add(container, TextInputFragment.newInstance(title, host.getString(R.string.flow_do_hint), id));
                transaction.add(container, ButtonsFragment.newInstance(host.getString(R.string.flow_cancel), host.getString(R.string.flow_next), id, ButtonsFragment.ButtonsPosition.FLOW_TOP));
                break;
            case TRIGGER:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_trigger_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                transaction.add(container, TitleFragment.newInstance(title, null, null, TitleFragment.TitleStyle.SUBTITLE, null, id));
                transaction.add(container, SeparatorFragment.newInstance(SeparatorFragment.SeparatorStyle.REGULAR, null, null));
                // Ids and labels are parallel arrays, so an id at index i must sit next to its
                // label at index i.
                transaction.add(container, SelectEventFragment.newInstance(new String[]{TRIGGER_TIME, TRIGGER_PLACE, TRIGGER_BEFORE_LEAVE, TRIGGER_CALL, TRIGGER_ASK},
                        new String[]{host.getString(R.string.flow_trigger_time), host.getString(R.string.flow_trigger_place), host.getString(R.string.flow_trigger_before_leave),
                                host.getString(R.string.flow_trigger_call), host.getString(R.string.flow_trigger_ask)}, id));
                break;
            case TIME:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_time_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                transaction.add(container, SelectEventFragment.newInstance(new String[]{TIME_IN_HOUR, TIME_IN_THREE_HOURS, TIME_TOMORROW_MORNING},
                        new String[]{host.getString(R.string.flow_time_in_hour), host.getString(R.string.flow_time_in_three_hours), host.getString(R.string.flow_time_tomorrow_morning)}, id));
                break;
            case PLACE:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_place_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                // The identifiers come back in the selection, and placeIdOf maps them back to a
                // PlaceID.
                List<TSOPlace> places = places();
                String[] ids = new String[places.size()];
                String[] names = new String[places.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = places.get(i).getPlaceId().getIdentifier();
                    names[i] = places.get(i).getName();
                }
                // With no places, an info message replaces the list, so this step sends no
                // selection and only back leaves it.
                transaction.add(container, ids.length == 0 ? InfoMessageFragment.newInstance(host.getString(R.string.flow_place_none), null, null, null, null)
                        : SelectPlaceFragment.newInstance(ids, names, id));
                break;
            case CALL_CONTACT:
            case ASK_CONTACT:
                transaction.add(container, TitleFragment.newInstance(host.getString(step == Step.CALL_CONTACT ? R.string.flow_call_title : R.string.flow_ask_title),
                        null, null, TitleFragment.TitleStyle.TITLE, null, id));
                ArrayList<ContactData> contacts = contacts();
                // As with places, an empty list shows a message, and back is the only way out.
                transaction.add(container, contacts.isEmpty() ? InfoMessageFragment.newInstance(host.getString(R.string.flow_contact_none), null, null, null, null)
                        : SelectContactFragment.newInstance(contacts, id));
                break;
            case BEFORE_LEAVE:
                transaction.add(container, TitleFragment.newInstance(host.getString(R.string.flow_before_leave_title), null, null, TitleFragment.TitleStyle.TITLE, null, id));
                ArrayList<BeforeLeaveData2> departures = departures();
                if (departures.isEmpty()) {
                    transaction.add(container, InfoMessageFragment.newInstance(host.getString(R.string.flow_before_leave_none), null, null, null, null));
                } else {
                    transaction.add(container, SelectBeforeLeaveFragment.newInstance(departures, id));
                }
                break;
        }
        // The removals and additions are committed as one transaction, so the old and new screens
        // never mix.
        transaction.commit();
    }

    /** The user's places in the SDK's place repository. */
    private List<TSOPlace> places() {
        List<TSOPlace> result = new ArrayList<>();
        // A null result from the repository yields an empty list; places without an id are
        // skipped, because the list and placeIdOf both need one.
        Collection<TSOPlace> all = ClassFactory.getInstance().resolve(IPlaceRepo.class).getAllPlaces().getData();
        if (all != null) {
            for (TSOPlace place : all) {
                if (place.getPlaceId() != null) {
                    result.add(place);
                }
            }
        }
        return result;
    }

    /** The id of the user's place with the given identifier. */
    private PlaceID placeIdOf(String identifier) {
        for (TSOPlace place : places()) {
            // The first place whose identifier string matches wins.
            if (place.getPlaceId().getIdentifier().equals(identifier)) {
                return place.getPlaceId();
            }
        }
        return null;
    }

    /** The phone's contacts with a phone number, as the SDK reads them. */
    private ArrayList<ContactData> contacts() {
        ArrayList<ContactData> result = new ArrayList<>();
        List<ContactInfo> all = ClassFactory.getInstance().resolve(IContactsModule.class).getAllContacts();
        if (all != null) {
            for (ContactInfo contact : all) {
                PhoneNumber phone = contact.getPreferredPhoneNumber();
                // The preferred number comes first, then the first of the contact's numbers; a
                // contact with neither is left out.
                if (phone == null && contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                    phone = contact.getPhoneNumbers().iterator().next();
                }
                if (phone != null) {
                    result.add(new ContactData(contact.getName(), phone.getFullPhoneNumber()));
                }
            }
        }
        return result;
    }

    /** The departures the SDK knows of from now on. */
    private ArrayList<BeforeLeaveData2> departures() {
        ArrayList<BeforeLeaveData2> result = new ArrayList<>();
        long now = ClassFactory.getInstance().resolve(ITSOTimeUtil.class).getCurrentTimeMillis();
        // Asks for departures from now by the SDK's clock; items with no place are skipped.
        ArrayList<BeforeLeaveData> data = ClassFactory.getInstance().resolve(IBeforeLeaveManager.class).getBeforeLeaveData(now);
        if (data != null) {
            for (BeforeLeaveData item : data) {
                if (item.place != null) {
                    result.add(new BeforeLeaveData2(item));
                }
            }
        }
        return result;
    }
}
