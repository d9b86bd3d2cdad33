/*
 * Takes text shared from other apps and offers to turn it into an action. onCreate first requires
 * an initialized SDK and a logged-in session, then resolves its collaborators from ClassFactory.
 * It reads the text either from plain-text extras or from the first clip-data item.
 * handleSharedText parses that text into typed content and picks a dialog by share type. Each
 * dialog button calls performAction with true or false and finishes the activity, and cancelling
 * the dialog also finishes it.
 */
package com.intel.wearable.tlc.main.sharedToMidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.tlc_logic.controllers.ask.AskActionController;
import com.intel.wearable.tlc.tlc_logic.share.content.LocationShareContent;
import com.intel.wearable.tlc.tlc_logic.share.content.SharedContent;
import com.intel.wearable.tlc.tlc_logic.share.content.SharedContentParser;
import com.intel.wearable.tlc.tlc_logic.share.content.TextShareContent;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;

public class ShareToMiduActivity extends FragmentActivity
{

	/**
	 * Resolved in onCreate; both dialog click handlers use it to carry out the chosen action with
	 * the SHARE_MIDU source.
	 */
	private AskActionController eventActionHandler;
	private ITSOLogger logger;
	/**
	 * Turns subject and text into typed SharedContent; its result selects which dialog appears.
	 */
	private SharedContentParser shareResolver;
	/**
	 * The application context used to look up the dialog strings; the dialog itself is built on
	 * the activity.
	 */
	private Context appContext;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Returns before any field is resolved and without calling finish, so none of the sharing
		// logic runs in this case.
		if(!TlcBgService.isSdkInitialized(this)){
			return;
		}

		// A logged-out session closes the activity before anything is parsed or shown.
		if (((TLCApplication) getApplication()).getTlcController().getSession().isLoggedOut() || !TlcBgService.isSdkInitialized(this))
		{
			finish();
			return;
		}

        ClassFactory classFactory = ClassFactory.getInstance();
		logger = classFactory.resolve(ITSOLogger.class);
		eventActionHandler = classFactory.resolve(AskActionController.class);
		shareResolver = classFactory.resolve(SharedContentParser.class);
		appContext = this.getApplicationContext();


		Intent intent = getIntent();
		if (intent == null)
			return;

		// Plain-text shares carry the subject and body as extras; either may be null and is passed
		// on unchanged.
		if (intent.getType() != null && intent.getType().equals("text/plain"))
		{
			// Extract Shared Information
			String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
			logger.d("TLC_ShareToMiduActivity", "Subject: " + subject + ", Text: " + sharedText + " ShareType: ");

			handleSharedText(subject, sharedText);
		}
		else if (intent.getType() == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0)
		{
			CharSequence content = intent.getClipData().getItemAt(0).getText();

			if (content != null)
				handleSharedText(null, content.toString());
			else
				finish();
		}
		else
		{
			finish();
		}

	}

	private void handleSharedText(String subject, String sharedText)
	{

		// When the parser returns no content or no type, the method returns and no dialog is
		// shown.
		SharedContent sharedContent = shareResolver.parse(subject, sharedText);

		if(sharedContent == null || sharedContent.getShareType() == null)
		{
			return;
		}

		logger.d("TLC_ShareToMiduActivity", "ShareType: " + sharedContent.getShareType());

		switch (sharedContent.getShareType())
		{
			case LOCATION:

				LocationShareContent locationShareContent = (LocationShareContent) sharedContent;
				showLocationDialog(locationShareContent);

				break;

			// LIST falls through to TEXT, so the parser must return TextShareContent for both
			// types or the cast below throws.
			case LIST:

			case TEXT:

				TextShareContent textShareContent = (TextShareContent)sharedContent;
				showTextDialog(textShareContent);

				break;

			default:
				break;

		}

	}

	/**
	 * The dialog shows the location name. "Go now" (neutral) passes true and "be there at"
	 * (negative) passes false to performAction, and both then finish.
	 */
	private void showLocationDialog(final LocationShareContent sharedContent)
	{

		AlertDialog alertDialog = new AlertDialog.Builder(ShareToMiduActivity.this).setTitle(appContext.getString(R.string.share_to_midu_be_title)).setMessage(sharedContent.getLocation().getName()).setNeutralButton(appContext.getString(R.string.share_to_midu_be_go_now), new DialogInterface.OnClickListener()
																																																																												{
					@Override
					public void onClick(DialogInterface dialogInterface, int id)
					{
						logger.d("TLC_ShareToMiduActivity", "Chose go now" + sharedContent.getShareType());
						eventActionHandler.performAction(sharedContent, ActionSourceType.SHARE_MIDU, true);
						finish();
					}
				}).setNegativeButton(appContext.getString(R.string.share_to_midu_be_there_at), new DialogInterface.OnClickListener()
																																																				{
					@Override
					public void onClick(DialogInterface dialogInterface, int id)
					{
						logger.d("TLC_ShareToMiduActivity", "Chose be there at" + sharedContent.getShareType());
						eventActionHandler.performAction(sharedContent, ActionSourceType.SHARE_MIDU, false);
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();
					}
				}).show();
		// A touch outside counts as a cancel, which reaches the cancel listener and finishes the
		// activity.
		alertDialog.setCanceledOnTouchOutside(true);

		// getButton returns the buttons only once the dialog exists, so the colors are set after
		// show().
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ColorUtils.getColor(this,R.color.color_new_theme_strong_background));
		alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ColorUtils.getColor(this,R.color.color_new_theme_strong_background));


	}

	/**
	 * Same structure as the location dialog: it shows the shared text, "add task" passes true,
	 * "reminder options" passes false, and cancelling finishes.
	 */
	private void showTextDialog(final TextShareContent sharedContent){
		AlertDialog alertDialog = new AlertDialog.Builder(ShareToMiduActivity.this).setTitle(appContext.getString(R.string.share_to_midu_do_title)).setMessage(sharedContent.getText()).setNeutralButton(appContext.getString(R.string.share_to_midu_do_add_task), new DialogInterface.OnClickListener()
																			{
																				@Override
																				public void onClick(DialogInterface dialogInterface, int id)
																				{
																					logger.d("TLC_ShareToMiduActivity", "Chose add task" + sharedContent.getShareType());
                                                                                    eventActionHandler.performAction(sharedContent, ActionSourceType.SHARE_MIDU, true);
																					finish();
																				}
																			}).setNegativeButton(appContext.getString(R.string.share_to_midu_do_reminder_options), new DialogInterface.OnClickListener()
																			{
																				@Override
																				public void onClick(DialogInterface dialogInterface, int id)
																				{
																					logger.d("TLC_ShareToMiduActivity", "Chose reminder options" + sharedContent.getShareType());
																					eventActionHandler.performAction(sharedContent, ActionSourceType.SHARE_MIDU, false);
																					finish();
																				}
																			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();
					}
				}).show();
		alertDialog.setCanceledOnTouchOutside(true);

		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ColorUtils.getColor(this,R.color.color_new_theme_strong_background));
		alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ColorUtils.getColor(this,R.color.color_new_theme_strong_background));
	}

}
