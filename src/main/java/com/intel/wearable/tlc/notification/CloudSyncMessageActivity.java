/*
 * Shows a cloud message from the launching intent in a dialog with a single "no" button. When it
 * opens, it removes the stored notification named by the intent. Any dismissal of the dialog
 * finishes the activity.
 */
package com.intel.wearable.tlc.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.tlc_logic.store.NotificationStore;

public class CloudSyncMessageActivity extends FragmentActivity
{
	private final String title = "Midu Cloud Message";
	private NotificationStore cloudSyncManager;

    private ITSOLogger logger;

	public CloudSyncMessageActivity(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        final ClassFactory classFactory = ClassFactory.getInstance();
        logger = classFactory.resolve(ITSOLogger.class);
		// Used once, to drop the notification that launched this screen.
		cloudSyncManager = classFactory.resolve(NotificationStore.class);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		// The intent must carry extras; a null bundle throws on the next line.
		Bundle extras = getIntent().getExtras();

		final String messageBody = extras.getString("INPUT_CLOUD_SYNC_MESSAGE");
		// If no ID is present, null is passed to removeNotification.
		String notificationId = extras.getString("INPUT_STRING_NOTIFICATION_ID", null);
		cloudSyncManager.removeNotification(notificationId);

		builder.setMessage(messageBody);

        // The "no" button only dismisses the dialog; this listener is what closes the activity,
        // for that button and for any other dismissal.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
		builder.create().show();
	}
}
