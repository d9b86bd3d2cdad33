/*
 * Turns SDK messages delivered by the MessageDispatcher into system notifications. onReceive picks
 * a post method for each message type. That method builds the content, swipe and button intents
 * with typed(), puts the item's id on all of them and hands them to post(). post() wraps each
 * intent in a broadcast PendingIntent and calls notify(), which shows the notification and records
 * it in the NotificationStore. The static button methods decide labels and actions, and post()
 * pairs buttons with action intents by position. Messages arrive only after register() has run.
 */
package com.intel.wearable.tlc.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.intel.wearable.platform.timeiq.api.ask.AskDataType;
import com.intel.wearable.platform.timeiq.api.ask.AskState;
import com.intel.wearable.platform.timeiq.api.ask.AskType;
import com.intel.wearable.platform.timeiq.api.ask.IAsk;
import com.intel.wearable.platform.timeiq.api.ask.IAskBe;
import com.intel.wearable.platform.timeiq.api.ask.IAskManager;
import com.intel.wearable.platform.timeiq.api.ask.IAskReminder;
import com.intel.wearable.platform.timeiq.api.ask.IAskStatusMessage;
import com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateMsg;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessage;
import com.intel.wearable.platform.timeiq.api.common.messageHandler.IMessageListener;
import com.intel.wearable.platform.timeiq.api.common.protocol.enums.TransportType;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.api.events.TSOEventTriggeredMsg;
import com.intel.wearable.platform.timeiq.api.events.TSOEventType;
import com.intel.wearable.platform.timeiq.api.events.TriggeredEventType;
import com.intel.wearable.platform.timeiq.api.intentextraction.IntentExtractedReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.RemindersResult;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderType;
import com.intel.wearable.platform.timeiq.api.reminders.doReminder.DoReminder;
import com.intel.wearable.platform.timeiq.api.reminders.phoneBasedReminder.notificationReminder.NotificationReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.engine.messaging.MessageDispatcher;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;
import com.intel.wearable.tlc.messages.handler.WearMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Posts the program's notifications on the SDK's external messages (through the MessageDispatcher):
 * a reminder that fired or became overdue, an event's alert, an ask received or its news, a reminder
 * offered from an intent found in a text, an error state the user can mend, a message from the cloud.
 * Each button is a broadcast that one of the notification receivers takes.
 */
public class NotificationsPoster implements IMessageListener {

    private static final String TAG = "TLC_NotificationsPoster";
    /**
     * A single channel serves every kind of notification on Android O and later; builder() creates
     * it on first use.
     */
    private static final String CHANNEL_ID = "tlc_notifications";

    /**
     * The number separates the kinds of notification, and the tag (the item's id) separates items
     * of one kind. Two reminders with different ids show side by side, while posting the same
     * reminder again replaces it.
     */
    public static final int REMINDER_NOTIFICATION_ID = 1;
    public static final int EVENT_NOTIFICATION_ID = 2;
    /** ErrorNotificationsBroadcastReceiver cancels its notifications under this number. */
    public static final int ERROR_NOTIFICATION_ID = 3;
    public static final int ASK_NOTIFICATION_ID = 4;
    public static final int INTENT_EXTRACTION_NOTIFICATION_ID = 5;
    public static final int CLOUD_MESSAGE_NOTIFICATION_ID = 6;

    /**
     * One prefix per receiver: every action a notification sends starts with the prefix of the
     * receiver that handles it.
     */
    private static final String REMINDERS = "RemindersNotificationsBroadcastReceiver.";
    private static final String EVENTS = "EventsNotificationsBroadcastReceiver.";
    private static final String ASKS = "AskNotificationsBroadcastReceiver.";
    private static final String INTENTS = "IntentExtactorNotificationsBroadcastReceiver.";
    private static final String ERRORS = "ErrorNotificationsBroadcastReceiver.";

    /** A notification button: its label and the action its broadcast carries. */
    public static class Button {
        public final String label;
        public final String action;

