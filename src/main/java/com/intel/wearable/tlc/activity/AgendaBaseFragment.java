/*
 * Shared base for the agenda screens on the watch: it binds to the hosting activity as a listener,
 * tracks the phone connection state, and runs a clock-hand loading animation that gives way to a
 * retry view. onAttach seeds the state from the sign-in flag and registers a data receiver and a
 * phone status receiver, and onDetach unregisters them. A subclass binds its views, then calls
 * requestData, which shows the loading view and arms a five-second timeout. The subclass calls
 * onLoadingStateChanged(false) once its data is shown, while a non-OK status from either receiver,
 * or the timeout with no data, calls onLoadingStateChanged(true) to show the status message and
 * retry icon. The connectionState and dataReceived fields are the state these paths share.
 */
package com.intel.wearable.tlc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.intel.wearable.platform.timeiq.wear.WearTaskType;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.CommonUtils;
import com.intel.wearable.tlc.common.StatusCode;
import com.intel.wearable.tlc.utils.WearConnectionUtils;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.TaskAction;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearTask;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Base class for the agenda fragments.<br>
 * It contains the functionality they share:
 * <ol>
 * <li>Connection with the {@link FragmentInteractionListener}</li>
 * <li>Connection with the smartphone</li>
 * <li>Changing the loading progress status</li>
 * <li>Starting and stopping the loading animation</li>
 * </ol>
 */
