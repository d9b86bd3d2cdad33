/*
 * Hosts a Zendesk contact fragment that collects user feedback and reports the outcome to the
 * caller through the activity result. start builds the launching intent. onCreate colours the
 * window and toolbar, requires an action bar and a stored identity, and takes the configuration
 * from the intent extra or falls back to DefaultContactConfiguration. It then reuses or adds the
 * fragment under TAG and attaches submissionListener. The listener keeps isSubmitting, which
 * onBackPressed reads to block leaving while a submission runs, and it sets the result on
 * completion or error. Network changes are forwarded to the fragment, and onDestroy removes unused
 * attachments once the activity is finishing.
 */
package com.intel.wearable.tlc.zendesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.platform.android.sensors.utils.FeedBackHelper;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.feedback.WrappedZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskFragment;
import com.zendesk.sdk.network.SubmissionListener;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.ui.NetworkAwareActionbarActivity;
import com.zendesk.sdk.ui.ToolbarSherlock;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ErrorResponseAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyContactZendeskActivity extends NetworkAwareActionbarActivity {
    /**
     * The tag is the simple name of the SDK's ContactZendeskActivity, not of this class, and it is
     * the key used to find a restored fragment in onCreate.
     */
    private static final String TAG = ContactZendeskActivity.class.getSimpleName();

    private ZendeskContactFragment fragment;
    private Toast inProgressToast;
    /**
     * True from onSubmissionStarted until completion, cancel or error clears it; onBackPressed
     * reads it on the main thread.
     */
    private boolean isSubmitting;
    private final ITSOLogger logger = ClassFactory.getInstance().resolve(ITSOLogger.class);

    private final SubmissionListener submissionListener = new SubmissionListener() {
        @Override
        public void onSubmissionStarted() {
            isSubmitting = true;
        }

        @Override
        public void onSubmissionCompleted() {
            isSubmitting = false;

            Toast.makeText(
                    MyContactZendeskActivity.this,
                    getString(R.string.feedback_sent),
                    Toast.LENGTH_LONG)
            .show();

            // Success returns RESULT_OK with an empty intent and closes the screen at once.
            MyContactZendeskActivity.this.setResult(Activity.RESULT_OK, new Intent());
            finish();
        }

        @Override
        public void onSubmissionCancel() {
            isSubmitting = false;
        }

        @Override
        public void onSubmissionError(ErrorResponse error) {
            isSubmitting = false;

            Toast.makeText(
                    MyContactZendeskActivity.this,
                    getString(R.string.feedback_error),
                    Toast.LENGTH_LONG)
            .show();

            // Unlike success, an error does not finish the activity, so the user can retry; the
            // RESULT_CANCELED intent set here is what the caller gets if the screen is later
            // closed.
            MyContactZendeskActivity.this.setResult(Activity.RESULT_CANCELED, buildResultIntent(error));
            
            // Logs every field of the error, or the literal text "error is null" when no error
            // object was passed.
            logger.e("TLC_ContactZendeskActivity", "error with " + (error == null ? "error is null" : ("reason=" + error.getReason() + " ResponseBodyType=" + error.getResponseBodyType() + " ResponseBody=" + error.getResponseBody() + " status=" + error.getStatus())));
        }
    };

    /**
     * A null context is only logged. The configuration is stored as it is, so onCreate gets it
     * back with its attachment. One that is a WrappedZendeskFeedbackConfiguration is not put in
     * the extra, so onCreate uses the default configuration.
     */
    public static void start(Context context, @Nullable ContactConfiguration configuration) {

        if (context == null) {
            Logger.e("TLC_ContactZendeskActivity", "Context is null, cannot start the context.");
        } else {
            Intent contactZendeskIntent = new Intent(context, MyContactZendeskActivity.class);
            if (configuration != null && !(configuration instanceof WrappedZendeskFeedbackConfiguration)) {
                contactZendeskIntent.putExtra("extra_contact_configuration", configuration);
            }
            context.startActivity(contactZendeskIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ContactConfiguration configuration;
        //setup theme
        // Setting the color to Status Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent status flag is cleared, so both flags are set first.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ColorUtils.getColor(this, R.color.color_new_theme_sxi_background));
        }

        setContentView(R.layout.activity_contact_zendesk);

        ToolbarSherlock.installToolBar(this);

        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the activity ends with RESULT_CANCELED and an error-only intent,
        // and the return skips both the fragment setup and the toolbar restyling below.
        if (actionBar == null) {
            final String errorMessage = "This activity requires an AppCompat theme with an action bar, finishing activity...";
            logger.e("TLC_ContactZendeskActivity", errorMessage);
            setResult(Activity.RESULT_CANCELED, buildResultIntent(new ErrorResponseAdapter(errorMessage)));
            finish();
            return;
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Unlike the branch above, this one does not return, so the toolbar styling below still
        // runs while fragment stays null; the null check in onDestroy covers that case.
        if (ZendeskConfig.INSTANCE.storage().identityStorage().getIdentity() == null) {

            final String errorMessage = "No identity is present. Did you call ZendeskConfig.INSTANCE.setIdentity()?, finishing activity...";
            logger.e("TLC_ContactZendeskActivity", errorMessage);

            this.setResult(Activity.RESULT_CANCELED, buildResultIntent(new ErrorResponseAdapter(errorMessage)));
            finish();
        } else {
            Intent intent = getIntent();

            // The extra is used only if it is also a ZendeskFeedbackConfiguration, so a
            // ContactConfiguration passed through start that is not one falls back to the default.
            boolean containsConfiguration = intent.hasExtra("extra_contact_configuration")
                    && (intent.getSerializableExtra("extra_contact_configuration") instanceof ZendeskFeedbackConfiguration);

            if (containsConfiguration) {
                configuration = (ContactConfiguration) intent.getSerializableExtra("extra_contact_configuration");
            } else {
                logger.d("TLC_ContactZendeskActivity", "Contact configuration was not provided. Will use default configuration...");
                configuration = new DefaultContactConfiguration();
            }


            FragmentManager fragmentManager = getSupportFragmentManager();
            // After a configuration change the fragment manager restores the fragment under TAG,
            // so it is reused instead of a second copy being added on top.
            Fragment fragmentByTag = fragmentManager.findFragmentByTag(TAG);
            if (fragmentByTag == null || !(fragmentByTag instanceof ContactZendeskFragment)) {
                fragment = ZendeskContactFragment.newInstance(configuration);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.activity_contact_zendesk_root, fragment, TAG);
                transaction.commit();
            } else {
                fragment = (ZendeskContactFragment) fragmentByTag;
            }

            // Set on both new and restored fragments, so callbacks update this activity instance's
            // isSubmitting rather than one that has been destroyed.
            fragment.setSubmissionListener(submissionListener);
            actionBar.setTitle(getString(R.string.action_feedback));
        }

        //change toolbar style
        ViewGroup toolbar = (ViewGroup) findViewById(R.id.zd_toolbar);
        // The title view is taken as the first child of zd_toolbar, and its parent is cast to
        // Toolbar to recolour the whole bar.
        TextView title = (TextView) toolbar.getChildAt(0);
        title.setText(getString(R.string.action_feedback));
        title.setTextColor(ColorUtils.getColor(this, R.color.color_timeline_white));

        Toolbar parent = (Toolbar) title.getParent();
        parent.setBackgroundColor(ColorUtils.getColor(this, R.color.color_new_theme_strong_background));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing separates a real exit from a recreation, so attachments survive a rotation
        // while the restored fragment still uses them.
        if (fragment != null && isFinishing()) {
            logger.d("TLC_ContactZendeskActivity", "Deleting unused attachments");
            fragment.deleteUnusedAttachments();
        }
    }

    /**
     * A null error yields an empty intent; otherwise the network flag, reason and HTTP status go
     * under the three "extra_" keys.
     */
    private Intent buildResultIntent(ErrorResponse error) {
        Intent intent = new Intent();
        if (error == null) {
            return intent;
        }
        intent.putExtra("extra_is_nw_error", error.isNetworkError());
        intent.putExtra("extra_error_reason", error.getReason());
        intent.putExtra("extra_status_code", error.getStatus());

        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button goes through onBackPressed so the in-progress guard applies; other items
        // return false and are left to default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // While a submission is running, back shows a notice instead of closing, so the listener's
        // callbacks still find the activity alive.
        if (isSubmitting) {
            showFeedbackInProgress();
        } else {
            super.onBackPressed();
        }
    }

    public void showFeedbackInProgress() {
        // The toast is created once and reused; the isShown check stops repeated presses from
        // queuing more copies, and any exception from the check or show is ignored.
        if (inProgressToast == null) {
            inProgressToast = Toast.makeText(this, getString(R.string.feedback_in_progress), Toast.LENGTH_LONG);
        }

        try {
            if (!inProgressToast.getView().isShown()) {
                inProgressToast.show();
            }
        }catch(Exception x){
            //avoid crash
        }
    }

    @Override
    public void onNetworkAvailable() {
        super.onNetworkAvailable();
        // Also called through the base class, and it dereferences fragment, which is set only when
        // an identity was found in onCreate.
        fragment.handleNetworkAvailable();
    }

    @Override
    public void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        fragment.handleNetworkUnavailable();
    }

    /**
     * Used when the intent carries no usable configuration; it sends no tags and builds the
     * subject, body and attachment from device data through FeedBackHelper.
     */
    class DefaultContactConfiguration implements ContactConfiguration{

        FeedBackHelper feedbackHelper = new FeedBackHelper(MyContactZendeskActivity.this);

        @Override
        public List<String> getTags() {
            return new ArrayList<String>();
        }

        @Override
        public String getAdditionalInfo() {
            return feedbackHelper.createMessageBody();
        }

        @Override
        public String getRequestSubject() {
            return feedbackHelper.createMessageSubject(MyContactZendeskActivity.this.getString(R.string.feedback_title_prefix));
        }

        @Override
        public File getAttachment() {
            // Older feedback files are cleared before new ones are gathered and zipped; if zipping
            // throws IOException the failure is logged and null is returned, so the request goes
            // without an attachment.
            feedbackHelper.clearPreviousFeedbackFiles();


            ArrayList<File> filesForFeedback = feedbackHelper.getFilesForFeedback(5, 10, 10);

            File zipFile = null;
            try {
            zipFile = feedbackHelper.zipInternal(filesForFeedback);
            }catch (IOException e){
                logger.e("TLC_ContactZendeskActivity","getAttachment zip failed",e);
            }

            return zipFile;
        }
    }
}