        Button(String label, String action) {
            this.label = label;
            this.action = action;
        }
    }

    private final IPlatformServices platformServices;
    private final NotificationStore notificationStore;
    private final ITSOLogger logger;
    /**
     * Lets register() do its work once however often it is called; synchronized keeps two callers
     * from both passing the check.
     */
    private boolean registered;

    /**
     * Dependencies are resolved once here, but the Context is fetched on each use through
     * getContext().
     */
    public NotificationsPoster() {
        ClassFactory classFactory = ClassFactory.getInstance();
        platformServices = classFactory.resolve(IPlatformServices.class);
        notificationStore = classFactory.resolve(NotificationStore.class);
        logger = classFactory.resolve(ITSOLogger.class);
    }

    /**
     * Registers the notification receivers, and this poster with the program's message dispatcher.
     */
    public synchronized void register() {
        if (registered) {
            return;
        }
        ClassFactory classFactory = ClassFactory.getInstance();
        // All receivers are registered before the dispatcher starts, so they are in place before
        // any message can lead to a notification.
        classFactory.resolve(RemindersNotificationsBroadcastReceiver.class).register();
        classFactory.resolve(EventsNotificationsBroadcastReceiver.class).register();
        classFactory.resolve(AskNotificationsBroadcastReceiver.class).register();
        classFactory.resolve(IntentExtactorNotificationsBroadcastReceiver.class).registerActions();
        classFactory.resolve(ErrorNotificationsBroadcastReceiver.class).registerReceiver();
        MessageDispatcher messageDispatcher = classFactory.resolve(MessageDispatcher.class);
        messageDispatcher.register(this);
        messageDispatcher.start();
        registered = true;
    }

    @Override
    public void onReceive(IMessage message) {
        // Each case casts the data to the class its message type carries; data of another class
        // would throw ClassCastException. Types not listed are ignored.
        Object data = message.getData();
        switch ((com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType) message.getType()) {
            case ON_REMINDERS_TRIGGERED:
            case ON_REMINDERS_OVERDUE:
                // Triggered and overdue share one loop; the flag only changes the title, buttons
                // and swipe action of each reminder's notification.
                boolean overdue = message.getType() == com.intel.wearable.platform.timeiq.api.common.messageHandler.MessageType.ON_REMINDERS_OVERDUE;
                for (IReminder reminder : ((RemindersResult) data).getResult()) {
                    postReminder(reminder, overdue);
                }
                break;
            case ON_EVENT_TRIGGERED:
                TSOEventTriggeredMsg triggered = (TSOEventTriggeredMsg) data;
                if (triggered.getEvent() != null) {
                    postEvent(triggered.getEvent(), triggered.getEventTriggerType());
                }
                break;
            case ASKS_ADDED:
                for (IAsk ask : ((com.intel.wearable.platform.timeiq.ask.AskToAppMessage) data).getAsks()) {
                    // Only inbound asks still in RECEIVED state notify the user; each of them is
                    // also forwarded to the WearMessageHandler with its kind and text.
                    if (ask.getType() == AskType.INBOUND && ask.getState() == AskState.RECEIVED) {
                        postAsk(ask.getId(), ask.getAskerNickname(), askKind(ask), AskState.RECEIVED, AskType.INBOUND);
                        ClassFactory.getInstance().resolve(WearMessageHandler.class).sendAsk(ask, askKind(ask), askedText(ask));
                    }
                }
                break;
            case ASK_STATUS:
                IAskStatusMessage status = (IAskStatusMessage) data;
                ResultData<com.intel.wearable.platform.timeiq.api.ask.IAsk> ask = ClassFactory.getInstance().resolve(IAskManager.class).getAsk(status.getAskId());
                // When the ask can't be fetched, the kind falls back to BE or DO by the status's
                // data type, and a null nickname later shows as "Someone".
                String kind = ask.isSuccess() ? askKind(ask.getData()) : (status.getDataType() == AskDataType.BE ? "BE" : "DO");
                String nickname = ask.isSuccess() ? ask.getData().getAskerNickname() : null;
                postAsk(status.getAskId(), nickname, kind, status.getState(), status.getType());
                break;
            case INTENT_EXTRACTED:
                IntentExtractedReminder extracted = (IntentExtractedReminder) data;
                if (extracted.getReminder() != null) {
                    postIntentExtraction(extracted.getReminder());
                }
                break;
            case ERROR_STATE_CHANGE:
                postErrorState((ErrorStateMsg) data);
                break;
            case CLOUD_MESSAGE:
                // String.valueOf turns null data into the text "null" rather than failing.
                postCloudMessage(String.valueOf(data));
                break;
            default:
                break;
        }
    }

