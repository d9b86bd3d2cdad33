/*
 * Turns a button press on a reminder notification into a call on the SDK reminders manager or into
 * starting a screen. handleReminderAction looks the reminder up and logs the action. It then ends
 * the reminder, opens the snooze screen or opens the main screen, as the action asks, and in every
 * case clears the notification through NotificationStore. Only the ending actions can fail, and
 * their SDK result is what it returns. Dependencies come from the SDK class factory unless they
 * are passed to the constructor.
 */
package com.intel.wearable.tlc.tlc_logic.reminders.actions;

import android.content.Context;
import android.content.Intent;

import com.intel.wearable.platform.timeiq.api.common.result.Result;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.reminders.IReminder;
import com.intel.wearable.platform.timeiq.api.reminders.IRemindersManager;
import com.intel.wearable.platform.timeiq.api.reminders.ReminderEndReason;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.notification.snooze.SnoozeOptionsActivity;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.reminders.ReminderActionLogger;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;

/**
 * Takes the buttons of a reminder's notification to the SDK's reminders manager: done ends the
 * reminder, snooze opens the snooze options, delete dismisses it; opening the program shows it.
 */
public class ReminderActionHandler {

    private static final String TAG = "TLC_ReminderActionHandler";
    /** The screen a notification opens (by name: the main screen is its own part's). */
    public static final String MAIN_ACTIVITY = "com.intel.wearable.tlc.main.mainActivity.MainActivity";

    private final IRemindersManager remindersManager;
    private final IPlatformServices platformServices;
    private final NotificationStore notificationStore;
    private final ReminderActionLogger actionLogger;
    private final ITSOLogger logger;

    public ReminderActionHandler() {
        this(ClassFactory.getInstance());
    }

    /**
     * Each dependency is resolved once here, and the handler keeps it for its life.
     */
    public ReminderActionHandler(ClassFactory classFactory) {
        this(classFactory.resolve(IRemindersManager.class), classFactory.resolve(IPlatformServices.class),
                classFactory.resolve(NotificationStore.class), classFactory.resolve(ReminderActionLogger.class),
                classFactory.resolve(ITSOLogger.class));
    }

    public ReminderActionHandler(IRemindersManager remindersManager, IPlatformServices platformServices,
                                 NotificationStore notificationStore, ReminderActionLogger actionLogger, ITSOLogger logger) {
        this.remindersManager = remindersManager;
        this.platformServices = platformServices;
        this.notificationStore = notificationStore;
        this.actionLogger = actionLogger;
        this.logger = logger;
    }

    /**
     * @param inBackground false for the actions that open the program on the reminder
     */
    public boolean handleReminderAction(String reminderId, ReminderActionType actionType, boolean inBackground,
                                        ActionSourceType actionSourceType) {
        ResultData<IReminder> reminderResult = remindersManager.getReminder(reminderId);
        // A failed lookup and a null reminder are treated alike: the notification is still cleared
        // so it does not stay on screen, and false goes back without any action taken.
        if (!reminderResult.isSuccess() || reminderResult.getData() == null) {
            logger.e(TAG, "handleReminderAction: no reminder " + reminderId + " for " + actionType);
            notificationStore.onReminderHandled(reminderId);
            return false;
        }
        IReminder reminder = reminderResult.getData();
        actionLogger.logAction(reminder, actionType);
        // Starts as success, so the actions that end nothing (snooze, opening screens, the
        // default) return true.
        Result result = Result.SUCCESS;
        switch (actionType) {
            case CALL_REMINDER_DONE_ACTION:
            case REMINDER_DONE_ACTION:
                // Both done buttons, the call reminder's and the plain one, end the reminder the
                // same way, with reason DONE.
                result = remindersManager.endReminder(reminderId, ReminderEndReason.DONE);
                break;
            case REMINDER_OVERDUE_DELETE:
            case DELETE_ACTION:
                // Delete on an overdue reminder and the ask's delete both end the reminder with
                // reason DISMISS.
                result = remindersManager.endReminder(reminderId, ReminderEndReason.DISMISS);
                break;
            case REMINDER_SNOOZE_ADD:
                openSnoozeOptions(reminder, actionSourceType);
                break;
            case REMINDER_OPEN_TIMELINE:
            case REMINDER_OPEN_DRAWER:
            case REMINDER_EDIT_ACTION:
                openApp(reminder, actionType, actionSourceType);
                break;
            // Besides the swipe and keep values, this also takes every value of the enum's second
            // group except DELETE_ACTION.
            default:
                // swiped or kept: the reminder stays as it is
                break;
        }
        // Reached after every action, whether it succeeded or not, so the notification is
        // cancelled even when ending the reminder failed.
        notificationStore.onReminderHandled(reminderId);
        if (!result.isSuccess()) {
            logger.e(TAG, "handleReminderAction: " + actionType + " failed: " + result.getMessage());
        }
        return result.isSuccess();
    }

    private void openSnoozeOptions(IReminder reminder, ActionSourceType actionSourceType) {
        Context context = (Context) platformServices.getContext();
        Intent intent = new Intent(context, SnoozeOptionsActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reminder and its source travel as extras under these keys, so the keys must match
        // what the snooze screen reads.
        intent.putExtra("INPUT_REMINDER", reminder);
        intent.putExtra("INPUT_ENUM_ACTION_SOURCE_TYPE", actionSourceType);
        context.startActivity(intent);
    }

    private void openApp(IReminder reminder, ReminderActionType actionType, ActionSourceType actionSourceType) {
        Context context = (Context) platformServices.getContext();
        Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
        // SINGLE_TOP delivers the intent to a main screen already on top instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null source puts a null SOURCE extra instead of failing on name().
        intent.putExtra("SOURCE", actionSourceType != null ? actionSourceType.name() : null);
        intent.putExtra("AUDIT_ACTION_NAME", actionType.name());
        // The AUDIT extras carry the action's name, the reminder's type name and its id.
        intent.putExtra("AUDIT_ACTION_TYPE", reminder.getReminderType().name());
        intent.putExtra("AUDIT_ACTION_ID", reminder.getId());
        context.startActivity(intent);
    }
}
