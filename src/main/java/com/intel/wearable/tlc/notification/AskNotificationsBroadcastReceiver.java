/*
 * Turns taps, swipes and button presses on ask notifications into calls on an ask action
 * controller. register builds one IntentFilter listing every action string this class understands.
 * It limits that filter to intents carrying a "midu/<source>" MIME type and registers this
 * instance at runtime, either as not exported or behind an app-specific permission, depending on
 * the Android version. onReceive does no work itself: it wraps the context and intent in a
 * ReceiveTask and hands it to the ActionDispatcher. The task checks that the SDK is initialized,
 * reads the ask id extra, maps the action string to one enum constant and passes that constant
 * with the id to AskActionController.handleAction. The action strings in register and the case
 * labels in ReceiveTask.run must be kept in step, since an action missing from either side is
 * never delivered or is only logged as unknown.
 */
package com.intel.wearable.tlc.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.BeCanceledAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.BeOpenAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.BeReminderAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.BeSendStatus;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.CallCanceledAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.CallOpenAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.CallReminderAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.CallSendStatus;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.DoCanceledAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.DoOpenAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.DoReminderAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.DoSendStatus;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.NotifyCanceledAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.NotifyOpenAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.NotifyReminderAction;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.NotifySendStatus;
import com.intel.wearable.tlc.tlc_logic.ask.notification.actions.SendFailAction;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.PermissionDialogs;

/**
 * Instances keep no per-broadcast state; everything one broadcast needs travels in its own
 * ReceiveTask, so a single registered instance serves every listed action. All four collaborators
 * are final and set once by the constructors.
 */
