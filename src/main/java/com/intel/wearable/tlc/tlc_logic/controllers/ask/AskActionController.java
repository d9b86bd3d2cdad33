/*
 * Turns notification and share actions into SDK calls and screen launches. Collaborators are
 * resolved once in the constructor from a ClassFactory. Each handler switches on the action, calls
 * the ask manager, events engine or reminders manager, and may start an activity from the platform
 * context with FLAG_ACTIVITY_NEW_TASK. For ask and reminder actions it then removes the
 * notification from NotificationStore, and any failed Result is logged. Snoozing gets a trigger
 * from the snooze options provider, then either snoozes a stored reminder or builds and adds one
 * that was only offered.
 */
package com.intel.wearable.tlc.tlc_logic.controllers.ask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.calls.CallClassification;
import com.intel.wearable.platform.timeiq.api.common.contact.PhoneNumber;
import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.common.result.ResultCode;
import com.intel.wearable.platform.timeiq.api.events.BeEvent;
import com.intel.wearable.platform.timeiq.api.events.CalendarEvent;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.IEventsEngine;
import com.intel.wearable.platform.timeiq.api.places.datatypes.TSOPlace;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderBuildException;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.ISnoozeOptionsProvider;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.platform.timeiq.api.triggers.ITrigger;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.reminders.ReminderUtils;
import com.intel.wearable.platform.timeiq.events.TSOEventAttendanceType;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.notification.ConfirmNotifyActivity;
import com.intel.wearable.tlc.notification.snooze.SnoozeOptionsActivity;
import com.intel.wearable.tlc.messages.handler.WearMessageHandler;
import com.intel.wearable.tlc.tlc_logic.actions.buttons.NotificationButtonType;
import com.intel.wearable.tlc.tlc_logic.actions.handlers.EventActionType;
import com.intel.wearable.tlc.tlc_logic.app.AppAuditType;
import com.intel.wearable.tlc.tlc_logic.audit.reporting.AuditSender;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.reminders.ReminderActionLogger;
import com.intel.wearable.tlc.tlc_logic.reminders.actions.ReminderActionHandler;
import com.intel.wearable.tlc.tlc_logic.reminders.actions.ReminderActionType;
import com.intel.wearable.tlc.tlc_logic.share.content.LocationShareContent;
import com.intel.wearable.tlc.tlc_logic.share.content.SharedContent;
import com.intel.wearable.tlc.tlc_logic.share.content.TextShareContent;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;

import java.util.concurrent.TimeUnit;

/**
 * What the buttons of the program's notifications do, through the SDK: an ask's accept or decline
 * reaches the asker, an event's "go now", "not going" or delete, a reminder offered from a text or a
 * call is made, snoozed or dropped. The notification goes when its action is taken.
 */
public class AskActionController {

    private static final String TAG = "TLC_AskActionController";
    /**
     * Delay value handed to TimeDelaySnoozeOption by IN_30_MINUTES_ACTION.
     */
    public static final int IN_30_MINUTES = 30;

    private final IAskManager askManager;
    private final IEventsEngine eventsEngine;
    private final IRemindersManager remindersManager;
    private final ISnoozeOptionsProvider snoozeOptionsProvider;
    private final IPlatformServices platformServices;
    private final NotificationStore notificationStore;
    private final AuditSender auditSender;
    private final ReminderActionLogger actionLogger;
    private final ITSOLogger logger;

    public AskActionController() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves all nine collaborators here, once. The one exception is WearMessageHandler, which
     * handleAction takes from the shared ClassFactory instance rather than from this factory.
     */
    public AskActionController(ClassFactory classFactory) {
        askManager = classFactory.resolve(IAskManager.class);
        eventsEngine = classFactory.resolve(IEventsEngine.class);
        remindersManager = classFactory.resolve(IRemindersManager.class);
        snoozeOptionsProvider = classFactory.resolve(ISnoozeOptionsProvider.class);
        platformServices = classFactory.resolve(IPlatformServices.class);
        notificationStore = classFactory.resolve(NotificationStore.class);
        auditSender = classFactory.resolve(AuditSender.class);
        actionLogger = classFactory.resolve(ReminderActionLogger.class);
        logger = classFactory.resolve(ITSOLogger.class);
    }