    // --- which buttons each notification gets --------------------------------------------------

    public static List<Button> reminderButtons(ReminderType type, boolean overdue) {
        List<Button> buttons = new ArrayList<>();
        if (overdue) {
            buttons.add(new Button("Keep", REMINDERS + "ACTION_REMINDER_OVERDUE_KEEP_ACTION"));
            buttons.add(new Button("Delete", REMINDERS + "ACTION_REMINDER_OVERDUE_DELETE_ACTION"));
        } else if (type == ReminderType.REFERENCE) {
            buttons.add(new Button("OK", REMINDERS + "ACTION_REMINDER_OK_ACTION"));
        } else {
            buttons.add(new Button("Done", REMINDERS + (type == ReminderType.CALL ? "ACTION_CALL_REMINDER_DONE_ACTION" : "ACTION_REMINDER_DONE_ACTION")));
            buttons.add(new Button("Snooze", REMINDERS + "ACTION_REMINDER_ADD_ACTION"));
        }
        return buttons;
    }

    /** A time to leave gets "go now" in the event's way of travel; a meeting "not going", one of the user's own events "delete". */
    public static List<Button> eventButtons(TSOEventType eventType, TriggeredEventType triggerType, TransportType transportType) {
        // A TTL_FOR_EVENT calendar event travelled by WALK gets "Go now" (walk) and then "Not
        // going". Any transport other than PUBLIC or WALK, null included, gets the car action.
        // Without a TTL trigger, an event that is neither CALENDAR nor BE gets no buttons.
        List<Button> buttons = new ArrayList<>();
        if (triggerType == TriggeredEventType.TTL_FOR_EVENT) {
            if (transportType == TransportType.PUBLIC) {
                buttons.add(new Button("Go now", EVENTS + "ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION"));
            } else if (transportType == TransportType.WALK) {
                buttons.add(new Button("Go now", EVENTS + "ACTION_EVENT_WALK_NOW_ACTION"));
            } else {
                buttons.add(new Button("Go now", EVENTS + "ACTION_EVENT_GO_CAR_NOW_ACTION"));
            }
        }
        if (eventType == TSOEventType.CALENDAR) {
            buttons.add(new Button("Not going", EVENTS + "ACTION_CALENDAR_EVENT_NOT_GOING_ACTION"));
        } else if (eventType == TSOEventType.BE) {
            buttons.add(new Button("Delete", EVENTS + "ACTION_BE_EVENT_DELETE_ACTION"));
        }
        return buttons;
    }

    /** kind: DO, CALL, NOTIFY or BE. */
    public static List<Button> askButtons(String kind, AskState state, AskType type) {
        // Accept and Decline use k, so a CALL ask gives ACTION_ASK_ACCEPT_CALL_REMINDER_ACTION and
        // a BE ask ACTION_ASK_ACCEPT_BE_ACTION. Yes and No use the bare kind instead, e.g.
        // ACTION_ASK_DO_SEND_STATUS_ACTION_YES.
        String k = kind.equals("BE") ? "BE" : kind + "_REMINDER";
        if (type == AskType.INBOUND && state == AskState.RECEIVED) {
            return listOf(new Button("Accept", ASKS + "ACTION_ASK_ACCEPT_" + k + "_ACTION"), new Button("Decline", ASKS + "ACTION_ASK_DECLINE_" + k + "_ACTION"));
        }
        if (type == AskType.INBOUND && state == AskState.TRIGGERED) {
            return listOf(new Button("Yes", ASKS + "ACTION_ASK_" + kind + "_SEND_STATUS_ACTION_YES"), new Button("No", ASKS + "ACTION_ASK_" + kind + "_SEND_STATUS_ACTION_NO"));
        }
        if (type == AskType.OUTBOUND && state == AskState.FAILED) {
            return listOf(new Button("Retry", ASKS + "ACTION_ASK_SEND_FAIL_RETRY_ACTION"));
        }
        // The other combinations handled in postAsk, such as canceled or accepted asks, still post
        // a notification, only without buttons.
        return Collections.emptyList();
    }