public class AskNotificationsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Log tag passed to every logger call in this class, including those made from ReceiveTask.
     */
    private static final String TAG = "TLC_AskNotificationsBroadcastReceiver";

    /**
     * Receives each decoded action together with its ask id; it is the only consumer of the switch
     * in ReceiveTask.run.
     */
    private final AskActionController askActions;
    /**
     * Used only for its context, which register casts to an Android Context to register the
     * receiver and to read the package name.
     */
    private final IPlatformServices platformServices;
    /**
     * Receives a debug trace for each accepted broadcast and an error line for each one rejected
     * by the checks in ReceiveTask.run.
     */
    private final ITSOLogger logger;
    /**
     * Runs each ReceiveTask built by onReceive; it arrives as the constructor parameter named
     * scheduler. Whether handling happens inside the broadcast callback or later depends on this
     * dispatcher's implementation.
     */
    private final ActionDispatcher taskExecutor;

    /**
     * Resolves all four collaborators from the process-wide ClassFactory instance, so that
     * instance must already be able to resolve them when this receiver is created.
     */
    public AskNotificationsBroadcastReceiver() {
        this(ClassFactory.getInstance());
    }

    /**
     * Looks up each collaborator by its class in the given factory and passes them in the
     * parameter order of the full constructor, where the ActionDispatcher ends up in taskExecutor.
     */
    public AskNotificationsBroadcastReceiver(ClassFactory classFactory) {
        this(classFactory.resolve(IPlatformServices.class),
                classFactory.resolve(AskActionController.class),
                classFactory.resolve(ITSOLogger.class),
                classFactory.resolve(ActionDispatcher.class));
    }

    /**
     * Stores the collaborators without null checks. A null only shows later: a null dispatcher
     * fails on the first onReceive, and null platform services fail in register.
     */
    public AskNotificationsBroadcastReceiver(IPlatformServices platformServices, AskActionController askActions, ITSOLogger logger, ActionDispatcher scheduler) {
        this.platformServices = platformServices;
        this.logger = logger;
        this.askActions = askActions;
        this.taskExecutor = scheduler;
    }

    /**
     * Builds the filter and registers this instance on the platform context; nothing else in this
     * class registers it, so broadcasts sent before this call are not received. Every action
     * string added here needs a matching case in ReceiveTask.run, or it reaches the default branch
     * and is only logged.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        // BE reminder asks: accept, decline, swipe and click each map to a BeReminderAction
        // constant. Unlike the groups below, these strings do not contain the word REMINDER.
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_BE_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_BE_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_BE_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_BE_ACTION");

        // The same four gestures for DO, CALL and NOTIFY reminder asks; when handled, the click
        // variant also closes system dialogs.
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_DO_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_DO_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_DO_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_DO_REMINDER_ACTION");

        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_CALL_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_CALL_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_CALL_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_CALL_REMINDER_ACTION");

        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_NOTIFY_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_NOTIFY_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_NOTIFY_REMINDER_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_NOTIFY_REMINDER_ACTION");

        // The send-failure notification offers retry, swipe and click, with no accept or decline.
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_RETRY_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_SWIPE_ACTION");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_CLICK_ACTION");

        // Send-status asks take a yes or no answer plus swipe and click, for each of the kinds DO,
        // CALL, NOTIFY and BE.
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_YES");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_NO");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_CLICK");

        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_YES");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_NO");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_CLICK");

        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_YES");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_NO");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_CLICK");

        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_YES");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_NO");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_CLICK");

        //General Actions
        filter.addAction("AskNotificationsBroadcastReceiver.DO_SWIPE");
        // Together with DO_SWIPE just above, these are swipe and open pairs for each kind; in
        // ReceiveTask.run, open maps to the Click constant of that kind's OpenAction enum.
        filter.addAction("AskNotificationsBroadcastReceiver.DO_OPEN_ITEM_IN_APP");
        filter.addAction("AskNotificationsBroadcastReceiver.BE_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.BE_OPEN_ITEM_IN_APP");
        filter.addAction("AskNotificationsBroadcastReceiver.CALL_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.CALL_OPEN_ITEM_IN_APP");
        filter.addAction("AskNotificationsBroadcastReceiver.NOTIFY_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.NOTIFY_OPEN_ITEM_IN_APP");

        //CANCELED
        filter.addAction("AskNotificationsBroadcastReceiver.DO_CANCELED_SWIPE");
        // Canceled-item pairs. Unlike the other open actions, their open handlers do not close
        // system dialogs.
        filter.addAction("AskNotificationsBroadcastReceiver.DO_CANCELED_OPEN_ITEM_IN_APP");
        filter.addAction("AskNotificationsBroadcastReceiver.BE_CANCELED_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.BE_CANCELED_OPEN_ITEM_IN_APP");
        filter.addAction("AskNotificationsBroadcastReceiver.CALL_CANCELED_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.CALL_CANCELED_OPEN_ITEM_IN_APP");
        filter.addAction("AskNotificationsBroadcastReceiver.NOTIFY_CANCELED_SWIPE");
        filter.addAction("AskNotificationsBroadcastReceiver.NOTIFY_CANCELED_OPEN_ITEM_IN_APP");

        // Once a filter has any data type, it matches only intents whose MIME type equals one of
        // them. Senders must therefore set a type such as midu/notification; an intent carrying
        // only a matching action is not delivered.
        try {
            // Each type is midu/ followed by the enum constant's name in lower case, e.g.
            // CALL_INTENT_EXTRACTION becomes midu/call_intent_extraction.
            filter.addDataType("midu/" + ActionSourceType.NOTIFICATION.name().toLowerCase());
            filter.addDataType("midu/" + ActionSourceType.CALL_INTENT_EXTRACTION.name().toLowerCase());
            filter.addDataType("midu/" + ActionSourceType.ASK.name().toLowerCase());
            filter.addDataType("midu/" + ActionSourceType.WATCH_NOTIFICATION.name().toLowerCase());
            filter.addDataType("midu/" + ActionSourceType.WATCH_AGENDA.name().toLowerCase());
            filter.addDataType("midu/" + ActionSourceType.WATCH_INTENT_EXTRACTION.name().toLowerCase());
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // If a type is rejected, the types added before it stay on the filter and the rest are
            // skipped. Registration still goes ahead with the partial type list.
            e.printStackTrace();
        }

        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps out broadcasts from other apps.
        // Earlier versions instead require senders to hold the permission named after the package
        // and pass a null scheduler, so onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ((Context) platformServices.getContext()).registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ((Context) platformServices.getContext()).registerReceiver(this, filter, ((Context) platformServices.getContext()).getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Only packages the broadcast for the dispatcher. The context given here is the one the task
     * later uses to show the error message and to send the close-dialogs broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The task captures both references. If the dispatcher runs it later, they are used after
        // onReceive has already returned.
        ReceiveTask receiveTask = new ReceiveTask(context, intent);
        taskExecutor.dispatch(receiveTask);

    }

    /**
     * Sends the system broadcast that asks open system dialogs, such as the notification shade, to
     * close. It is called after each Click or open-in-app action except the canceled-item opens.
     */
    private void closeSystemDialogs(Context ctx) {
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ctx.sendBroadcast(it);
    }

    /**
     * Inner class, so it can reach askActions, logger and closeSystemDialogs of the enclosing
     * receiver; each instance holds one broadcast's context and intent.
     */
    private class ReceiveTask implements Runnable {

        Context context;
        Intent intent;

        ReceiveTask(Context context, Intent intent) {

            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // Nothing is handled until the SDK reports itself initialized. Otherwise the user gets
            // a generic error message and the action is dropped, not queued for later.
            if (TlcBgService.isSdkInitialized(context)) {
                logger.d(TAG, "Ask notification action was pressed");
                // The checks run in the order intent, id, action. The first one that fails logs an
                // error and ends the run without calling the controller.
                if (intent != null) {
                    // The ask id travels as a string extra under ASK_ID_KEY. A sender that leaves
                    // it out has its action ignored, even though the filter delivered it.
                    String id = intent.getStringExtra("ASK_ID_KEY");
                    if (id != null) {
                        // getAction is null for an intent built without an action; that case is
                        // checked below before the switch.
                        String action = intent.getAction();
                        logger.d(TAG, "Notification intent was pressed. action: " + action + " AskID: " + id);
                        if (action != null) {
                            logger.d(TAG, "AskNotificationsBroadcastReceiver Receive action : " + action);
                            // A switch on a String compares with equals, so the action must match
                            // a label exactly, including the AskNotificationsBroadcastReceiver.
                            // prefix. Each case sends exactly one enum constant to handleAction
                            // with the same id.
                            switch (action) {
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_DO_REMINDER_ACTION"): {
                                    askActions.handleAction(id, DoReminderAction.Accept);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_DO_REMINDER_ACTION"): {
                                    askActions.handleAction(id, DoReminderAction.Decline);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_DO_REMINDER_ACTION"): {
                                    askActions.handleAction(id, DoReminderAction.Swipe);
                                    break;
                                }
                                // Of the DO reminder gestures, only click also closes system
                                // dialogs, and it does so after the controller has returned from
                                // handleAction.
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_DO_REMINDER_ACTION"): {
                                    askActions.handleAction(id, DoReminderAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_CALL_REMINDER_ACTION"): {
                                    askActions.handleAction(id, CallReminderAction.Accept);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_CALL_REMINDER_ACTION"): {
                                    askActions.handleAction(id, CallReminderAction.Decline);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_CALL_REMINDER_ACTION"): {
                                    askActions.handleAction(id, CallReminderAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_CALL_REMINDER_ACTION"): {
                                    askActions.handleAction(id, CallReminderAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_NOTIFY_REMINDER_ACTION"): {
                                    askActions.handleAction(id, NotifyReminderAction.Accept);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_NOTIFY_REMINDER_ACTION"): {
                                    askActions.handleAction(id, NotifyReminderAction.Decline);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_NOTIFY_REMINDER_ACTION"): {
                                    askActions.handleAction(id, NotifyReminderAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_NOTIFY_REMINDER_ACTION"): {
                                    askActions.handleAction(id, NotifyReminderAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_ACCEPT_BE_ACTION"): {
                                    askActions.handleAction(id, BeReminderAction.Accept);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DECLINE_BE_ACTION"): {
                                    askActions.handleAction(id, BeReminderAction.Decline);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SWIPE_BE_ACTION"): {
                                    askActions.handleAction(id, BeReminderAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CLICK_BE_ACTION"): {
                                    askActions.handleAction(id, BeReminderAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                // Retry appears only in SendFailAction; the other enums here offer
                                // Accept, Decline or Yes, No in that position.
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_RETRY_ACTION"): {
                                    askActions.handleAction(id, SendFailAction.Retry);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_SWIPE_ACTION"): {
                                    askActions.handleAction(id, SendFailAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_SEND_FAIL_CLICK_ACTION"): {
                                    askActions.handleAction(id, SendFailAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                // Yes and No answers for DO send status; the CALL, NOTIFY and BE
                                // groups below follow the same four-case pattern, with click
                                // closing system dialogs.
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_YES"): {
                                    askActions.handleAction(id, DoSendStatus.Yes);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_NO"): {
                                    askActions.handleAction(id, DoSendStatus.No);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_SWIPE"): {
                                    askActions.handleAction(id, DoSendStatus.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_DO_SEND_STATUS_ACTION_CLICK"): {
                                    askActions.handleAction(id, DoSendStatus.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_YES"): {
                                    askActions.handleAction(id, CallSendStatus.Yes);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_NO"): {
                                    askActions.handleAction(id, CallSendStatus.No);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_SWIPE"): {
                                    askActions.handleAction(id, CallSendStatus.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_CALL_SEND_STATUS_ACTION_CLICK"): {
                                    askActions.handleAction(id, CallSendStatus.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_YES"): {
                                    askActions.handleAction(id, NotifySendStatus.Yes);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_NO"): {
                                    askActions.handleAction(id, NotifySendStatus.No);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_SWIPE"): {
                                    askActions.handleAction(id, NotifySendStatus.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_NOTIFY_SEND_STATUS_ACTION_CLICK"): {
                                    askActions.handleAction(id, NotifySendStatus.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_YES"): {
                                    askActions.handleAction(id, BeSendStatus.Yes);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_NO"): {
                                    askActions.handleAction(id, BeSendStatus.No);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_SWIPE"): {
                                    askActions.handleAction(id, BeSendStatus.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.ACTION_ASK_BE_SEND_STATUS_ACTION_CLICK"): {
                                    askActions.handleAction(id, BeSendStatus.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                // For open-item notifications, swipe maps to the Swipe constant
                                // and open-in-app maps to Click of that kind's OpenAction enum,
                                // followed by closing system dialogs.
                                case ("AskNotificationsBroadcastReceiver.CALL_SWIPE"): {
                                    askActions.handleAction(id, CallOpenAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.CALL_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, CallOpenAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.NOTIFY_SWIPE"): {
                                    askActions.handleAction(id, NotifyOpenAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.NOTIFY_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, NotifyOpenAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.DO_SWIPE"): {
                                    askActions.handleAction(id, DoOpenAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.DO_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, DoOpenAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.BE_SWIPE"): {
                                    askActions.handleAction(id, BeOpenAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.BE_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, BeOpenAction.Click);
                                    closeSystemDialogs(context);
                                    break;
                                }

                                // Canceled cases hand over Swipe or Click but never call
                                // closeSystemDialogs, even for open-in-app.
                                case ("AskNotificationsBroadcastReceiver.DO_CANCELED_SWIPE"): {
                                    askActions.handleAction(id, DoCanceledAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.DO_CANCELED_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, DoCanceledAction.Click);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.BE_CANCELED_SWIPE"): {
                                    askActions.handleAction(id, BeCanceledAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.BE_CANCELED_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, BeCanceledAction.Click);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.CALL_CANCELED_SWIPE"): {
                                    askActions.handleAction(id, CallCanceledAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.CALL_CANCELED_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, CallCanceledAction.Click);
                                    break;
                                }

                                case ("AskNotificationsBroadcastReceiver.NOTIFY_CANCELED_SWIPE"): {
                                    askActions.handleAction(id, NotifyCanceledAction.Swipe);
                                    break;
                                }
                                case ("AskNotificationsBroadcastReceiver.NOTIFY_CANCELED_OPEN_ITEM_IN_APP"): {
                                    askActions.handleAction(id, NotifyCanceledAction.Click);
                                    break;
                                }

                                // Reached by any action without a label here, such as one added to
                                // register without a case; the broadcast is then only logged and
                                // the controller is not called.
                                default: {
                                    logger.e(TAG, "error unknown action " + action);
                                    break;
                                }
                            }
                        } else {
                            logger.e(TAG, "error action is null");
                        }
                    } else {
                        logger.e(TAG, "error id is null ");
                    }
                } else {
                    logger.e(TAG, "error intent is null ");
                }
            }else {
                // Shows the message through PermissionDialogs with the receiving context before
                // logging why the action was dropped.
                PermissionDialogs.showMessage(context, "Oops, something went wrong...");
                logger.e(TAG, "Oops, something went wrong... OnReceiveTask - isTLCInitialized return false");
            }
        }
    }
}
