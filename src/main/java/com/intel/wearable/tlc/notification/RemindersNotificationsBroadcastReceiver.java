/*
 * Receives the broadcasts fired from reminder notifications, turns each into a reminder action and
 * clears the notification. register() builds a filter of twelve action strings and seven MIME data
 * types and registers the receiver on the platform context. onReceive wraps each intent in a
 * ReceiveTask and hands it to the dispatcher to run. The task checks that the SDK is initialized
 * and reads the tag, notification id and source type extras. It then calls the action handler and
 * cancels the notification by tag and id; some actions also close system dialogs or open a URL.
 */
package com.intel.wearable.tlc.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;
import com.intel.wearable.tlc.tlc_logic.web.UrlProvider;
import com.intel.wearable.tlc.tlc_logic.reminders.actions.ReminderActionHandler;
import com.intel.wearable.tlc.tlc_logic.reminders.actions.ReminderActionType;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.PermissionDialogs;

public class RemindersNotificationsBroadcastReceiver extends BroadcastReceiver {

	private final IPlatformServices platformServices;
	private final ReminderActionHandler actionHandler;
	private final ITSOLogger logger;
	private final UrlProvider urlProvider;
	/**
	 * Runs each ReceiveTask; onReceive does no reminder work itself.
	 */
	private final ActionDispatcher intentHandler;

	/**
	 * Gives the receiver a public no-argument constructor and resolves every dependency from the
	 * shared ClassFactory instance.
	 */
	public RemindersNotificationsBroadcastReceiver() {
		this(ClassFactory.getInstance());
	}

	public RemindersNotificationsBroadcastReceiver(ClassFactory classFactory) {
		// Resolves each dependency from the given factory and passes them in the order the full
		// constructor expects.
		this(classFactory.resolve(IPlatformServices.class), classFactory.resolve(ReminderActionHandler.class), classFactory
				.resolve(ITSOLogger.class), classFactory.resolve(UrlProvider.class), classFactory
				.resolve(ActionDispatcher.class));
	}

	/**
	 * Instantiates a new reminders notifications broadcast receiver.
	 *
	 * @param platformServices
	 *            the platform services
	 * @param itsoLogger
	 *            the logger
	 */
	public RemindersNotificationsBroadcastReceiver(IPlatformServices platformServices, ReminderActionHandler actionHandler,
			final ITSOLogger itsoLogger, UrlProvider urlProvider, ActionDispatcher intentHandler) {
		this.platformServices = platformServices;
		logger = itsoLogger;
		this.actionHandler = actionHandler;
		this.urlProvider = urlProvider;
		this.intentHandler = intentHandler;
	}

	/**
	 * Captures the context and intent so the whole decode-and-handle path can run later through
	 * the dispatcher.
	 */
	private class ReceiveTask implements Runnable {

		Context context;
		Intent intent;

		public ReceiveTask(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			// When the SDK is not initialized, no action is handled and the notification stays;
			// the user sees a message and an error is logged.
			if (TlcBgService.isSdkInitialized(context)) {
				logger.d("TLC_RemindersNotificationsBroadcastReceiver", "Notification intent was pressed");

				String id;
				if (intent != null) {
					// This one string serves both as the reminder id passed to the handler and as
					// the tag used to cancel the notification.
					id = intent.getStringExtra("INPUT_STRING_TAG");
					// Defaults to 0 when the extra is missing, so the cancel then targets id 0
					// under the given tag.
					final int notificationId = intent.getIntExtra("INPUT_STRING_ID", 0);
					// Is null when the extra is absent; the value is passed to the handler
					// unchanged.
					final ActionSourceType actionSourceType = (ActionSourceType) intent
							.getSerializableExtra("INPUT_ENUM_ACTION_SOURCE_TYPE");

					if (id != null) {
						final String action = intent.getAction();
						logger.d("TLC_RemindersNotificationsBroadcastReceiver",
								"Notification intent was pressed. action: " + action + " tag: " + id + " id: "
										+ notificationId);

						if (action != null) {
							switch (action) {
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_SWIPE_ACTION": {
									// The third argument is true for every handler call except the
									// open-timeline and open-drawer actions, which pass false.
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_SWIPE_ACTION,
											true, actionSourceType);

									cancelNotification(context, id, notificationId);
									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_CALL_REMINDER_DONE_ACTION": {
									actionHandler.handleReminderAction(id, ReminderActionType.CALL_REMINDER_DONE_ACTION,
											true, actionSourceType);

									cancelNotification(context, id, notificationId);

									// Broadcasting CLOSE_SYSTEM_DIALOGS dismisses the notification
									// shade after the button press.
									closeSystemDialogs(context);

									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_DONE_ACTION": {
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_DONE_ACTION, true,
											actionSourceType);

									cancelNotification(context, id, notificationId);

									break;
								}
								// Sends the same action type as the plain done case, then also
								// closes dialogs and opens the provider's URL.
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_UPDATE_ACTION": {
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_DONE_ACTION, true,
											actionSourceType);

									cancelNotification(context, id, notificationId);

									closeSystemDialogs(context);

									openUrl(context);

									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OPEN_TIMELINE": {
									// Handled with false as the third argument, then cancelled and
									// dialogs closed.
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_OPEN_TIMELINE,
											false, actionSourceType);

									cancelNotification(context, id, notificationId);

									// close system dialogs
									closeSystemDialogs(context);

									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OPEN_DRAWER": {
									actionHandler
											.handleReminderAction(id, ReminderActionType.REMINDER_OPEN_DRAWER, false,
													actionSourceType);

									cancelNotification(context, id, notificationId);

									// close system dialogs
									closeSystemDialogs(context);

									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_ADD_ACTION": {
									// The add button maps to the snooze-add action type.
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_SNOOZE_ADD, true,
											actionSourceType);

