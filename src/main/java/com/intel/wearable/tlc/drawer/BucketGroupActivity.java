/*
 * Shows one group of bucket items in a full-window activity, keyed by a group key taken from the
 * launching intent. It hosts a BucketFragment and an optional "add" row. onCreate resolves its
 * collaborators from ClassFactory and reads the group's UI data. It then wires the add row either
 * as a text input submitted through ActionExecutor or as a tap-to-run button. onResume registers
 * the message handler, observer and data-provider listener, and onPause undoes each registration
 * and drops any queued fragment update. Data changes arrive through onBucketDataChanged and are
 * posted to the main thread, where they are handed to the fragment.
 */
package com.intel.wearable.tlc.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.messagehandler.IExternalMessageEngine;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.mainActivity.MainActivityListener;
import com.intel.wearable.tlc.timeline.TimelineTracer;
import com.intel.wearable.tlc.tlc_logic.app.AppAuditType;
import com.intel.wearable.tlc.tlc_logic.data.BucketData;
import com.intel.wearable.tlc.tlc_logic.data.BucketGroupUiData;
import com.intel.wearable.tlc.tlc_logic.model.AppStateController;
import com.intel.wearable.tlc.tlc_logic.model.FlowSource;
import com.intel.wearable.tlc.tlc_logic.model.actions.ActionExecutor;
import com.intel.wearable.tlc.tlc_logic.model.actions.BucketAction;
import com.intel.wearable.tlc.tlc_logic.model.actions.ExecutableBucketAction;
import com.intel.wearable.tlc.tlc_logic.model.actions.TextBucketAction;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupDataProvider;
import com.intel.wearable.tlc.tlc_logic.model.group.BucketGroupListener;
import com.intel.wearable.tlc.tlc_logic.model.items.BucketItem;
import com.intel.wearable.tlc.tlc_logic.model.messages.AppSessionRecorder;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupController;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketGroupObserver;
import com.intel.wearable.tlc.tlc_logic.model.messages.BucketMessageListener;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.CustomEditText;
import com.intel.wearable.tlc.utils.uiUtils.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements MainActivityListener only partly: most of its members are no-ops here, and only
 * updateFragment and the data callbacks reach the fragment.
 */
public class BucketGroupActivity extends MainActivityBase implements MainActivityListener, BucketGroupListener {
    private static final String LOG_TAG = "TLC_BucketGroupActivity";

    public static final String GROUP_KEY_INTENT_TYPE = "BucketGroupActivity.GROUP_KEY_INTENT_TYPE";
    /**
     * Guards canOpenFlow, which is written by the click listener and reset in onResume.
     */
    private final Object lock = new Object();

    private ITSOLogger logger;
    private AppStateController stateController;
    // Data provider
    private BucketGroupDataProvider dataProvider;
    private BucketFragment bucketFragment;

    /**
     * True once a flow has been started from the add row since the last resume; further taps are
     * ignored until onResume sets it back to false.
     */
    private boolean canOpenFlow = false;
    private TimelineTracer timeline;
    private Handler handler;
    /**
     * Holds the runnable most recently posted by onBucketDataChanged; it is cleared when the
     * runnable runs and removed from the handler in onPause.
     */
    private Runnable pendingUpdate;
    /**
     * Stays null when onCreate returns early, and onResume then skips every registration.
     */
    private String groupKey;

    private IExternalMessageEngine messageEngine;
    private AppSessionRecorder messageHandler;
    private BucketGroupController controller;
    private BucketGroupObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves every collaborator null, which is why onPause null-checks each
        // field before using it.
        if (!this.runOnCreateChecks()) {
            // checks failed
            return;
        }

        ClassFactory classFactory = ClassFactory.getInstance();
        logger = classFactory.resolve(ITSOLogger.class);
        final ActionExecutor executor = classFactory.resolve(ActionExecutor.class);
        setContentView(R.layout.activity_bucket_group);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Negative heights are clamped to zero so that they can never shrink the padding computed
        // below.
        int navigationBarHeight = UiUtils.getNavigationBarHeight(getContext());
        if (navigationBarHeight < 0) {
            navigationBarHeight = 0;
        }

        int statusBarHeight = UiUtils.getStatusBarHeight(getContext());
        if (statusBarHeight < 0) {
            statusBarHeight = 0;
        }