    // --- asks ---------------------------------------------------------------------------------

    /**
     * One of the ask notification actions (tlc_logic.ask.notification.actions): Accept/Decline
     * answer a received ask, Retry sends a failed one again, Yes tells the asker it is done, Click
     * opens the program; Swipe and No only take the notification away.
     */
    public Result handleAction(String askId, Enum<?> action) {
        // getDeclaringClass names the enum the action came from, because any enum is accepted and
        // only the constant's name is matched below.
        logger.d(TAG, "handleAction: ask " + askId + " " + action.getDeclaringClass().getSimpleName() + "." + action);
        // Starts as SUCCESS, so actions that call no SDK method (Click, Swipe, No or any unknown
        // name) report success.
        Result result = Result.SUCCESS;
        // Matching on the name, not the constant, lets same-named constants of any enum take one
        // path; a constant named Accept from any enum confirms the ask.
        switch (action.name()) {
            case "Accept":
                result = askManager.confirmAsk(askId, true);
                // Accept and Decline clear the ask through WearMessageHandler whatever the SDK
                // result was.
                ClassFactory.getInstance().resolve(WearMessageHandler.class).clearAsk(askId);
                break;
            case "Decline":
                result = askManager.declineAsk(askId, true);
                ClassFactory.getInstance().resolve(WearMessageHandler.class).clearAsk(askId);
                break;
            case "Retry":
                result = askManager.resendFailedAsk(askId);
                break;
            case "Yes":
                result = askManager.doneAsk(askId, true);
                break;
            case "Click":
                // Click opens the main screen with source ASK, action name "Click" and the ask id.
                openApp(ActionSourceType.ASK, action.name(), askId);
                break;
            default:
                break;
        }
        // The notification entry is removed for every action, even when the SDK call failed.
        notificationStore.remove(askId);
        if (!result.isSuccess()) {
            logger.e(TAG, "handleAction: " + action + " failed: " + result.getMessage());
        }
        return result;
    }

    // --- events -------------------------------------------------------------------------------

    /**
     * @param inBackground false when the action opens the program
     */
    public Result handleEventAction(IEvent event, EventActionType actionType, boolean inBackground, ActionSourceType actionSourceType) {
        Result result;
        // The three go-now cases differ only in the mode letter that goNow appends to the
        // navigation URI.
        switch (actionType) {
            case GO_CAR_NOW_ACTION:
                result = goNow(event, "d");
                break;
            case GO_PUBLIC_TRANSPORT_NOW_ACTION:
                result = goNow(event, "r");
                break;
            case WALK_NOW_ACTION:
                result = goNow(event, "w");
                break;
            case EVENT_DISMISS_ACTION:
                // The SDK enum is named in full because the EventActionType parameter here is the
                // tlc_logic type of the same simple name.
                result = eventsEngine.chosenEventAction(event.getId(), com.intel.wearable.platform.timeiq.api.events.EventActionType.DISMISS);
                break;
            case CALENDAR_EVENT_NOT_GOING_ACTION: {
                // the meeting is removed (and its participants told) on the confirmation screen
                Context context = getContext();
                Intent intent = new Intent(context, ConfirmNotifyActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context such as
                // the platform's. The event id travels as the EVENT_ID extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EVENT_ID", event.getId());
                context.startActivity(intent);
                // SUCCESS here only means the screen was started; the event itself is not changed
                // yet.
                result = Result.SUCCESS;
                break;
            }
            case BE_EVENT_DELETE_ACTION:
                // Deletes by id only; the event's type is not checked.
                result = eventsEngine.deleteEvent(event.getId());
                break;
            case EVENT_OK_GOT_IT_ACTION:
            // Any action not listed above is sent to the engine as OK_GOT_IT.
            default:
                result = eventsEngine.chosenEventAction(event.getId(), com.intel.wearable.platform.timeiq.api.events.EventActionType.OK_GOT_IT);
                break;
        }
        // The program opens after the action whenever inBackground is false, whether or not the
        // action succeeded.
        if (!inBackground) {
            openApp(actionSourceType, actionType.name(), event.getId());
        }
        if (!result.isSuccess()) {
            logger.e(TAG, "handleEventAction: " + actionType + " failed: " + result.getMessage());
        }
        return result;
    }

    /** The user will not go to the meeting: it leaves his timeline (the SDK keeps a meeting marked not going out of it, and deletes a BE). */
    public boolean notGoing(IEvent event) {
        // Rebuilds the event from itself with attendance type NOT_GOING; anything that is not a
        // CalendarEvent goes down the BeEvent branch.
        IEvent notGoing = event instanceof CalendarEvent
                ? new CalendarEvent.CalendarEventBuilder((CalendarEvent) event).attendanceType(TSOEventAttendanceType.NOT_GOING).build()
                : new BeEvent.BeEventBuilder((BeEvent) event).attendanceType(TSOEventAttendanceType.NOT_GOING).build();
        // Only the success flag reaches the caller; the failure message is dropped.
        Result result = eventsEngine.updateEvent(notGoing);
        return result.isSuccess();
    }

    /**
     * Records GO_NOW with the events engine, then starts navigation only when the event has a
     * coordinate. Latitude 32.1, longitude 34.8 and mode w give
     * google.navigation:q=32.1,34.8&mode=w. The returned Result is the engine's alone, so a
     * missing location skips navigation but does not fail.
     */
    private Result goNow(IEvent event, String mode) {
        Result result = eventsEngine.chosenEventAction(event.getId(), com.intel.wearable.platform.timeiq.api.events.EventActionType.GO_NOW);
        TSOPlace location = event.getLocation();
        if (location != null && location.getCoordinate() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + location.getCoordinate().getLatitude()
                    + "," + location.getCoordinate().getLongitude() + "&mode=" + mode));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        return result;
    }