									// cancel notification
									cancelNotification(context, id, notificationId);

									// close system dialogs
									closeSystemDialogs(context);

									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_REFERENCE_ACTION": {
									// The reference button maps to the edit action type.
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_EDIT_ACTION, true,
											actionSourceType);

									// cancel notification
									cancelNotification(context, id, notificationId);

									// close system dialogs
									closeSystemDialogs(context);

									break;
								}
                                case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_SWIPE_ACTION": {
                                    actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_OVERDUE_SWIPE, true,
                                            actionSourceType);
                                    cancelNotification(context, id, notificationId);
                                    break;
                                }
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_KEEP_ACTION": {
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_OVERDUE_KEEP, true,actionSourceType);
									cancelNotification(context, id, notificationId);
									break;
								}
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_DELETE_ACTION": {
									actionHandler.handleReminderAction(id, ReminderActionType.REMINDER_OVERDUE_DELETE, true,
											actionSourceType);
									cancelNotification(context, id, notificationId);
									break;
								}
								// OK only dismisses the notification and makes no handler call.
								case "RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OK_ACTION": {
									// cancel notification
									cancelNotification(context, id, notificationId);
									break;
								}
								default: {
									// An unrecognized action is logged and its notification is not
									// cancelled.
									logger.e("TLC_RemindersNotificationsBroadcastReceiver", "error unknown action "
											+ action);
									break;
								}
							}
						}
						else {
							logger.e("TLC_RemindersNotificationsBroadcastReceiver", "error action is null");
						}
					}
					else {
						logger.e("TLC_RemindersNotificationsBroadcastReceiver", "error id is null ");
					}
				}
				else {
					logger.e("TLC_RemindersNotificationsBroadcastReceiver", "error intent is null ");
				}
			}
			else {
                // Shown from the task, so it depends on whatever context the broadcast delivered.
                PermissionDialogs.showMessage(context, "Oops, something went wrong...");
                logger.e("TLC_RemindersNotificationsBroadcastReceiver", "Oops, something went wrong... OnReceiveTask - isTLCInitialized return false");

			}
		}
	}

	/**
	 * Register.
	 */
	public void register() {
		// These actions must match the switch cases in ReceiveTask. An action missing here is
		// never delivered. One missing from the switch is delivered but only logged as unknown.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_CALL_REMINDER_DONE_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_DONE_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_SWIPE_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_UPDATE_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OPEN_DRAWER");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OPEN_TIMELINE");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_ADD_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_REFERENCE_ACTION");
        filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_SWIPE_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_KEEP_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OVERDUE_DELETE_ACTION");
		filter.addAction("RemindersNotificationsBroadcastReceiver.ACTION_REMINDER_OK_ACTION");
		try {
			// Each type is "midu/" plus the lower-cased source name, so NOTIFICATION gives
			// "midu/notification". Once a filter lists data types, Android matches only intents
			// that carry one of these MIME types.
			filter.addDataType("midu" + "/" + ActionSourceType.NOTIFICATION.name().toLowerCase());
			filter.addDataType("midu" + "/"
					+ ActionSourceType.CALL_INTENT_EXTRACTION.name().toLowerCase());
			filter.addDataType("midu" + "/" + ActionSourceType.INTENT_EXTRACTION.name().toLowerCase());
			filter.addDataType("midu" + "/" + ActionSourceType.ASK.name().toLowerCase());
			filter.addDataType("midu" + "/" + ActionSourceType.WATCH_NOTIFICATION.name().toLowerCase());
			filter.addDataType("midu" + "/" + ActionSourceType.WATCH_AGENDA.name().toLowerCase());
			filter.addDataType("midu" + "/" + ActionSourceType.WATCH_INTENT_EXTRACTION.name().toLowerCase());

		}
		catch (final IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		// The receiver is registered on the platform services context, not on the context passed
		// to onReceive.
		final Context context = (Context) platformServices.getContext();
		// On API 33 and later the receiver is marked not exported. Earlier versions instead
		// require senders to hold the package-scoped permission built from the package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			context.registerReceiver(this, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// onReceive returns as soon as the task is dispatched.
		ReceiveTask task = new ReceiveTask(context, intent);
		intentHandler.dispatch(task);
	}

	private void closeSystemDialogs(Context context) {
		// Built with the raw action string; the broadcast carries no extras.
		Intent portablehere = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		context.sendBroadcast(portablehere);
	}

	private void cancelNotification(Context context, String tag, final int id) {
		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Removes only the notification posted with this exact tag and id pair. A mismatch, for
		// example the default id 0, leaves the real notification showing.
		notificationManager.cancel(tag, id);
	}

	private void openUrl(Context context) {
		final Intent myIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed to start an activity from a non-activity context such as this
		// receiver.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The URL is fetched from the provider on each call, so it reflects its current value when
		// the update action fires.
		myIntent.setData(Uri.parse(urlProvider.getUrl()));

		context.startActivity(myIntent);
	}
}