        // For example, with a 16 px activity padding, a 24 px status bar and a 48 px navigation
        // bar, the decor view gets 16 left and right, 40 top and 64 bottom; if both bars are zero,
        // the padding is left untouched.
        if (navigationBarHeight > 0 || statusBarHeight > 0) {
            int padding = getResources().getDimensionPixelSize(R.dimen.view_activity_padding);
            int leftPaddingPixels = padding;
            int topPaddingPixels = padding + statusBarHeight;
            int rightPaddingPixels = padding;
            int bottomPaddingPixels = padding + navigationBarHeight;
            Window winSized = getWindow();
            View v = winSized.getDecorView();
            v.setPadding(leftPaddingPixels, topPaddingPixels, rightPaddingPixels, bottomPaddingPixels);
        }

        // Back Button on top panel
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BucketGroupActivity.this.finish();
            }
        });

        // Touches outside the window do not close it; only the back button or finish does.
        this.setFinishOnTouchOutside(false);

        // A missing intent or key returns before the handler, collaborators and fragment exist,
        // leaving only the title bar and back button working.
        Intent intent = getIntent();
        if (intent != null) {
            groupKey = intent.getStringExtra(GROUP_KEY_INTENT_TYPE);
        } else {
            this.logger.e(LOG_TAG, "intent is null");
            return;
        }

        if (groupKey == null) {
            this.logger.e(LOG_TAG, "intent does not contain mGroupKey");
            return;
        }

        // Bound to the main looper so that fragment updates run on the UI thread, whichever thread
        // calls onBucketDataChanged.
        handler = new Handler(Looper.getMainLooper());

        stateController = classFactory.resolve(AppStateController.class);

        // get data provider
        dataProvider = classFactory.resolve(BucketGroupDataProvider.class);

        controller = classFactory.resolve(BucketGroupController.class);
        observer = classFactory.resolve(BucketGroupObserver.class);

        messageHandler = classFactory.resolve(AppSessionRecorder.class);
        messageEngine = classFactory.resolve(IExternalMessageEngine.class);

        timeline = new TimelineTracer("TLC_BucketGroupActivity");

        // If this returns null, the collaborators are already resolved, so onResume still
        // registers the listeners, but no fragment is created and bucketFragment stays null.
        BucketGroupUiData groupUiData = dataProvider.getBucketGroupUiData(groupKey);
        if (groupUiData == null) {
            this.logger.e(LOG_TAG, "getBucketGroupUiData(mGroupKey) is null ");
            return;
        }

        String title = groupUiData.getTitle();
        final BucketAction action = groupUiData.getAction();
        TextView titleView = (TextView) findViewById(R.id.bucket_group_title);
        titleView.setText(title);

        View addActionLayout = findViewById(R.id.bucket_add_action_layout);
        // The add row is shown only when the group defines an action.
        addActionLayout.setVisibility(action == null ? View.GONE : View.VISIBLE);
        if (action != null) {
            if (action instanceof TextBucketAction) {

                final ImageView addButton = (ImageView) findViewById(R.id.bucket_add_action_button);
                final CustomEditText addText = (CustomEditText) findViewById(R.id.bucket_add_action_text);
                addText.setHint(action.getHint());

                // Swaps the add icon: empty or null text shows view_add, and any other text shows
                // view_add_done.
                addText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null || s.toString().isEmpty()) {
                            addButton.setImageResource(R.drawable.view_add);
                        } else {
                            addButton.setImageResource(R.drawable.view_add_done);
                        }
                    }
                });

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitNewAction(addText, (TextBucketAction) action, executor);
                    }
                });

                addText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returns the result of submitNewAction so that an empty field reports the
                        // Done key as unhandled.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            return submitNewAction(addText, (TextBucketAction) action, executor);
                        }
                        return false;
                    }
                });
            } else if (action instanceof ExecutableBucketAction) {
                final ImageView addButton = (ImageView) findViewById(R.id.bucket_add_action_button);
                final CustomEditText addText = (CustomEditText) findViewById(R.id.bucket_add_action_text);
                addText.setHint(action.getHint());
                // For an executable action, the text field cannot be edited and serves as a
                // labelled button, sharing one click listener with the icon.
                addText.setFocusable(false);
                addText.setFocusableInTouchMode(false);
                addText.setBackground(null);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check and set happen together under the lock, so only the first tap
                        // after a resume starts a flow; execute itself runs outside the lock.
                        boolean openNew = false;
                        synchronized (lock) {
                            if (!canOpenFlow) {
                                openNew = true;
                            }
                            if (openNew)
                                canOpenFlow = true;
                        }
                        logger.d(LOG_TAG, "canOpenFlow = " + openNew);
                        if (openNew) {
                            executor.execute(action, ActionSourceType.BUCKET_GROUP, true);
                        }
                    }
                };
                addButton.setOnClickListener(listener);
                addText.setOnClickListener(listener);
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        bucketFragment = BucketFragment.newInstance(groupKey);
        // Replacing with a tag keeps a single BucketFragment in the container.
        transaction.replace(R.id.bucket_group_fragment_container, bucketFragment, BUCKET_FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * Copies non-empty text into the action, executes it with BUCKET_GROUP as the source and
     * clears the field; empty input is marked and reports false. TextUtils.isEmpty checks only
     * null or zero length, so "  " is submitted as two spaces.
     */
    private boolean submitNewAction(EditText editText, TextBucketAction action, ActionExecutor executor) {
        boolean handled = true;
        Editable text = editText.getText();
        if (!TextUtils.isEmpty(text)) {
            action.setText(text.toString());
            executor.execute(action, ActionSourceType.BUCKET_GROUP, true);
            // Clearing the field also fires the TextWatcher, which resets the icon to view_add.
            editText.setText(null);
        } else {
            UiUtils.markEmptyInput(editText);
            handled = false;
        }
        return handled;
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!this.runOnResumeChecks()) {
            // checks failed
            return;
        }

        logger.d(LOG_TAG, "onResume: Hello and welcome back");

        // Registration happens only when onCreate got a group key; onPause removes the same
        // listeners.
        if (groupKey != null) {

            stateController.setFlowSource(FlowSource.APP, true);

            messageEngine.register(messageHandler);

            controller.setObserver(observer);

            messageHandler.addListener((BucketMessageListener) controller);

            dataProvider.addListener(this);

            if (timeline != null) {
                timeline.start("BucketGroupActivity - onResume");
            }
        }

        // Re-arms the executable add row so that a flow can be started again after returning to
        // this screen.
        synchronized (lock) {
            canOpenFlow = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (logger != null) {
            logger.d(LOG_TAG, "onPause: Good by for now . . .");
        }

        if (messageEngine != null) {
            messageEngine.unRegister(messageHandler);
        }

        if (messageHandler != null) {
            messageHandler.removeListener((BucketMessageListener) controller);
        }

        if (controller != null) {
            controller.setObserver(null);
        }

        if (dataProvider != null) {
            dataProvider.removeListener(this);
        }

        if (stateController != null) {
            stateController.setFlowSource(FlowSource.APP, true);
        }

        // Removes an update that has been posted but has not yet run, so the fragment is not
        // updated while the activity is paused.
        if (pendingUpdate != null && handler != null) {
            handler.removeCallbacks(pendingUpdate);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeline != null) {
            timeline.stop();
        }
    }

    public Context getContext() {
        return this;
    }

    private static final String BUCKET_FRAGMENT_TAG = "BUCKET_FRAGMENT_TAG";

    /**
     * Not used by this screen; it always returns null.
     */
    @Override
    public Calendar getCalendar() {
        return null;
    }

    @Override
    public void clearBucketList() {
        //noop
    }

    @Override
    public void setBucketItems(ArrayList<BucketItem> bucketItemArrayList) {
        //noop
    }

    /**
     * Stops the timeline trace started in onResume, then posts a fragment update to the main
     * thread; nothing is posted when the fragment was never created.
     */
    @Override
    public void onBucketDataChanged(final BucketData data) {

        if (timeline != null) {
            timeline.stop();
        }

        if (bucketFragment != null) {
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null data is skipped inside the runnable, and any exception from the
                        // fragment is logged instead of propagated.
                        if (data != null) {
                            bucketFragment.updateData(data);
                        }
                    } catch (Exception ex) {
                        logger.e(LOG_TAG, "Error while execute handler onBucketDataChanged ", ex);
                    } finally {
                        // Runs even on failure, so the field never keeps a runnable that has
                        // already run.
                        pendingUpdate = null;
                    }
                }
            };

            handler.post(pendingUpdate);
        }
    }

    @Override
    public void onFlowFinished() {

    }

    @Override
    public void showStatus(String status, AppAuditType auditType) {
    }

    @Override
    public void updateFragment(Updatable updatable, int delta, boolean aggregatedAppRelatedToWaitingCard, boolean isBucketsEmpty) {
        if (bucketFragment != null) {
            bucketFragment.update(delta, aggregatedAppRelatedToWaitingCard, isBucketsEmpty);
        }
    }

    @Override
    public void showAddAction(boolean isDrawerView, boolean show, View.OnClickListener listener) {
    }

}
