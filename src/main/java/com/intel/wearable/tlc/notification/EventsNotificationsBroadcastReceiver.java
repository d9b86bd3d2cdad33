/*
 * Turns taps on event notification actions into event actions. register() listens for a fixed set
 * of action strings, filtered by MIME types built from ActionSourceType names. Each broadcast is
 * wrapped in an OnReceiveTask and handed to the ActionDispatcher. The task checks that the SDK is
 * initialized and loads the event named in the intent extras. It then calls AskActionController
 * with the matching EventActionType, refreshes the notification, usually removes it from
 * NotificationStore, and for travel and not-going choices closes the notification shade.
 */
package com.intel.wearable.tlc.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.intel.wearable.platform.timeiq.api.TimeIQApi;
import com.intel.wearable.platform.timeiq.api.common.result.ResultData;
import com.intel.wearable.platform.timeiq.api.events.IEvent;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.notification.refresh.NotificationRefresher;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.actions.handlers.EventActionType;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;
import com.intel.wearable.tlc.utils.uiUtils.PermissionDialogs;

public class EventsNotificationsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "TLC_EventsNotificationsBroadcastReceiver";

    /**
     * These strings are compared in two places: the filter built in register and the switch in
     * OnReceiveTask.run. A broadcast only reaches this receiver and gets handled if its action
     * equals one of them exactly.
     */
    private static final String ACTION_EVENT_DISMISS_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_EVENT_DISMISS_ACTION";
    private static final String ACTION_EVENT_GO_CAR_NOW_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_EVENT_GO_CAR_NOW_ACTION";
    private static final String ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION";
    private static final String ACTION_EVENT_WALK_NOW_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_EVENT_WALK_NOW_ACTION";
    private static final String ACTION_CALENDAR_EVENT_NOT_GOING_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_CALENDAR_EVENT_NOT_GOING_ACTION";
    private static final String ACTION_BE_EVENT_DELETE_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_BE_EVENT_DELETE_ACTION";
    private static final String ACTION_EVENT_OPEN_APP_ACTION = "EventsNotificationsBroadcastReceiver.ACTION_EVENT_OPEN_APP_ACTION";

    private final AskActionController eventActionHandler;
    private final NotificationStore notificationStore;
    private final NotificationRefresher notificationRefresher;
    private final ITSOLogger logger;
    private final IPlatformServices platformServices;
    /**
     * Receives every OnReceiveTask, so the event lookup and handling are not done inside onReceive
     * itself.
     */
    private final ActionDispatcher taskRunner;

    /**
     * Pulls every collaborator from the shared ClassFactory instance, so all of them must be
     * registered there before this receiver is created.
     */
    public EventsNotificationsBroadcastReceiver(){
        this(ClassFactory.getInstance());
    }

    public EventsNotificationsBroadcastReceiver(ClassFactory classFactory){
        this(
                classFactory.resolve(IPlatformServices.class),
                classFactory.resolve(NotificationRefresher.class),
                classFactory.resolve(NotificationStore.class),
                classFactory.resolve(AskActionController.class),
                classFactory.resolve(ActionDispatcher.class),
                classFactory.resolve(ITSOLogger.class));
    }

    /**
     * Takes every dependency directly and only stores it. Nothing is checked for null here, and a
     * null surfaces only when register or a task uses it.
     */
    public EventsNotificationsBroadcastReceiver(IPlatformServices platformServices, NotificationRefresher notificationRefresher, NotificationStore notificationStore, AskActionController eventActionHandler, ActionDispatcher taskRunner, ITSOLogger logger) {
        this.platformServices = platformServices;
        this.notificationRefresher = notificationRefresher;
        this.notificationStore = notificationStore;
        this.eventActionHandler = eventActionHandler;
        this.taskRunner = taskRunner;
        this.logger = logger;
    }

    /**
     * Must be called before any notification action can be delivered, because the receiver is
     * registered at runtime against the platform context.
     */
    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_EVENT_DISMISS_ACTION);
        intentFilter.addAction(ACTION_EVENT_GO_CAR_NOW_ACTION);
        intentFilter.addAction(ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION);
        intentFilter.addAction(ACTION_EVENT_WALK_NOW_ACTION);
        intentFilter.addAction(ACTION_CALENDAR_EVENT_NOT_GOING_ACTION);
        intentFilter.addAction(ACTION_BE_EVENT_DELETE_ACTION);
        intentFilter.addAction(ACTION_EVENT_OPEN_APP_ACTION);
        // Once an IntentFilter has data types, an intent matches only if its MIME type is one of
        // them. A sender must therefore set a type made of this prefix and the lowercase name of
        // one of these seven source types, or the broadcast is ignored.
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
        // IPlatformServices returns its context untyped, so this cast requires it to be an Android
        // Context.
        Context context = (Context) platformServices.getContext();
        // From API 33 the receiver is registered as not exported. Older versions instead require
        // broadcasters to hold a permission named after the app package. A null scheduler means
        // onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        logger.d(TAG, "Event intent was pressed");

        // Creating and submitting the task under the receiver's monitor keeps submissions from
        // concurrent onReceive calls on this instance one at a time.
        synchronized (this) {
            Runnable task = new OnReceiveTask(context, intent);
            taskRunner.execute(task);
        }
    }

    /**
     * Keeps the Context and Intent from a single broadcast so the work can run later through the
     * dispatcher.
     */
    private class OnReceiveTask implements Runnable {

        private final Context context;
        private final Intent intent;

        public OnReceiveTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // If the SDK is not ready, no event is handled. The user sees a generic error dialog
            // and the broadcast is dropped.
            if (TlcBgService.isSdkInitialized(context)) {
                String eventId = null;
                String action = null;
                try {
                    logger.d(TAG, "OnReceiveTask run thread...");
                    if (intent == null){
                        logger.e(TAG, "notification intent is null");
                        return;
                    }
                    // The event id and source type travel as extras. A missing source type is not
                    // checked and is passed on as null to handleEventAction.
                    eventId = intent.getStringExtra("INPUT_STRING_TAG");
                    final ActionSourceType eventActionSourceType = (ActionSourceType) intent.getSerializableExtra("INPUT_ENUM_ACTION_SOURCE_TYPE");

                    // Without an id there is no event to look up, so the task logs and stops.
                    if (eventId == null){
                        logger.e(TAG, "notification id is null");
                        return;
                    }
                    // Requires the application object to be a TLCApplication, since the TimeIQApi
                    // is reached through it.
                    TimeIQApi timeIQApi = ((TLCApplication) context.getApplicationContext()).getTimeIQApi();
                    action = intent.getAction();
                    if (action != null) {
                        // A failed lookup, for example an id whose event no longer exists, is only
                        // logged and no action is applied.
                        ResultData<IEvent> eventResult = timeIQApi.getEventsEngine().getEvent(eventId);
                        if (eventResult.isSuccess()) {
                            final IEvent event = eventResult.getData();
                            // Each branch first hands the event to the controller and then
                            // refreshes by id. The travel, not-going, delete and open-app branches
                            // also remove the id from the notification store.
                            switch (action) {
                                // The three go-now branches share one order: handle, refresh,
                                // remove from the store, then close the shade.
                                case ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION:
                                    logger.d(TAG, "ACTION_EVENT_GO_PUBLIC_TRANSPORT_NOW_ACTION: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.GO_PUBLIC_TRANSPORT_NOW_ACTION, true, eventActionSourceType);
                                    notificationRefresher.refresh(eventId);
                                    notificationStore.remove(eventId);
                                    // Close notification bar
                                    closeSystemDialogs(context);
                                    break;
                                case ACTION_EVENT_GO_CAR_NOW_ACTION:
                                    logger.d(TAG, "ACTION_EVENT_GO_CAR_NOW_ACTION: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.GO_CAR_NOW_ACTION, true, eventActionSourceType);
                                    notificationRefresher.refresh(eventId);
                                    notificationStore.remove(eventId);
                                    // Close notification bar
                                    closeSystemDialogs(context);
                                    break;
                                case ACTION_EVENT_WALK_NOW_ACTION:
                                    logger.d(TAG, "ACTION_EVENT_WALK_NOW_ACTION: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.WALK_NOW_ACTION, true, eventActionSourceType);
                                    notificationRefresher.refresh(eventId);
                                    notificationStore.remove(eventId);
                                    // Close notification bar
                                    closeSystemDialogs(context);
                                    break;
                                // Dismiss refreshes by the event's own id and does not remove the
                                // entry from NotificationStore or close the shade, unlike the
                                // other branches.
                                case ACTION_EVENT_DISMISS_ACTION:
                                    logger.d(TAG, "ACTION_EVENT_DISMISS_ACTION: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.EVENT_DISMISS_ACTION, true, eventActionSourceType);
                                    notificationRefresher.refresh(event.getId());
                                    break;
                                // Here the shade is closed before the refresh and store removal,
                                // not after as in the go-now branches.
                                case ACTION_CALENDAR_EVENT_NOT_GOING_ACTION:
                                    logger.d(TAG, "Not going for calendar event: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.CALENDAR_EVENT_NOT_GOING_ACTION, true, eventActionSourceType);
                                    // Close notification bar
                                    closeSystemDialogs(context);
                                    notificationRefresher.refresh(eventId);
                                    notificationStore.remove(eventId);
                                    break;
                                // Delete refreshes and removes from the store but leaves the
                                // notification shade open.
                                case ACTION_BE_EVENT_DELETE_ACTION:
                                    logger.d(TAG, "delete for be event: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.BE_EVENT_DELETE_ACTION, true, eventActionSourceType);
                                    notificationRefresher.refresh(eventId);
                                    notificationStore.remove(eventId);
                                    break;
                                // The only branch that maps to EVENT_OK_GOT_IT_ACTION and passes
                                // false as the third argument to handleEventAction. Every other
                                // branch passes true.
                                case ACTION_EVENT_OPEN_APP_ACTION:
                                    logger.d(TAG, "open app for event: " + event.toString());
                                    eventActionHandler.handleEventAction(event, EventActionType.EVENT_OK_GOT_IT_ACTION, false, eventActionSourceType);
                                    notificationRefresher.refresh(eventId);
                                    notificationStore.remove(eventId);
                                    break;
                                // Reached only if the action matched the filter but has no case,
                                // for example a new constant added to register without a branch
                                // here.
                                default:
                                    logger.e(TAG, "Unknown action");
                                    break;
                            }
                        } else {
                            logger.d(TAG, "failed to get event: " + eventResult.getMessage());
                        }
                    } else {
                        logger.e(TAG, "action is null");
                    }
                } catch (Exception err) {
                    logger.e(TAG, "Error while executing On Receive Task, action=" + action, err);
                }
            } else {
                PermissionDialogs.show(context, "Oops, something went wrong...");
                logger.e(TAG, "Oops, something went wrong... OnReceiveTask - isTLCInitialized return false");
            }
        }
    }

    /**
     * Broadcasts the platform intent that asks open system dialogs, including the notification
     * shade, to close after a travel or not-going choice.
     */
    private void closeSystemDialogs(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

}
