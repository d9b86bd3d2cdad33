/*
 * Turns broadcasts from reminder notification buttons, swipes and other action sources into
 * reminder actions. registerActions builds a filter of ten action strings and seven "midu/..."
 * MIME types derived from ActionSourceType, then registers this instance on the platform context
 * as not exported. onReceive does no work itself: it wraps the intent in a
 * NotificationActionRunnable and hands it to the ActionDispatcher. The runnable reads the extras,
 * checks them and switches on the action to a private helper. Each helper checks that the SDK is
 * initialized, passes one ReminderActionType to the AskActionController, cancels the notification
 * by tag and id, and in most cases closes system dialogs.
 */
package com.intel.wearable.tlc.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.intel.wearable.platform.timeiq.api.calls.CallClassification;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.reminders.actions.ReminderActionType;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.PermissionDialogs;

/**
 * Has two roles: registerActions sets up which broadcasts arrive, and the private helpers run on
 * the dispatcher's schedule through the inner runnable, which reaches the outer fields.
 */
public class IntentExtactorNotificationsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Only supplies the Context that registerActions registers this receiver on.
     */
    private final IPlatformServices platformServices;
    private final ITSOLogger logger;
    /**
     * Receives every action that the helpers forward, together with the notification type, call
     * handler type, call classification and source.
     */
    private final AskActionController reminderActionExecutor;
    /**
     * Decides how and when each NotificationActionRunnable built in onReceive is run.
     */
    private final ActionDispatcher actionDispatcher;

    /**
     * A public no-argument constructor lets the receiver be created without parameters; all
     * collaborators are then resolved from the shared ClassFactory instance.
     */
    public IntentExtactorNotificationsBroadcastReceiver() {
        this(ClassFactory.getInstance());
    }

    /**
     * Resolves the four collaborators from the given factory and passes them on in the main
     * constructor's order, with the logger resolved last.
     */
    public IntentExtactorNotificationsBroadcastReceiver(ClassFactory classFactory) {
        this(classFactory.resolve(IPlatformServices.class), classFactory.resolve(AskActionController.class),
                classFactory.resolve(ActionDispatcher.class),
                classFactory.resolve(ITSOLogger.class));
    }

    /**
     * Stores the collaborators without checks, so a null one only fails when it is first used,
     * either in registerActions or in a helper.
     */
    public IntentExtactorNotificationsBroadcastReceiver(IPlatformServices platformServices,
                                                        AskActionController reminderActionExecutor,
                                                        ActionDispatcher actionDispatcher,
                                                        ITSOLogger tlcLogger) {
        this.platformServices = platformServices;
        this.logger = tlcLogger;
        this.reminderActionExecutor = reminderActionExecutor;
        this.actionDispatcher = actionDispatcher;
    }

    /**
     * Nothing arrives until this runs, because the receiver is registered only here and not
     * through the constructors.
     */
    public void registerActions() {
        // Each action string must match a case label in NotificationActionRunnable.run exactly. An
        // action listed here without a matching case reaches the default branch and is only
        // logged.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_CALL_NOW_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_ADD_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_ADD_TRIGGER_TO_REMINDER_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_KEEP_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_DELETE_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_SWIPE_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_GO_TO_SETTINGS_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_OPEN_APP_ADD_REMINDER");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_STILL_NEED_A_REMINDER_EDIT_ACTION");
        intentFilter.addAction("IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_ADD_REMINDER_IN_30_MINUTES");

        // Once a filter lists data types, an intent must carry a matching MIME type to be
        // delivered; an intent with no type does not match. Each type is "midu/" plus the
        // lower-cased enum name, so ActionSourceType.ASK gives "midu/ask".
        try {
            intentFilter.addDataType("midu/" + ActionSourceType.NOTIFICATION.name().toLowerCase());
            intentFilter.addDataType("midu/" + ActionSourceType.INTENT_EXTRACTION.name().toLowerCase());
            intentFilter.addDataType("midu/" + ActionSourceType.CALL_INTENT_EXTRACTION.name().toLowerCase());
            intentFilter.addDataType("midu/" + ActionSourceType.ASK.name().toLowerCase());
            intentFilter.addDataType("midu/" + ActionSourceType.WATCH_NOTIFICATION.name().toLowerCase());
            intentFilter.addDataType("midu/" + ActionSourceType.WATCH_AGENDA.name().toLowerCase());
            intentFilter.addDataType("midu/" + ActionSourceType.WATCH_INTENT_EXTRACTION.name().toLowerCase());
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        // The platform services return the context untyped, so it must be cast before
        // registerReceiver can be called.
        Context context = (Context) platformServices.getContext();
        // From API 33 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases have no such flag. Delivery is limited instead to senders holding
            // this package-scoped permission. The null scheduler makes onReceive run on the main
            // thread.
            context.registerReceiver(this, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    /**
     * Captures the context and intent in a runnable and dispatches it. Whether the helpers run
     * before this method returns depends on ActionDispatcher.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationActionRunnable notificationActionRunnable = new NotificationActionRunnable(context, intent);
        this.actionDispatcher.dispatch(notificationActionRunnable);
    }

    /**
     * Every helper follows the same pattern. If the SDK is not initialized, the action is skipped
     * and the notification stays posted. Otherwise handleAction runs first and the cancel follows,
     * so an exception from handleAction also leaves the notification posted.
     */
    private void callNowAndCancelNotification(Context context, IReminder reminder,
                                              String notificationTag, int id, String notifType,
                                              String callHandlerType, CallClassification callType,
                                              ActionSourceType actionSourceType) {
        // Without initialization the user sees a generic message, and the log entry records no
        // more detail than that message.
        if (TlcBgService.isSdkInitialized(context)) {

            reminderActionExecutor.handleAction(reminder, ReminderActionType.CALL_NOW_ACTION, notifType, callHandlerType, callType,
                    actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong...");
        }

    }

    /**
     * Forwards ADD_ACTION. The dispatch code only reaches this helper when the reminder already
     * has a trigger.
     */
    private void addReminderAndCancelNotification(Context context, IReminder reminder,
                                                  String notificationTag, int id, String notifType,
                                                  String callHandlerType, CallClassification callType,
                                                  ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.ADD_ACTION, notifType,
                    callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong... addReminderAndCancelNotification - isTLCInitialized return false");
        }
    }

    /**
     * Forwards START_ADD_TRIGGER_TO_REMINDER_FLOW_ACTION. The two add paths also fall back to this
     * helper when the reminder's trigger is null.
     */
    private void addTriggerToReminderAndCancelNotification(Context context, IReminder reminder,
                                                           String notificationTag, int id, String notifType,
                                                           String callHandlerType, CallClassification callType,
                                                           ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.START_ADD_TRIGGER_TO_REMINDER_FLOW_ACTION, notifType,
                    callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong... addTriggerToReminderAndCancelNotification - isTLCInitialized return false");
        }
    }

    /**
     * Forwards GO_TO_SETTINGS_ACTION. It then clears the notification and closes system dialogs,
     * like the other button actions.
     */
    private void goToSettingsAndCancelNotification(Context context, IReminder reminder,
                                                   String notificationTag, int id, String notifType,
                                                   String callHandlerType, CallClassification callType,
                                                   ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.GO_TO_SETTINGS_ACTION, notifType,
                    callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong... goToSettingsAndCancelNotification - isTLCInitialized return false");
        }
    }

    /**
     * Forwards DELETE_ACTION to the controller, then removes the notification that offered it.
     */
    private void deleteReminderAndCancelNotification(Context context, IReminder reminder,
                                                     String notificationTag, int id, String notifType,
                                                     String callHandlerType, CallClassification callType,
                                                     ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.DELETE_ACTION, notifType,
                    callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong... deleteReminderAndCancelNotification - isTLCInitialized return false");
        }
    }

    /**
     * Unlike most helpers, this one shows no message when the SDK is not initialized. It only logs
     * the error.
     */
    private void keepNotification(Context context, IReminder reminder, String notificationTag,
                                  int id, String notifType, String callHandlerType, CallClassification callType,
                                  ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.KEEP_ACTION, notifType, callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "keepNotification: TLC is not initialized");
        // The else branch has no braces and covers only the error log, so this debug line is
        // written on both paths.
        logger.d("TLC_IntentExtactorNotificationsBroadcastReceiver", "Keep reminder");
    }

    /**
     * Forwards SWIPE_ACTION and cancels the notification, but does not close system dialogs.
     */
    private void swipeNotification(Context context, IReminder reminder, String notificationTag,
                                   int id, String notifType, String callHandlerType,
                                   CallClassification callType, ActionSourceType actionSourceType) {
        // Without initialization this only logs; the debug line below runs on both paths because
        // the else has no braces.
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.SWIPE_ACTION, notifType, callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
        } else
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "swipeNotification: TLC is not initialized");
        logger.d("TLC_IntentExtactorNotificationsBroadcastReceiver", "swipe reminder");
    }

    /**
     * The tag is the ASK_ID_KEY string extra and the id is the INPUT_STRING_ID int extra. Both
     * must equal the values used when the notification was posted, or nothing is removed. A
     * missing int extra gives id 0.
     */
    private void cancelNotification(Context context, String notificationTag, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationTag, id);
    }

    /**
     * Reached only for the open-app-add action when the reminder has a trigger. It forwards
     * INTENT_EXTRACTION_OPEN_APP_AND_ADD_ACTION.
     */
    private void openAppAndAddReminder(Context context, IReminder reminder,
                                       String notificationTag, int id, String notifType,
                                       String callHandlerType, CallClassification callType,
                                       ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.INTENT_EXTRACTION_OPEN_APP_AND_ADD_ACTION,
                    notifType, callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            // This log text names addReminderAndCancelNotification, so a log search for this
            // helper's failures must use that name.
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong... addReminderAndCancelNotification - isTLCInitialized return false");
        }
    }

    /**
     * Forwards INTENT_EXTRACTION_OPEN_APP_AND_EDIT_ACTION for the still-need-a-reminder edit
     * button.
     */
    private void openAppAndEditReminder(Context context, IReminder reminder,
                                        String notificationTag, int id, String notifType,
                                        String callHandlerType, CallClassification callType,
                                        ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.INTENT_EXTRACTION_OPEN_APP_AND_EDIT_ACTION, notifType,
                    callHandlerType, callType, actionSourceType);
            cancelNotification(context, notificationTag, id);
            closeSystemDialogs(context);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            // The message names addTriggerToReminderAndCancelNotification, not this helper.
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "Oops, something went wrong... addTriggerToReminderAndCancelNotification - isTLCInitialized return false");
        }
    }

    /**
     * Forwards IN_30_MINUTES_ACTION and cancels the notification without closing system dialogs.
     * When not initialized, it shows the same generic message as the others.
     */
    private void addReminderIn30Minutes(Context context, IReminder reminder, String notificationTag,
                                        int id, String notifType, String callHandlerType,
                                        CallClassification callType, ActionSourceType actionSourceType) {
        if (TlcBgService.isSdkInitialized(context)) {
            reminderActionExecutor.handleAction(reminder, ReminderActionType.IN_30_MINUTES_ACTION, notifType, callHandlerType, callType,
                    actionSourceType);
            cancelNotification(context, notificationTag, id);
        } else {
            PermissionDialogs.showMessage(context, "Oops, something went wrong...");
            logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver","Oops, something went wrong... addTriggerToReminderAndCancelNotification - isTLCInitialized return false");
        }
    }


    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system dialogs such as the
     * notification shade after a button press.
     */
    private void closeSystemDialogs(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Carries one received broadcast to the dispatcher. As an inner class it calls the outer
     * helpers and uses the outer logger and controller directly.
     */
    private class NotificationActionRunnable implements Runnable {
        Context context;
        Intent intent;

        /**
         * Stores the context and intent exactly as onReceive received them; nothing is read from
         * the intent until run.
         */
        public NotificationActionRunnable(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // Logged before any check, so every dispatched broadcast leaves at least this entry,
            // even one that is later rejected.
            logger.d("TLC_IntentExtactorNotificationsBroadcastReceiver", "Notification intent was pressed");
            // A null intent ends the run before any extra is read.
            if (intent == null) {
                logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "error intent is null ");
                return;
            }
            // All extras are read before any of them is checked. The string tag comes from
            // ASK_ID_KEY, and the int id defaults to 0 when INPUT_STRING_ID is absent.
            String id = intent.getStringExtra("ASK_ID_KEY");
            int inputId = intent.getIntExtra("INPUT_STRING_ID", 0);
            String notifType = intent.getStringExtra("INPUT_NOTIF_TYPE");
            String callHandlerType = intent.getStringExtra("INPUT_CALL_HANDLER_TYPE");
            // Missing serializable extras give null, so callType and reminder may be null. They
            // are passed on to the helpers unchanged.
            CallClassification callType = (CallClassification) intent.getSerializableExtra("CALL_CLASSIFICATION_TYPE");
            IReminder reminder = (IReminder) intent.getSerializableExtra("INPUT_REMINDER");
            // Falls back to CALL_INTENT_EXTRACTION when no source extra is present. For example,
            // an intent carrying ASK yields ASK, and one without the extra yields
            // CALL_INTENT_EXTRACTION.
            ActionSourceType actionSourceType = ActionSourceType.CALL_INTENT_EXTRACTION;
            if (intent.getSerializableExtra("INPUT_ENUM_ACTION_SOURCE_TYPE") != null)
                actionSourceType = (ActionSourceType) intent.getSerializableExtra("INPUT_ENUM_ACTION_SOURCE_TYPE");

            // The tag is needed later to cancel the notification, so a broadcast without it is
            // dropped after logging.
            if (id == null) {
                logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "error id is null ");
                return;
            }

            String action = intent.getAction();
            logger.d("TLC_IntentExtactorNotificationsBroadcastReceiver", "Notification intent was pressed. action: " + action + " tag: " + id + " id: " + inputId);

            // A switch on a null String throws NullPointerException, so a missing action must be
            // rejected before the switch.
            if (action == null) {
                logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "error action is null");
                return;
            }

            // Each case maps one registered action string to one helper and passes the same eight
            // arguments, with the tag and the int id taking the notificationTag and id slots.
            switch (action) {
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_CALL_NOW_ACTION":
                    callNowAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_OPEN_APP_ADD_REMINDER":
                    // A reminder without a trigger cannot simply be opened for adding, so it goes
                    // to the add-trigger flow instead. This and the ADD case are the only places
                    // that read the reminder here.
                    if (reminder.getTrigger() != null)
                        openAppAndAddReminder(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    else
                        addTriggerToReminderAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_STILL_NEED_A_REMINDER_EDIT_ACTION":
                    openAppAndEditReminder(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_ADD_TRIGGER_TO_REMINDER_ACTION":
                    addTriggerToReminderAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_ADD_ACTION":
                    // Same trigger test as the open-app case. With a trigger the reminder is added
                    // directly; without one the add-trigger flow starts, so both paths end in a
                    // cancelled notification when the SDK is ready.
                    if (reminder.getTrigger() != null)
                        addReminderAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    else
                        addTriggerToReminderAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);

                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_KEEP_ACTION":
                    keepNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_DELETE_ACTION":
                    deleteReminderAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_GO_TO_SETTINGS_ACTION":
                    goToSettingsAndCancelNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_REMINDER_SWIPE_ACTION":
                    swipeNotification(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                case "IntentExtactorNotificationsBroadcastReceiver.ACTION_INTENT_EXTRACTION_CALL_REMINDER_ADD_REMINDER_IN_30_MINUTES":
                    addReminderIn30Minutes(context, reminder, id, inputId, notifType, callHandlerType, callType, actionSourceType);
                    break;
                // An action that passed the filter but has no case here is logged and otherwise
                // ignored, and its notification stays posted.
                default:
                    logger.e("TLC_IntentExtactorNotificationsBroadcastReceiver", "error unknown action " + action);
                    break;
            }
        }
    }
}