abstract public class AgendaBaseFragment extends Fragment {
    /**
     * Time requestData waits for dataReceived before switching to the retry view; 5 seconds is
     * 5000 ms.
     */
    private static final long REQUEST_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);
    /**
     * These view fields are not assigned in this class; the subclass must set them in onCreateView
     * before requestData, setupFontsAndScrolling or onLoadingStateChanged use them.
     */
    ScrollView scrollView;
    ImageView hourHandImage;
    ImageView minuteHandImage;
    ImageView retryImage;
    FragmentInteractionListener listener;
    TextView loadingText;
    /**
     * Both typefaces stay null until setupFontsAndScrolling loads them from the app's assets.
     */
    Typeface lightTypeface;
    Typeface boldTypeface;
    View loadingOrRetryView;
    /**
     * Set to disconnected (or no phone capability) on attach, until a status or data is received.
     */
    StatusCode connectionState;
    /**
     * Taken from the application in onAttach and handed back through releaseConnectionUtils in
     * onDetach.
     */
    public  WearConnectionUtils wearApp;
    /**
     * Turns a StatusCode into display messages and phone connection data into a StatusCode; built
     * in onAttach with the host activity.
     */
    private CommonUtils stateMapper;
    /**
     * Set by onLoadingStateChanged(false); the timeout in requestData reads it, and retryRequest
     * clears it before asking again.
     */
    private boolean dataReceived = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every callback below goes through listener, so a host activity that does not implement
        // the interface is rejected at attach time.
        if (!(activity instanceof FragmentInteractionListener)) {
            throw new RuntimeException(activity.toString() + " must implement FragmentInteractionListener");
        }
        listener = (FragmentInteractionListener) activity;
        stateMapper = new CommonUtils(getActivity());
        wearApp = TLCWearApplication.getConnectionUtils();
        // Until a real status arrives the state is pessimistic: signed in yields
        // PHONE_DISCONNECTED, otherwise NO_PHONE_CAPABILITY, and either way the activity is told
        // at once.
        if(wearApp.isSignedIn()){
            onConnectionStateChanged(StatusCode.PHONE_DISCONNECTED);
        }else{
            onConnectionStateChanged(StatusCode.NO_PHONE_CAPABILITY);
        }
        // Subclasses that override registerReceivers must call super so both base receivers are
        // added.
        registerReceivers();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("TlcAgendaBaseFragment", "onResume: ");
        // Each resume asks for a fresh phone status, which comes back through phoneStatusReceiver.
        wearApp.requestPhoneConnectionStatus("TlcAgendaBaseFragment-onAttach");
    }
    @Override
    public void onDetach() {
        // unregisterReceivers must match registerReceivers one for one, because
        // Context.unregisterReceiver throws for a receiver that is not registered.
        unregisterReceivers();
        TLCWearApplication.releaseConnectionUtils();
        super.onDetach();
    }

    void registerReceivers() {
        IntentFilter dataFilter = new IntentFilter("com.intel.wearable.tlc.DATA_UPDATE");
        getContext().registerReceiver(dataReceiver, dataFilter);
        IntentFilter phoneStatusFiler = new IntentFilter("com.intel.wearable.tlc.phone_connection_status_intent_filter");
        getContext().registerReceiver(phoneStatusReceiver, phoneStatusFiler);
    }

    void unregisterReceivers() {
        getContext().unregisterReceiver(dataReceiver);
        getContext().unregisterReceiver(phoneStatusReceiver);
    }

    void setupFontsAndScrolling() {
        lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Light.ttf");
        boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        // The scroll change listener exists only from API 23, so on older versions scroll
        // direction is never reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new ScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Any downward move reports true and any upward or zero move reports false;
                    // this goes to the activity's callback, not to this class's method of the same
                    // name.
                    if (scrollY > oldScrollY) {
                        // scroll down
                        listener.onLoadingStateChanged(true);
                    } else {
                        // scroll up
                        listener.onLoadingStateChanged(false);
                    }

                }
            });
        }
    }

    /**
     * Adds getY up the parent chain until the parent is the root view, taking 40 px off once at
     * the top. Example: a row at y=120 inside a section at y=300 whose parent is the root gives
     * 120 + (300 - 40) = 380.
     */
    int getAbsoluteTop(View instance) {
        if (instance.getParent() == instance.getRootView()) {
            return ((int) instance.getY()) - 40;// keep a small margin above the item
        } else {
            float top = instance.getY();
            return  (int) (top + getAbsoluteTop((View) instance.getParent()));
        }
    }

    /**
     * Adds one icon per action the task allows: CALL for call tasks, DONE for do tasks and
     * NOT_GOING_DELETE for every task, so a call task gets two icons and a meeting task one. The
     * item layout must hold an action_items_container.
     */
    void addActionItems(LayoutInflater inflater, final WearTask task, LinearLayout itemLayout) {
        LinearLayout actionItemsContainer = (LinearLayout) itemLayout.findViewById(R.id.action_items_container);
        ArrayList<TaskAction> actions = new ArrayList<>();
        if (task.getType() == WearTaskType.CALL_TASK) {
            actions.add(TaskAction.CALL);
        }
        if (task.getType() == WearTaskType.DO_TASK) {
            actions.add(TaskAction.DONE);
        }
        actions.add(TaskAction.NOT_GOING_DELETE);
        for (final TaskAction action : actions) {
            LinearLayout actionLayout = (LinearLayout) inflater.inflate(R.layout.tlc_container_fragment_action_item, null, false);
            ImageView actionImage = (ImageView) actionLayout.findViewById(R.id.actionImage);
            actionImage.setImageResource(getActionIconResource(action));
            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // task and action are captured per loop pass, so each icon reports its own
                    // task and action to the activity.
                    listener.onTaskActionSelected(task.getId(), task.getType(), action);
                }
            });
            actionItemsContainer.addView(actionLayout);
        }
    }

    /**
     * Spins the minute and hour hands; restarts itself when a cycle ends.
     */
    private void startLoadingAnimation() {
        // The retry icon is hidden so the clock hands take its place while loading.
        retryImage.setVisibility(View.GONE);
        minuteHandImage.setVisibility(View.VISIBLE);
        hourHandImage.setVisibility(View.VISIBLE);
        // Each one-second cycle turns the minute hand 360 degrees and the hour hand 30 degrees, so
        // twelve cycles bring the hour hand round once; the end action calls this method again to
        // start the next cycle.
        minuteHandImage.animate().setInterpolator(new LinearInterpolator()).setDuration(1000).rotationBy(360f).withStartAction(new Runnable() {
            @Override
            public void run() {
                hourHandImage.clearAnimation();
                hourHandImage.animate().setInterpolator(new LinearInterpolator()).setDuration(1000).rotationBy(30f);
            }
        }).withEndAction(new Runnable() {
            @Override
            public void run() {
                startLoadingAnimation();
            }
        });
    }

    /**
     * Resets the clock hands and hides them.
     */
    private void stopLoadingAnimation() {
        // Zero-duration animations snap both hands back to upright before they are hidden.
        minuteHandImage.animate().setDuration(0).rotation(0f);
        hourHandImage.animate().setDuration(0).rotation(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                hourHandImage.clearAnimation();
                minuteHandImage.clearAnimation();
            }
        });
        minuteHandImage.setVisibility(View.GONE);
        hourHandImage.setVisibility(View.GONE);
    }
    /**
     * Stops the loading animation.
     *
     * @param enable True shows the status message and the retry view; false marks the data as received
     *               and hides the loading view.
     */
    void onLoadingStateChanged(boolean enable) {
        // Both branches stop the clock first.
        stopLoadingAnimation();
        if (enable) {
            String msg;
            // The first message for the current connectionState is the one shown.
            String[] statusMessages = stateMapper.getStatusMessages(connectionState);
            msg = statusMessages[0];
            loadingText.setText(msg);
            retryImage.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            // Clickable again so the subclass's click handler on this view can start a new
            // request.
            loadingOrRetryView.setClickable(true);
        } else {
            // This branch means data is on screen, so the state is forced to STATUS_OK and the
            // activity hears of it.
            onConnectionStateChanged(StatusCode.STATUS_OK);
            // Once this is set, the pending timeout in requestData does nothing.
            dataReceived = true;
            loadingOrRetryView.setVisibility(View.GONE);
        }
    }
    /**
     * Every call, even with the same value as before, is forwarded to the activity; values other
     * than STATUS_OK are also logged as warnings.
     */
    private void onConnectionStateChanged(StatusCode state) {
        if (state != StatusCode.STATUS_OK) {
            Log.w("TlcAgendaBaseFragment", "setConnectionState: to " + state);
        }
        connectionState = state;
        listener.onConnectionStateChanged(connectionState);
    }
    /**
     * Requests data and shows the loading animation until data arrives or the request times out.
     */
    void requestData() {
        // listener is null before onAttach; then nothing is requested and only an error is logged.
        if (listener != null) {
            wearApp.attach(null, null);
            listener.onViewModeChanged(getViewMode());
            // Content hides behind the loading view, which stays unclickable while the clock
            // spins.
            scrollView.setVisibility(View.GONE);
            startLoadingAnimation();
            loadingText.setVisibility(View.GONE);
            loadingOrRetryView.setClickable(false);
            loadingOrRetryView.setVisibility(View.VISIBLE);
            // show the retry view if no data arrived in time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the 5 seconds have passed, so data shown in the
                    // meantime has already set it and the retry view stays hidden.
                    if (!dataReceived) {
                        onLoadingStateChanged(true);
                    }
                }
            }, REQUEST_TIMEOUT_MS);
        } else {
            Log.e("TlcAgendaBaseFragment", "requestDataStartAnimation: mListener is NULL");
        }
    }

    /**
     * For BE and MEETING tasks smallIcon swaps in the conflict icon; any type without a case falls
     * back to the meeting icon.
     */
    int getTypeIconResource(WearTaskType type, boolean smallIcon) {
        switch (type) {
            case CALL_TASK:
                return R.drawable.ic_call;
            case BE_TASK:
                return smallIcon ? R.drawable.ic_conflict : R.drawable.ic_be;
            case DO_TASK:
                return R.drawable.ic_do;
            case MEETING_TASK:
                return smallIcon ? R.drawable.ic_conflict : R.drawable.ic_meeting;
            default:
                return R.drawable.ic_meeting;
        }
    }

    private int getActionIconResource(TaskAction action) {
        // 0 means no case matched; it is replaced below by the done icon with an error log, so
        // callers always get a real drawable id.
        int retVal = 0;
        switch (action) {
            case CALL:
                retVal = R.drawable.ic_call;
                break;
            case DISMISS:
                retVal = R.drawable.ic_dismiss;
                break;
            case DONE:
                retVal = R.drawable.ic_done;
                break;
            case NOT_GOING_DELETE:
                retVal = R.drawable.ic_delete;
                break;
        }
        if (retVal == 0) {
            Log.e("TlcAgendaBaseFragment", "getActionIconResource: unsupported icon for " + action.name());
            retVal = R.drawable.ic_done;
        }
        return retVal;
    }
    /**
     * Requests data again after a short delay.
     */
    public void retryRequest() {
        // After 500 ms it clears dataReceived so the new request's timeout can show the retry view
        // again, then starts the request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataReceived = false;
                requestData();
            }
        }, 500);
    }

    @NonNull
    public LinearLayout createTitleView(LayoutInflater inflater, String title) {
        LinearLayout titleView;
        titleView = (LinearLayout) inflater.inflate(R.layout.tlc_fragment_title, null, false);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.fragment_title);
        titleTextView.setText(title);
        return titleView;
    }

    /**
     * requestData reports this to the activity so it knows which agenda is showing.
     */
    abstract ViewMode getViewMode();

    enum ViewMode {
        TIME_LINE,
        BUCKET
    }

    /**
     * The JSON under WEAR_DATA_KEY is parsed as WearData only to read its connection status; a
     * non-OK result turns the loading view into the retry view, while an OK result leaves loading
     * running.
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String mData = intent.getExtras().getString("WEAR_DATA_KEY");
                if (TextUtils.isEmpty(mData)) {
                    Log.d("TlcAgendaBaseFragment", "mDataReceiver onReceive() called with: mData = [null]");
                } else {
                    ConnectionStatus connectionStatus = new Gson().fromJson(mData, WearData.class).getConnectionStatus();
                    StatusCode state = stateMapper.getPhoneStatus(connectionStatus, 0, true);
                    onConnectionStateChanged(state);
                    if (connectionState != StatusCode.STATUS_OK) {
                        onLoadingStateChanged(true);
                    }
                }
            }
        }
    };

    /**
     * The extra holds a StatusCode constant name; empty or missing text is logged and otherwise
     * ignored.
     */
    private final BroadcastReceiver phoneStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String mData = intent.getExtras().getString("phone_connection_status_data_key");
                if (!TextUtils.isEmpty(mData)) {
                    StatusCode state;
                    try {
                        // valueOf throws for a name that is not a constant, so unknown text falls
                        // back to PHONE_DISCONNECTED.
                        state = StatusCode.valueOf(StatusCode.class, mData);
                    } catch (Exception e) {
                        state = StatusCode.PHONE_DISCONNECTED;
                        Log.e("TlcAgendaBaseFragment", "onReceive: ERROR parsing ConnectionState", e);
                    }
                    onConnectionStateChanged(state);
                    if (connectionState != StatusCode.STATUS_OK) {
                        onLoadingStateChanged(true);
                    }
                } else {
                    Log.e("TlcAgendaBaseFragment", "Phone Connection Status is null");
                }
            }
        }
    };

    /**
     * Callbacks from the agenda fragments to the hosting activity.
     */
    interface FragmentInteractionListener {

        /**
         * Receives every state set by the base class, including the initial one from onAttach.
         */
        void onConnectionStateChanged(StatusCode state);

        void onViewModeChanged(AgendaBaseFragment.ViewMode viewMode);

        /**
         * Receives audit events such as the bucket-open event.
         */
        void onAuditEvent(DataMap event);

        /**
         * Called with true on a downward scroll and false otherwise.
         */
        void onLoadingStateChanged(boolean loadingState);

        /**
         * Called when one of a task's action icons is tapped.
         */
        void onTaskActionSelected(String selectedTaskId, WearTaskType type, TaskAction action);
    }
}