    // --- reminders offered from an intent found in a text or a call -----------------------------

    public Result handleAction(IReminder reminder, ReminderActionType actionType, String notifType, String callHandlerType,
                               CallClassification callType, ActionSourceType actionSourceType) {
        // Logged before the switch, so every action is recorded even if it then fails.
        actionLogger.logAction(reminder, actionType);
        // Stays SUCCESS unless a case calls the reminders manager. The cases that only start
        // activities, and CALL_NOW, always report success.
        Result result = Result.SUCCESS;
        switch (actionType) {
            case ADD_ACTION:
                result = remindersManager.addReminder(reminder);
                break;
            case IN_30_MINUTES_ACTION:
                // Makes the reminder if it is not stored yet, otherwise snoozes the stored one, as
                // addAndSnooze decides.
                result = addAndSnooze(reminder, new TimeDelaySnoozeOption(IN_30_MINUTES));
                break;
            case CALL_NOW_ACTION:
                call(reminder);
                break;
            case DELETE_ACTION:
                // Only a reminder already stored is removed. Deleting an offered one that was
                // never added just drops its notification, with SUCCESS.
                if (remindersManager.getReminder(reminder.getId()).isSuccess()) {
                    result = remindersManager.removeReminder(reminder.getId(), callHandlerType);
                }
                break;
            case GO_TO_SETTINGS_ACTION: {
                // Opens the system app details page for this program's own package.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            }
            case START_ADD_TRIGGER_TO_REMINDER_FLOW_ACTION: {
                // the reminder is not made yet: its snooze options, as a notification's ("More" opens the flow)
                Intent intent = new Intent(getContext(), SnoozeOptionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("INPUT_REMINDER", reminder).putExtra("INPUT_BOOLEAN_REMINDER_DOES_NOT_EXIST", true)
                        .putExtra("INPUT_ENUM_ACTION_SOURCE_TYPE", actionSourceType).putExtra("INPUT_NOTIF_TYPE", notifType)
                        .putExtra("INPUT_CALL_HANDLER_TYPE", callHandlerType)
                        .putExtra("INPUT_ENUM_INTENT_EXTRACTION_NOTIFICATION_BUTTON", NotificationButtonType.ADD_TRIGGER);
                getContext().startActivity(intent);
                break;
            }
            case INTENT_EXTRACTION_OPEN_APP_AND_ADD_ACTION:
            case INTENT_EXTRACTION_OPEN_APP_AND_EDIT_ACTION:
                // Both open-app actions lead to the same add flow with the reminder; add and edit
                // are not told apart here.
                openMoreOptions(reminder, actionSourceType);
                break;
            default:
                // kept or swiped: nothing changes
                break;
        }
        // Removed under the reminder's id for every action, failed or not.
        notificationStore.remove(reminder.getId());
        if (!result.isSuccess()) {
            // notifType and callType are used only in this failure log.
            logger.e(TAG, "handleAction: " + actionType + " (" + notifType + ", " + callType + ") failed: " + result.getMessage());
        }
        return result;
    }

    /**
     * Opens the dialer with the preferred number, else with the first of the contact's numbers; it
     * does not place the call. With no contact info or no number nothing happens, and CALL_NOW
     * still reports success.
     */
    private void call(IReminder reminder) {
        if (reminder.getContactInfo() == null) {
            return;
        }
        PhoneNumber phone = reminder.getContactInfo().getPreferredPhoneNumber();
        if (phone == null && reminder.getContactInfo().getPhoneNumbers() != null && !reminder.getContactInfo().getPhoneNumbers().isEmpty()) {
            // iterator().next() takes the first number in whatever order the collection gives.
            phone = reminder.getContactInfo().getPhoneNumbers().iterator().next();
        }
        if (phone != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getCleanPhoneNumber()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    // --- snooze -------------------------------------------------------------------------------

    /** The snooze options were opened on a reminder from the program. */
    public void sendAskAction(IReminder reminder) {
        // The source is always NOTIFICATION here, and the type is the reminder type's name.
        auditSender.sendActionAudit("SNOOZE_OPTIONS", reminder.getReminderType().name(), reminder.getId(), ActionSourceType.NOTIFICATION.name());
    }

    /** The snooze options were opened on a reminder offered by a notification (not made yet). */
    public void sendNotificationAskAction(IReminder reminder, String notificationType, String callHandlerType, NotificationButtonType buttonType) {
        // The button's name is the source when a button is given; otherwise callHandlerType takes
        // its place, so a null button with callHandlerType X sends source X.
        auditSender.sendActionAudit("SNOOZE_OPTIONS", notificationType, reminder.getId(), buttonType != null ? buttonType.name() : callHandlerType);
    }

    /** The reminder comes again as the option says. */
    public Result snooze(SnoozeOption option, IReminder reminder) {
        // Logged before the trigger lookup, so snoozes that then fail are logged too.
        actionLogger.logSnooze(reminder, option);
        ResultData<ITrigger> trigger = snoozeOptionsProvider.getSnoozeTrigger(reminder, option);
        if (!trigger.isSuccess()) {
            logger.e(TAG, "snooze: no trigger for " + option + ": " + trigger.getMessage());
            // The failed ResultData is returned as the Result, keeping its code and message.
            return trigger;
        }
        // The reminder is snoozed by its id with the provider's trigger.
        return remindersManager.snoozeReminderWithTrigger(reminder.getId(), trigger.getData());
    }

    /** A reminder offered by a notification is made, and comes as the option says. */
    public Result snoozeFromNotification(SnoozeOption option, IReminder reminder, ActionSourceType actionSourceType,
                                         AppAuditType appAuditType, String callHandlerType) {
        // The audit goes out after the add or snooze, whatever its result.
        Result result = addAndSnooze(reminder, option);
        // The source is the action source's name when given, else callHandlerType.
        auditSender.sendActionAudit("SNOOZE", option.getType().name(), reminder.getId(),
                actionSourceType != null ? actionSourceType.name() : callHandlerType);
        return result;
    }

    /** A reminder not made yet is made with the option's trigger (the SDK snoozes no active reminder). */
    private Result addAndSnooze(IReminder reminder, SnoozeOption option) {
        // A stored reminder takes the plain snooze path, which also logs the snooze; only one not
        // yet stored is built with the trigger and added. For example, an offered reminder given
        // IN_30_MINUTES is built with that delay's trigger and added; pressing again finds it
        // stored and snoozes it.
        if (remindersManager.getReminder(reminder.getId()).isSuccess()) {
            return snooze(option, reminder);
        }
        ResultData<ITrigger> trigger = snoozeOptionsProvider.getSnoozeTrigger(reminder, option);
        if (!trigger.isSuccess()) {
            return trigger;
        }
        try {
            // A build failure becomes a GENERAL_ERROR Result carrying the exception's message
            // instead of propagating.
            return remindersManager.addReminder(ReminderUtils.buildReminder(reminder, trigger.getData()));
        } catch (ReminderBuildException e) {
            return new Result(ResultCode.GENERAL_ERROR, e.getMessage());
        }
    }

    /** "More": the program's add flow takes the reminder to pick its trigger. */
    public void openMoreOptions(IReminder reminder, ActionSourceType actionSourceType) {
        Context context = getContext();
        // The main activity is named by the class name string in ReminderActionHandler. SINGLE_TOP
        // lets an instance already on top take the intent rather than a new one starting.
        Intent intent = new Intent().setClassName(context, ReminderActionHandler.MAIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TLC_APP_START_DO_FLOW", true);
        intent.putExtra("INPUT_REMINDER", reminder);
        // A null source falls back to NOTIFICATION here, whereas openAddFlow and openApp put null.
        intent.putExtra("SOURCE", actionSourceType != null ? actionSourceType.name() : ActionSourceType.NOTIFICATION.name());
        context.startActivity(intent);
    }

    public void openMoreOptionsFromNotification(IReminder reminder) {
        // Same flow, with INTENT_EXTRACTION as the source.
        openMoreOptions(reminder, ActionSourceType.INTENT_EXTRACTION);
    }

    // --- content shared to the program from another app (ShareToMiduActivity) ------------------

    /**
     * A shared text becomes a task: now ("add task") with no trigger, else the add flow opens on it
     * to pick one. A shared place: now ("go now") the user is to be there now and is taken there,
     * else the add flow opens to pick when to be there.
     */
    public Result performAction(SharedContent content, ActionSourceType actionSourceType, boolean now) {
        Result result = Result.SUCCESS;
        try {
            // Only these two content types are handled; any other content falls through with
            // SUCCESS.
            if (content instanceof LocationShareContent) {
                TSOPlace place = ((LocationShareContent) content).getLocation();
                if (now) {
                    // an event cannot be added in the past: the user is to be there a minute from now
                    BeEvent be = new BeEvent.BeEventBuilder(place, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1))
                            .subject(place.getName()).build();
                    // The BE event is added first, and navigation starts only if the engine
                    // accepted it; the Result then comes from goNow's GO_NOW call.
                    result = eventsEngine.addEvent(be);
                    if (result.isSuccess()) {
                        // d is the same mode letter the car go-now action uses.
                        result = goNow(be, "d");
                    }
                } else {
                    // Only the place's name reaches the add flow, as text; its coordinates are not
                    // passed.
                    openAddFlow(place.getName(), actionSourceType);
                }
            } else if (content instanceof TextShareContent) {
                String text = ((TextShareContent) content).getText();
                if (now) {
                    // A build failure here is caught below as ReminderBuildException.
                    result = remindersManager.addReminder(new DoReminder.DoReminderBuilder(null, text).build());
                } else {
                    openAddFlow(text, actionSourceType);
                }
            }
        } catch (ReminderBuildException e) {
            logger.e(TAG, "performAction: " + content.getShareType() + " failed", e);
            // Returns at once, so this failure is logged only here, together with the exception.
            return new Result(e);
        }
        if (!result.isSuccess()) {
            logger.e(TAG, "performAction: " + content.getShareType() + " failed: " + result.getMessage());
        }
        return result;
    }

    private void openAddFlow(String text, ActionSourceType actionSourceType) {
        Context context = getContext();
        Intent intent = new Intent().setClassName(context, ReminderActionHandler.MAIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TLC_APP_START_DO_FLOW", true);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("SOURCE", actionSourceType != null ? actionSourceType.name() : null);
        context.startActivity(intent);
    }

    private void openApp(ActionSourceType actionSourceType, String actionName, String id) {
        Context context = getContext();
        Intent intent = new Intent().setClassName(context, ReminderActionHandler.MAIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SOURCE", actionSourceType != null ? actionSourceType.name() : null);
        // Used after a Click on an ask and after any event action not run in the background. For
        // asks the name is "Click"; for events it is the tlc_logic EventActionType name.
        intent.putExtra("AUDIT_ACTION_NAME", actionName);
        intent.putExtra("AUDIT_ACTION_ID", id);
        context.startActivity(intent);
    }

    private Context getContext() {
        // The platform context is cast to Context on each call, and every launch in this class
        // starts from it, not from an activity.
        return (Context) platformServices.getContext();
    }
}