    private static List<Button> listOf(Button... buttons) {
        // Returns a new ArrayList for each call.
        List<Button> list = new ArrayList<>();
        Collections.addAll(list, buttons);
        return list;
    }

    // --- posting --------------------------------------------------------------------------------

    private void postReminder(IReminder reminder, boolean overdue) {
        String text = reminderText(reminder);
        // DO reminders open the drawer on tap; every other type opens the timeline.
        Intent content = typed(REMINDERS + (reminder.getReminderType() == ReminderType.DO ? "ACTION_REMINDER_OPEN_DRAWER" : "ACTION_REMINDER_OPEN_TIMELINE"), ActionSourceType.NOTIFICATION);
        Intent swipe = typed(REMINDERS + (overdue ? "ACTION_REMINDER_OVERDUE_SWIPE_ACTION" : "ACTION_REMINDER_SWIPE_ACTION"), ActionSourceType.NOTIFICATION);
        List<Intent> actions = new ArrayList<>();
        for (Button button : reminderButtons(reminder.getReminderType(), overdue)) {
            actions.add(typed(button.action, ActionSourceType.NOTIFICATION));
        }
        // The tag and number go on the content, swipe and every button intent, so whichever one
        // fires carries them.
        for (Intent intent : withAll(content, swipe, actions)) {
            intent.putExtra("INPUT_STRING_TAG", reminder.getId());
            intent.putExtra("INPUT_STRING_ID", REMINDER_NOTIFICATION_ID);
        }
        // Reminders are the one kind besides events that ring the alarm sound.
        post(reminder.getId(), REMINDER_NOTIFICATION_ID, overdue ? "Overdue" : "Reminder", text, content, swipe,
                reminderButtons(reminder.getReminderType(), overdue), actions, true);
    }

    private void postEvent(IEvent event, TriggeredEventType triggerType) {
        List<Button> buttons = eventButtons(event.getEventType(), triggerType, event.getPreferredTransportType());
        Intent content = typed(EVENTS + "ACTION_EVENT_OPEN_APP_ACTION", ActionSourceType.NOTIFICATION);
        Intent swipe = typed(EVENTS + "ACTION_EVENT_DISMISS_ACTION", ActionSourceType.NOTIFICATION);
        List<Intent> actions = new ArrayList<>();
        for (Button button : buttons) {
            actions.add(typed(button.action, ActionSourceType.NOTIFICATION));
        }
        for (Intent intent : withAll(content, swipe, actions)) {
            // Event intents carry only the tag; unlike reminders they get no notification number
            // extra.
            intent.putExtra("INPUT_STRING_TAG", event.getId());
        }
        String title = triggerType == TriggeredEventType.TTL_FOR_EVENT ? "Time to leave" : "Event";
        post(event.getId(), EVENT_NOTIFICATION_ID, title, event.getSubject(), content, swipe, buttons, actions, true);
    }

