/*
 * Handles two user-initiated location error actions. registerReceiver listens for them on the
 * platform context, and onReceive hands each intent to the ActionDispatcher as a runnable. The
 * runnable cancels the error notification tagged with that action, closes the system dialogs and
 * opens the location settings screen. Any other action, or a null intent, is only logged. The
 * constructors chain down to one that takes the logger, platform services and dispatcher directly,
 * resolving them from the ClassFactory singleton when none are given.
 */
package com.intel.wearable.tlc.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.tlc_logic.dispatch.ActionDispatcher;

public class ErrorNotificationsBroadcastReceiver extends BroadcastReceiver
{
	private final IPlatformServices platformServices;
	private final ITSOLogger logger;
	private final ActionDispatcher notificationExecutor;

	public ErrorNotificationsBroadcastReceiver()
	{
		this(ClassFactory.getInstance());
	}

	public ErrorNotificationsBroadcastReceiver(ClassFactory classFactory)
	{
		// Resolves each collaborator from the given factory, so callers can pass a different
		// factory in place of the singleton.
		this(classFactory.resolve(ITSOLogger.class), classFactory.resolve(IPlatformServices.class), classFactory.resolve(ActionDispatcher.class));
	}

	public ErrorNotificationsBroadcastReceiver(ITSOLogger logger, IPlatformServices platformServices, ActionDispatcher notificationExecutor)
	{
		this.logger = logger;
		this.platformServices = platformServices;
		this.notificationExecutor = notificationExecutor;
	}

	public void registerReceiver()
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction("ErrorNotificationsBroadcastReceiver.ACTION_NO_LOCATION_USER_INITIATED");
		filter.addAction("ErrorNotificationsBroadcastReceiver.LOW_ACCURACY_USER_INITIATED");
		// The platform context is cast to an Android Context; registration lasts as long as that
		// context does.
		Context context = (Context)platformServices.getContext();
		context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// No work happens here; it runs in run() when the dispatcher executes the command.
		final ReceiveRunnable command = new ReceiveRunnable(context, intent);
		notificationExecutor.dispatch(command);
	}

	private class ReceiveRunnable implements Runnable
	{
		Context context;
		Intent intent;

		public ReceiveRunnable(Context context, Intent intent)
		{
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run()
		{

			if (intent != null)
			{
				String action = intent.getAction();
				if ("ErrorNotificationsBroadcastReceiver.ACTION_NO_LOCATION_USER_INITIATED".equals(action) || "ErrorNotificationsBroadcastReceiver.LOW_ACCURACY_USER_INITIATED".equals(action))
				{
					final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// The action string is the notification tag, so each action cancels only its
					// own error notification under the shared ID.
					notificationManager.cancel(action, NotificationsPoster.ERROR_NOTIFICATION_ID);

					// Closing the system dialogs collapses the notification shade so the settings
					// screen is not hidden behind it.
					final Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					context.sendBroadcast(i);

					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// NEW_TASK is needed because the activity is started from a receiver's context
					// rather than an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				else
				{
					logger.e("TLC_ErrorNotificationsBroadcastReceiver", "onReceive wrong action: " + action);
				}
			}
			else
			{
				logger.e("TLC_ErrorNotificationsBroadcastReceiver", "onReceive intent is null");
			}
		}
	}
}