    private void postAsk(String askId, String nickname, String kind, AskState state, AskType type) {
        String base = kind.equals("BE") ? "BE" : kind;
        String clickAction;
        String swipeAction;
        // The click and swipe actions depend on the pair of direction and state. Any pair not
        // listed, such as an outbound RECEIVED ask, returns here and posts nothing.
        if (type == AskType.INBOUND && state == AskState.RECEIVED) {
            clickAction = ASKS + "ACTION_ASK_CLICK_" + (kind.equals("BE") ? "BE" : kind + "_REMINDER") + "_ACTION";
            swipeAction = ASKS + "ACTION_ASK_SWIPE_" + (kind.equals("BE") ? "BE" : kind + "_REMINDER") + "_ACTION";
        } else if (type == AskType.INBOUND && state == AskState.TRIGGERED) {
            clickAction = ASKS + "ACTION_ASK_" + kind + "_SEND_STATUS_ACTION_CLICK";
            swipeAction = ASKS + "ACTION_ASK_" + kind + "_SEND_STATUS_ACTION_SWIPE";
        } else if (type == AskType.OUTBOUND && state == AskState.FAILED) {
            clickAction = ASKS + "ACTION_ASK_SEND_FAIL_CLICK_ACTION";
            swipeAction = ASKS + "ACTION_ASK_SEND_FAIL_SWIPE_ACTION";
        } else if (type == AskType.INBOUND && state == AskState.CANCELED) {
            // news from the peer only: the asker canceled, or (below) the one asked answered
            clickAction = ASKS + base + "_CANCELED_OPEN_ITEM_IN_APP";
            swipeAction = ASKS + base + "_CANCELED_SWIPE";
        } else if (type == AskType.OUTBOUND && (state == AskState.ACCEPTED || state == AskState.DECLINED || state == AskState.DONE)) {
            clickAction = ASKS + base + "_OPEN_ITEM_IN_APP";
            swipeAction = ASKS + base + "_SWIPE";
        } else {
            return;
        }
        List<Button> buttons = askButtons(kind, state, type);
        Intent content = typed(clickAction, ActionSourceType.ASK);
        Intent swipe = typed(swipeAction, ActionSourceType.ASK);
        List<Intent> actions = new ArrayList<>();
        for (Button button : buttons) {
            actions.add(typed(button.action, ActionSourceType.ASK));
        }
        for (Intent intent : withAll(content, swipe, actions)) {
            intent.putExtra("ASK_ID_KEY", askId);
        }
        String who = nickname != null ? nickname : "Someone";
        // An inbound RECEIVED ask with no nickname reads "Someone asks you: " plus the asked text,
        // a triggered ask "Tell <who> it's done?", and a DECLINED outbound ask "Your ask:
        // declined".
        String text = type == AskType.INBOUND && state == AskState.RECEIVED ? who + " asks you: " + askedText(askId)
                : state == AskState.TRIGGERED ? "Tell " + who + " it's done?"
                : "Your ask: " + state.name().toLowerCase();
        // Asks post without sound.
        post(askId, ASK_NOTIFICATION_ID, "Ask", text, content, swipe, buttons, actions, false);
    }

    private void postIntentExtraction(IReminder reminder) {
        // Every extracted intent offers the same two buttons, whatever the reminder.
        List<Button> buttons = listOf(new Button("Add", INTENTS + "ACTION_INTENT_EXTRACTION_REMINDER_ADD_ACTION"),
                new Button("When?", INTENTS + "ACTION_INTENT_EXTRACTION_REMINDER_ADD_TRIGGER_TO_REMINDER_ACTION"));
        Intent content = typed(INTENTS + "ACTION_INTENT_EXTRACTION_REMINDER_OPEN_APP_ADD_REMINDER", ActionSourceType.INTENT_EXTRACTION);
        Intent swipe = typed(INTENTS + "ACTION_INTENT_EXTRACTION_REMINDER_SWIPE_ACTION", ActionSourceType.INTENT_EXTRACTION);
        List<Intent> actions = new ArrayList<>();
        for (Button button : buttons) {
            actions.add(typed(button.action, ActionSourceType.INTENT_EXTRACTION));
        }
        // These intents carry the reminder's id under the ask-id key, together with the whole
        // reminder, so a receiver can add it without looking it up.
        for (Intent intent : withAll(content, swipe, actions)) {
            intent.putExtra("ASK_ID_KEY", reminder.getId());
            intent.putExtra("INPUT_STRING_ID", INTENT_EXTRACTION_NOTIFICATION_ID);
            intent.putExtra("INPUT_NOTIF_TYPE", "INTENT_EXTRACTION");
            intent.putExtra("INPUT_REMINDER", reminder);
        }
        post(reminder.getId(), INTENT_EXTRACTION_NOTIFICATION_ID, "Add a reminder?", reminderText(reminder), content, swipe, buttons, actions, false);
    }

    private void postErrorState(ErrorStateMsg errorState) {
        String action;
        // Only the two user-initiated location errors produce notifications; every other error
        // type is ignored, active or not.
        switch (errorState.getErrorType()) {
            case NO_LOCATION_USER_INITIATED:
                action = ERRORS + "ACTION_NO_LOCATION_USER_INITIATED";
                break;
            case LOW_ACCURACY_USER_INITIATED:
                action = ERRORS + "LOW_ACCURACY_USER_INITIATED";
                break;
            default:
                return;
        }
        if (!errorState.isErrorActive()) {
            // A cleared error only drops its tag from the NotificationStore and posts nothing.
            notificationStore.remove(action);
            return;
        }
        // The tag is the action string itself, so each error type has at most one notification and
        // posting again replaces it. The content intent has no type and no extras, and with no
        // swipe intent there is no delete intent.
        Intent content = new Intent(action).setPackage(getContext().getPackageName());
        boolean noLocation = errorState.getErrorType() == com.intel.wearable.platform.timeiq.api.common.errorstatehandling.ErrorStateType.NO_LOCATION_USER_INITIATED;
        String text = noLocation ? "Turn on location to get your reminders in time" : "Turn on high accuracy location";
        post(action, ERROR_NOTIFICATION_ID, noLocation ? "Location is off" : "Location accuracy is low", text, content, null,
                Collections.<Button>emptyList(), Collections.<Intent>emptyList(), false);
    }

    private void postCloudMessage(String messageBody) {
        // The tag comes from the body's hash, so the same body posted twice replaces its own
        // notification.
        String tag = "CLOUD_MESSAGE_" + Integer.toHexString(messageBody.hashCode());
        Context context = getContext();
        Intent open = new Intent(context, CloudSyncMessageActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("INPUT_CLOUD_SYNC_MESSAGE", messageBody);
        open.putExtra("INPUT_STRING_NOTIFICATION_ID", tag);
        Notification.Builder builder = builder(context, "Midu Cloud Message", messageBody, false)
                .setContentIntent(PendingIntent.getActivity(context, tag.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notify(tag, CLOUD_MESSAGE_NOTIFICATION_ID, builder.build());
    }

    private void post(String tag, int notificationId, String title, String text, Intent content, Intent swipe,
                      List<Button> buttons, List<Intent> actions, boolean withSound) {
        // content must not be null. actions is read at the index of each button, so it must list
        // an intent for every button, in the same order. swipe may be null.
        Context context = getContext();
        Notification.Builder builder = builder(context, title, text, withSound)
                .setContentIntent(broadcast(context, content));
        if (swipe != null) {
            builder.setDeleteIntent(broadcast(context, swipe));
        }
        for (int i = 0; i < buttons.size(); i++) {
            builder.addAction(new Notification.Action.Builder(null, buttons.get(i).label, broadcast(context, actions.get(i))).build());
        }
        notify(tag, notificationId, builder.build());
    }

    private Notification.Builder builder(Context context, String title, String text, boolean withSound) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on the first post and found by later ones.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_HIGH));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification when its content is tapped.
        builder.setSmallIcon(R.drawable.ic_notif).setContentTitle(title).setContentText(text).setAutoCancel(true);
        if (withSound) {
            // The prefs yield null after a silent choice, which sets no sound.
            builder.setSound(AlarmSoundPrefs.getAlarmSoundUri(ClassFactory.getInstance().resolve(IUserPrefs.class), context));
        }
        return builder;
    }

    private void notify(String tag, int notificationId, Notification notification) {
        logger.d(TAG, "post " + tag + " (" + notificationId + ")");
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, notificationId, notification);
        notificationStore.add(tag, notificationId);
    }

    private Intent typed(String action, ActionSourceType actionSourceType) {
        // The package limits the broadcast to this app's receivers. The type is built from the
        // lowercased source name, so ASK and INTENT_EXTRACTION intents differ even under one
        // action. The enum also rides along as an extra.
        Intent intent = new Intent(action);
        intent.setPackage(getContext().getPackageName());
        intent.setType("midu/" + actionSourceType.name().toLowerCase());
        intent.putExtra("INPUT_ENUM_ACTION_SOURCE_TYPE", actionSourceType);
        return intent;
    }

    private static List<Intent> withAll(Intent content, Intent swipe, List<Intent> actions) {
        // Copies actions so that adding content and swipe leaves the caller's list the same length
        // as its buttons, which post() indexes in step.
        List<Intent> all = new ArrayList<>(actions);
        all.add(content);
        all.add(swipe);
        return all;
    }

    /**
     * A new code for every PendingIntent. Intents differing only in extras, such as the Done
     * actions of two reminders, would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT
     * would give both the last reminder's id.
     */
    private static int requestCode;

    /**
     * Synchronized because the counter is static and shared by every poster and caller thread.
     */
    private static synchronized PendingIntent broadcast(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, ++requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static String askKind(IAsk ask) {
        // A reminder ask maps CALL to CALL, NOTIFY to NOTIFY and any other type to DO. Without a
        // reminder, the ask's data type gives BE, and anything else gives DO.
        if (ask instanceof IAskReminder && ((IAskReminder) ask).getReminder() != null) {
            ReminderType type = ((IAskReminder) ask).getReminder().getReminderType();
            return type == ReminderType.CALL ? "CALL" : type == ReminderType.NOTIFY ? "NOTIFY" : "DO";
        }
        return ask.getAskDataType() == AskDataType.BE ? "BE" : "DO";
    }

    /** what the ask asks: its reminder's text, or its event's subject (its place's name when it has none) */
    private static String askedText(String askId) {
        ResultData<IAsk> ask = ClassFactory.getInstance().resolve(IAskManager.class).getAsk(askId);
        // A failed lookup gives an empty text rather than failing the notification.
        return ask.isSuccess() ? askedText(ask.getData()) : "";
    }

    private static String askedText(IAsk ask) {
        if (ask instanceof IAskReminder && ((IAskReminder) ask).getReminder() != null) {
            return reminderText(((IAskReminder) ask).getReminder());
        }
        IEvent event = ask instanceof IAskBe ? ((IAskBe) ask).getEvent() : null;
        if (event == null) {
            return "";
        }
        // The subject is used when present. With no subject but a location, the location's name is
        // used; with neither, the result is null.
        return event.getSubject() != null || event.getLocation() == null ? event.getSubject() : event.getLocation().getName();
    }

    private static String reminderText(IReminder reminder) {
        // Checked in order: the do action, the notification message, then the contact's name
        // ("Call " plus the name for CALL reminders, "Tell " plus it otherwise), then the note,
        // and finally an empty string.
        if (reminder instanceof DoReminder && ((DoReminder) reminder).getDoAction() != null) {
            return ((DoReminder) reminder).getDoAction();
        }
        if (reminder instanceof NotificationReminder && ((NotificationReminder) reminder).getNotificationMessage() != null) {
            return ((NotificationReminder) reminder).getNotificationMessage();
        }
        if (reminder.getContactInfo() != null && reminder.getContactInfo().getName() != null) {
            return (reminder.getReminderType() == ReminderType.CALL ? "Call " : "Tell ") + reminder.getContactInfo().getName();
        }
        return reminder.getNote() != null ? reminder.getNote() : "";
    }

    private Context getContext() {
        // Casts whatever the platform services return to an Android Context.
        return (Context) platformServices.getContext();
    }
}
