/*
 * Runs the watch-side flow for adding a reminder: it checks the phone connection behind a spinning
 * clock animation, then either shows a status message with a tap-to-retry area or asks for the
 * reminder text by speech or keyboard. Entered text starts a delayed confirmation countdown.
 * Tapping the countdown asks for input again, and letting it run out shows a list of trigger
 * options. Picking a trigger sends an ADD message to the phone and finishes with a success
 * confirmation. Three broadcast receivers feed in trigger options and connection state. That state
 * lives in the shared field connectionState, which updateConnectionView reads. The receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.intel.wearable.tlc.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOption;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeOptionCollection;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.SnoozeType;
import com.intel.wearable.platform.timeiq.api.reminders.snooze.TimeDelaySnoozeOption;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCWearApplication;
import com.intel.wearable.tlc.common.CommonUtils;
import com.intel.wearable.tlc.common.StatusCode;
import com.intel.wearable.tlc.utils.WearConnectionUtils;
import com.intel.wearable.tlc.weardata.ConnectionStatus;
import com.intel.wearable.tlc.weardata.WearData;
import com.intel.wearable.tlc.weardata.WearMessage;
import com.intel.wearable.tlc.weardata.WearMessageType;
import com.intel.wearable.tlc.weardata.audit.WearAuditAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the confirmation countdown, for taps on the trigger list and for
 * trigger list scrolling; onCreate wires all three.
 */
public class TlcAddActivity extends Activity implements
        DelayedConfirmationView.DelayedConfirmationListener,
        WearableListView.ClickListener,
        WearableListView.OnScrollListener
{

    /**
     * The three request codes tell onActivityResult which child screen returned, so they must stay
     * distinct.
     */
    private static final int SELECT_INPUT_TYPE_CODE = 11;
    private static final int SPEECH_INPUT_REQUEST_CODE = 22;
    private static final int KEYBOARD_INPUT_REQUEST_CODE = 33;
    private static final String TAG = "WEAR_TlcAddActivity";
    /**
     * Length of the delayed confirmation countdown, in milliseconds, that starts after text is
     * entered.
     */
    private static final int WAIT_FOR_INPUT_MS = 3000;
    /**
     * Intent extra key read by auditAddSource. The agenda value below produces the
     * AGENDA_ADD_INTENT audit, and any other non-null value produces WATCH_FACE_ADD_INTENT.
     */
    private static final String ADD_SOURCE = "WEAR_AUDIT_ADD_SOURCE";
    private static final String AGENDA_ADD_AUDIT_SOURCE = "WEAR_AUDIT_ADD_AGENDA";
    /**
     * Used as the delay before retryConnection checks the connection state, not as a confirmation
     * duration.
     */
    private static final int CONFIRMATION_TIMEOUT_MS = 1500;

    private TextView inputText;
    private WearableListView triggerPicker;
    private DelayedConfirmationView confirmView;
    private View addTextView;
    private ImageView retryImage;
    private ImageView minutesImage;
    private ImageView hourImage;
    private View loadingOrRetryView;

    private TextView header;
    /**
     * Backing list for the trigger picker; setSnoozeOptions replaces it, and bindRow reads icons
     * and labels from it by position.
     */
    private List<SnoozeOption> snoozeOptions;
    /**
     * Null until auditAddSource reads it from the intent; sendAddMessage passes it along as is,
     * including null.
     */
    private String addSource;

    private WearConnectionUtils connectionUtils;
    private CommonUtils statusHelper;
    /**
     * Null until onCreate or a receiver sets it; updateConnectionView treats anything but
     * STATUS_OK, null included, as a problem.
     */
    private StatusCode connectionState;
    private View addActivityFrame;
    private TextView loadingOrRetryText;

    private Gson gson;
    /** Runs the delayed connection check, and drops it when the screen is destroyed. */
    private final Handler handler = new Handler();
    /**
     * Receives the phone's trigger options as JSON and rebuilds the picker from them. Malformed
     * JSON propagates JsonSyntaxException out of fromJson.
     */
    private final BroadcastReceiver triggerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String options = intent.getExtras().getString("WEAR_TRIGGER_OPTIONS_KEY");
                if (!TextUtils.isEmpty(options)) {
                    // Passing false makes fromJson create an instance first, so if the collection
                    // type is IMappable it is filled through initObjectFromMap instead of plain
                    // Gson binding.
                    SnoozeOptionCollection snoozeOptionCollection = fromJson(options, SnoozeOptionCollection.class, false);
                    setSnoozeOptions(snoozeOptionCollection.getSnoozeOptions());
                } else {
                    Log.d(TAG, "mTriggerReceiver onReceive() data is null");
                }
            }
        }
    };

    /**
     * Maps the phone's status string onto a StatusCode. A name that is not a constant throws
     * inside valueOf; the catch keeps the previous state. Only a non-OK state refreshes the view
     * at once. An OK state is only stored, and the next updateConnectionView call (for example the
     * delayed check in retryConnection) acts on it.
     */
    private final BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String status = intent.getExtras().getString("phone_connection_status_data_key");
                if (!TextUtils.isEmpty(status)) {

                    try {
                        connectionState = StatusCode.valueOf(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "onReceive: Phone ConnectionState:" + connectionState);
                    if (connectionState != StatusCode.STATUS_OK) {
                        updateConnectionView();
                    }

                } else {
                    Log.e(TAG, "Phone Connection Status is null");
                }
            }
        }
    };

    /**
     * Reads a WearData JSON update; any connection status other than CONNECTED is turned into a
     * StatusCode by the helper and shown at once, while a connected update changes nothing here.
     */
    private final BroadcastReceiver dataErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {

                String dataJson = intent.getExtras().getString("WEAR_DATA_KEY");
                if (TextUtils.isEmpty(dataJson)) {
                    Log.d(TAG, "mDataOnErrorReceiver onReceive() called with: mData = [null]");
                } else {
                    WearData wearData = new Gson().fromJson(dataJson, WearData.class);
                    Log.d(TAG, "mDataOnErrorReceiver onReceive() called with: mData = [" + wearData + "]");

                    ConnectionStatus connectionStatus = wearData.getConnectionStatus();
                    if (connectionStatus != ConnectionStatus.CONNECTED) {
                        connectionState = statusHelper.getPhoneStatus(connectionStatus, 0, true);
                        updateConnectionView();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tlc_add);

        addActivityFrame = findViewById(R.id.addActivityFrame);

        hourImage = (ImageView) findViewById(R.id.calculating_hour_image_view);

        minutesImage = (ImageView) findViewById(R.id.calculating_minutes_image_view);

        retryImage = (ImageView) findViewById(R.id.calculating_retry);

        loadingOrRetryText = (TextView) findViewById(R.id.loadingOrRetryTextView);

        loadingOrRetryView = findViewById(R.id.loadingOrRetryView);
        // Tapping the loading or status area restarts the connection check and its animation.
        loadingOrRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnection();
            }
        });

        // Paired with unregisterReceivers in onDestroy. Registration happens before the trigger
        // options and phone status are requested further down.
        registerReceivers();

        addTextView = findViewById(R.id.addTextView);

        confirmView = (DelayedConfirmationView) findViewById(R.id.delayed_confirm);

        inputText = (TextView) findViewById(R.id.inputText);
        /** register listener for the confirmation timer */
        confirmView.setListener(this);

        gson = new Gson();

        connectionUtils = TLCWearApplication.getConnectionUtils();
        connectionUtils.requestTriggerOptions();
        connectionUtils.attach(this, this);

        statusHelper = new CommonUtils(this);

        header = (TextView) findViewById(R.id.header);
        triggerPicker = (WearableListView) findViewById(R.id.trigger_picker);
        triggerPicker.setHasFixedSize(true);
        triggerPicker.setClickListener(this);
        triggerPicker.addOnScrollListener(this);
        // Fills the picker with the two default options until the phone's options arrive through
        // triggerReceiver.
        setSnoozeOptions(null);

        // When the watch reports no connection, the state is decided locally: signed in gives
        // PHONE_DISCONNECTED, otherwise NO_PHONE_CAPABILITY. When connected, the state stays null
        // until a status broadcast arrives.
        if (connectionUtils.isConnected()) {
            connectionUtils.requestPhoneConnectionStatus(TAG + "-onCreate");
        } else {
            Log.e(TAG, "onAttach: mConnectionUtils.isConnected return false");
            if (connectionUtils.isSignedIn()) {
                connectionState = StatusCode.PHONE_DISCONNECTED;
            } else {
                connectionState = StatusCode.NO_PHONE_CAPABILITY;
            }
        }

        // Starts the loading animation and schedules the state check; the screen decides what to
        // show after the delay.
        retryConnection();
    }

    /**
     * Shows the status message only when the state is not OK and the Play Store flag is false.
     * With the flag true, even a disconnected or null state goes on to input. Each pass through
     * the else branch launches input again and sends another audit action, so a receiver calling
     * this more than once repeats both.
     */
    private void updateConnectionView() {
        stopLoadingAnimation();
        if (connectionState != StatusCode.STATUS_OK && !TLCWearApplication.playStoreAvailable) {
            String[] statusMessages = statusHelper.getStatusMessages(connectionState);
            // Only the first of the status messages is shown.
            loadingOrRetryText.setText(statusMessages[0]);
            addActivityFrame.setVisibility(View.GONE);
            loadingOrRetryView.setVisibility(View.VISIBLE);
            loadingOrRetryText.setVisibility(View.VISIBLE);
            retryImage.setVisibility(View.VISIBLE);
        } else {
            addActivityFrame.setVisibility(View.VISIBLE);
            loadingOrRetryView.setVisibility(View.GONE);
            startVoiceInput();
            auditAddSource();
        }
    }

    /**
     * Sends nothing when the intent has no extras or no source key; otherwise it sends one audit
     * action per call.
     */
    private void auditAddSource() {
        if (getIntent().getExtras() != null) {
            addSource = getIntent().getExtras().getString(ADD_SOURCE);
            if (addSource != null) {
                if (addSource.equals(AGENDA_ADD_AUDIT_SOURCE)) {
                    sendAuditAction(WearAuditAction.AGENDA_ADD_INTENT);
                } else {
                    sendAuditAction(WearAuditAction.WATCH_FACE_ADD_INTENT);
                }
            }
        }
    }

    /**
     * Also called from onTimerSelected, so tapping the countdown goes back to the same input
     * choice.
     */
    private void startVoiceInput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            /** From API 24 on, start TextInputSelectType to let the user choose between speech and keyboard input */
            startActivityForResult(new Intent(getBaseContext(), TextInputSelectType.class), SELECT_INPUT_TYPE_CODE);
        } else {
            startSpeechRecognition();
        }
    }


    private void startSpeechRecognition() {
        Intent voiceRecognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form language model, with the prompt taken from the string resource.
        voiceRecognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voiceRecognitionIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.what_do_you_need));
        startActivityForResult(voiceRecognitionIntent, SPEECH_INPUT_REQUEST_CODE);
    }

    private void startKeyboardInput() {
        startActivityForResult(new Intent(getBaseContext(), TextInputKeyboard.class), KEYBOARD_INPUT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result not matched below, including a cancelled child screen, falls to the final
        // else and closes the add flow.
        if (requestCode == SELECT_INPUT_TYPE_CODE && resultCode == RESULT_OK) {
            // A missing extra reads as 0 and reaches the default branch, which finishes the
            // activity.
            int resultCodeFromSelected =  data.getIntExtra("chosen_input_type", 0);
            switch (resultCodeFromSelected) {
                /** Speech Recognition Input Type is selected*/
                case 1: {
                    startSpeechRecognition();
                    break;
                }
                /** Keyboard Input Type*/
                case 2: {
                    startKeyboardInput();
                    break;
                }
                default: {
                    Log.e(TAG,"onActivityResult: SELECT_INPUT_TYPE_CODE un supported operation " + resultCodeFromSelected );
                    finish();
                }
            }
        } else if (requestCode == KEYBOARD_INPUT_REQUEST_CODE && resultCode == RESULT_OK) {
            String inputTextFromKeyboard = data.getStringExtra("input_text");
            // Empty keyboard text leaves the screen unchanged, with no countdown started.
            if (inputTextFromKeyboard != null && inputTextFromKeyboard.length() > 0) {
                inputText.setText(inputTextFromKeyboard);
                confirmView.setVisibility(View.VISIBLE);
                // Shows the text and runs a 3000 ms countdown; onTimerFinished or onTimerSelected
                // decides what comes next.
                confirmView.setTotalTimeMs(WAIT_FOR_INPUT_MS);
                confirmView.start();
            }
        } else if (requestCode == SPEECH_INPUT_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition result is used.
            String spokenText = results.get(0);
            if (!TextUtils.isEmpty(spokenText)) {
                inputText.setText(spokenText);
                confirmView.setVisibility(View.VISIBLE);
                confirmView.setTotalTimeMs(WAIT_FOR_INPUT_MS);
                confirmView.start();
            }
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTimerFinished(View view) {
        addTextView.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        triggerPicker.setVisibility(View.VISIBLE);
    }

    private void sendAddMessage(SnoozeOption snoozeOption) {
        List<SnoozeOption> options = new ArrayList<>();
        options.add(snoozeOption);
        SnoozeOptionCollection snoozeOptionCollection = new SnoozeOptionCollection(options);
        // Wraps the single chosen option in a collection and sends it together with the entered
        // text and the add source.
        WearMessage wearMessage = new WearMessage(WearMessageType.ADD, snoozeOptionCollection, inputText.getText().toString(), addSource);
        connectionUtils.onMessage(wearMessage);
    }

    @Override
    public void onTimerSelected(View view) {
        confirmView.reset();
        startVoiceInput();
    }

    /**
     * Starts the system success confirmation, returns RESULT_OK with an empty intent, then
     * finishes. The overridePendingTransition call comes after finish so the exit animation is
     * suppressed.
     */
    private void showConfirmationAndFinish() {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.SUCCESS_ANIMATION);
        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, "Reminder added");
        startActivity(intent);
        setResult(Activity.RESULT_OK, new Intent());
        finish();

        // disable close animation
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The message is sent before finishing; the option comes from the row the adapter bound
        // for that position.
        sendAddMessage(((TriggerViewHolder) viewHolder).row.getOption());
        showConfirmationAndFinish();
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onScroll(int i) {
    }

    @Override
    public void onAbsoluteScrollChange(int i) {
        //scroll header
        float newTranslation = Math.min(-i, 0);
        header.setTranslationY(newTranslation);
    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {

    }

    /**
     * Types not listed keep the no-reminder icon. For FROM_PLACE the description is searched
     * without regard to case: "Leave from Home" gives the home icon, and a description containing
     * both phrases also gets the home icon because home is checked first.
     */
    private int getIconForOption(SnoozeOption option) {

        int iconResId = R.drawable.ic_no_reminder;
        switch (option.getType()) {
            case WHEN_CHARGING:
                iconResId = R.drawable.ic_when_charging;
                break;
            case AFTER_MEETING:
                iconResId = R.drawable.ic_after_meeting;
                break;
            case WHEN_FREE:
                iconResId = R.drawable.ic_when_free;
                break;
            case IN_X_MIN:
            case TIME_RANGE:
                iconResId = R.drawable.ic_later_today;
                break;
            case NEXT_DRIVE:
            case FROM_CAR:
                iconResId = R.drawable.ic_from_the_car;
                break;
            case LEAVE_CURRENT_PLACE:
                iconResId = R.drawable.ic_when_leave;
                break;
            case NEXT_TIME_AT_CURRENT_PLACE:
                iconResId = R.drawable.ic_from_place;
                break;
            case FROM_PLACE:
                if (!TextUtils.isEmpty(option.getDescription())) {
                    if (option.getDescription().toLowerCase().contains("from home")) {
                        iconResId = R.drawable.ic_from_home;
                    } else if (option.getDescription().toLowerCase().contains("from work")) {
                        iconResId = R.drawable.ic_from_work;
                    } else {
                        iconResId = R.drawable.ic_from_place;
                    }
                } else {
                    iconResId = R.drawable.ic_from_place;
                }
                break;
            default:
                break;
        }

        return iconResId;
    }

    /**
     * One receiver for each broadcast action; each is bound to the matching receiver field.
     */
    private void registerReceivers() {
        IntentFilter triggerFilter = new IntentFilter("com.intel.wearable.tlc.TRIGGER_OPTIONS");
        registerReceiver(triggerReceiver, triggerFilter);

        IntentFilter intentFilter = new IntentFilter("com.intel.wearable.tlc.phone_connection_status_intent_filter");
        registerReceiver(connectionStatusReceiver, intentFilter);

        IntentFilter errorFilter = new IntentFilter("com.intel.wearable.tlc.DATA_UPDATE");
        registerReceiver(dataErrorReceiver, errorFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(triggerReceiver);
        unregisterReceiver(connectionStatusReceiver);
        unregisterReceiver(dataErrorReceiver);
    }

    /**
     * Removing pending handler callbacks stops the delayed connection check from touching views
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        TLCWearApplication.releaseConnectionUtils();
        unregisterReceivers();
    }

    /**
     * Copies the given options into a fresh list, so later changes to the caller's list do not
     * reach the picker. A null or empty input gives two defaults: a 30-minute delay and "From the
     * car". A new adapter is set on every call.
     */
    private void setSnoozeOptions(List<SnoozeOption> options) {
        snoozeOptions = new ArrayList<>();

        if (options != null && options.size() > 0) {
            snoozeOptions.addAll(options);
        } else {
            // default options when none were received
            TimeDelaySnoozeOption option = new TimeDelaySnoozeOption(30);
            option.setDescription("In 30 minutes");
            SnoozeOption snoozeOption = new SnoozeOption(SnoozeType.FROM_CAR);
            snoozeOption.setDescription("From the car");
            snoozeOptions.add(option);
            snoozeOptions.add(snoozeOption);
        }

        // Assign an adapter to the list
        triggerPicker.setAdapter(new TriggerAdapter(snoozeOptions));
    }

    /**
     * With ignoreObjectCreation false, it tries to create the type reflectively through a
     * no-argument constructor. Any failure there is logged and leaves result null, including a
     * type that is not a Class. An IMappable instance is filled from the JSON parsed as a
     * string-to-object map. Otherwise, or with ignoreObjectCreation true, Gson binds the JSON
     * directly to the type.
     */
    private <T> T fromJson(String bundle, Type type, boolean ignoreObjectCreation) throws JsonSyntaxException {

        T result = null;
        if (!ignoreObjectCreation) {
            try {
                result = ((Class<T>) type).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "fromJson: Error: " + e.getMessage(), e);
            }
        }

        if (result instanceof IMappable) {
            Type typ = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(bundle, typ);
            ((IMappable) result).initObjectFromMap(map);
        } else {
            result = gson.fromJson(bundle, type);
        }

        return result;
    }

    /**
     * Packs the current time in milliseconds and the action's enum name into a DataMap and hands
     * its serialized bytes to the connection utilities.
     */
    private void sendAuditAction(WearAuditAction wearAuditAction) {
        DataMap dataMap = new DataMap();
        dataMap.putLong("WEAR_AUDIT_TIMESTAMP", Calendar.getInstance().getTimeInMillis());
        dataMap.putString("WEAR_AUDIT_ACTION", wearAuditAction.name());
        connectionUtils.onData(dataMap.toByteArray());
    }

    /**
     * Keeps a typed reference to the row so onClick can read the option bound to it.
     */
    private static class TriggerViewHolder extends WearableListView.ViewHolder {
        private final TriggerItemView row;

        TriggerViewHolder(TriggerItemView row) {
            super(row);
            this.row = row;
        }
    }

    /**
     * setSnoozeOptions passes snoozeOptions itself as this list, so the outer field read in
     * bindRow and this list refer to the same data.
     */
    private class TriggerAdapter extends WearableListView.Adapter {

        private final List<SnoozeOption> options;

        TriggerAdapter(List<SnoozeOption> options) {
            this.options = options;
        }

        @Override
        public TriggerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            bindRow(holder, position);
        }

        public TriggerViewHolder createRow(ViewGroup parent, int viewType) {
            // Every row gets its own item view with its own animators.
            return new TriggerViewHolder(new TriggerItemView(parent.getContext()));
        }

        public void bindRow(WearableListView.ViewHolder viewHolder, int position) {
            TriggerViewHolder holder = (TriggerViewHolder) viewHolder;
            holder.row.setIconResource(getIconForOption(snoozeOptions.get(position)));
            holder.row.setLabel(snoozeOptions.get(position).getDescription());
            holder.row.setOption(options.get(position));
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a top margin only to the first row and a bottom margin only to the last. With
            // three options, row 0 gets the top margin, row 2 the bottom margin and row 1 none. A
            // single option matches the first branch and gets only the top margin.
            int marginPx = (int) getResources().getDimension(R.dimen.tlc_config_color_picker_item_margin);
            if (position == 0) {
                layoutParams.setMargins(0, marginPx, 0, 0);
            } else if (position == options.size() - 1) {
                layoutParams.setMargins(0, 0, 0, marginPx);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            holder.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

    }

    /**
     * List row whose icon circle and label opacity animate as the row moves into or out of the
     * centre of the list.
     */
    private static class TriggerItemView extends LinearLayout
            implements WearableListView.OnCenterProximityListener {

        private final TextView label;
        private final CircledImageView icon;
        private final float baseRadius;
        private final float enlargedRadius;
        private SnoozeOption option;

        private final ObjectAnimator shrinkRadiusAnimator;
        private final ObjectAnimator shrinkAlphaAnimator;
        private final AnimatorSet shrinkAnimatorSet;

        private final ObjectAnimator growRadiusAnimator;
        private final ObjectAnimator growAlphaAnimator;
        private final AnimatorSet growAnimatorSet;

        public TriggerItemView(Context context) {
            super(context);
            inflate(context, R.layout.trigger_item, this);

            label = (TextView) findViewById(R.id.label);

            icon = (CircledImageView) findViewById(R.id.icon);
            icon.setImageCirclePercentage(0.5f);
            baseRadius = icon.getCircleRadius();
            // Despite the name, enlargedRadius is 80% of the base radius, so rows away from the
            // centre get a smaller circle and a half-transparent label.
            enlargedRadius = baseRadius * 0.8f;

            shrinkRadiusAnimator =
                    ObjectAnimator.ofFloat(icon, "circleRadius", baseRadius, enlargedRadius);
            shrinkAlphaAnimator =
                    ObjectAnimator.ofFloat(label, "alpha", 1f, 0.5f);
            shrinkAnimatorSet = new AnimatorSet()
                    .setDuration(150);
            shrinkAnimatorSet.playTogether(shrinkRadiusAnimator, shrinkAlphaAnimator);

            growRadiusAnimator =
                    ObjectAnimator.ofFloat(icon, "circleRadius", enlargedRadius, baseRadius);
            growAlphaAnimator =
                    ObjectAnimator.ofFloat(label, "alpha", 0.5f, 1f);
            growAnimatorSet = new AnimatorSet()
                    .setDuration(150);
            growAnimatorSet.playTogether(growRadiusAnimator, growAlphaAnimator);
        }

        /**
         * When animating, it cancels any shrink and starts the grow from the current radius and
         * alpha, so an interrupted shrink reverses smoothly. A grow already running is left alone.
         * Without animation, the row snaps to full size and full opacity.
         */
        @Override
        public void onCenterPosition(boolean animate) {
            if (animate) {
                shrinkAnimatorSet.cancel();
                if (!growAnimatorSet.isRunning()) {
                    growRadiusAnimator.setFloatValues(icon.getCircleRadius(), baseRadius);
                    growAlphaAnimator.setFloatValues(label.getAlpha(), 1f);
                    growAnimatorSet.start();
                }
            } else {
                growAnimatorSet.cancel();
                icon.setCircleRadius(baseRadius);
                label.setAlpha(1f);
            }
        }

        /**
         * Mirror of onCenterPosition: it shrinks to 80% radius and half alpha, either animated
         * from the current values or at once.
         */
        @Override
        public void onNonCenterPosition(boolean animate) {
            if (animate) {
                growAnimatorSet.cancel();
                if (!shrinkAnimatorSet.isRunning()) {
                    shrinkRadiusAnimator.setFloatValues(icon.getCircleRadius(), enlargedRadius);
                    shrinkAlphaAnimator.setFloatValues(label.getAlpha(), 0.5f);
                    shrinkAnimatorSet.start();
                }
            } else {
                shrinkAnimatorSet.cancel();
                icon.setCircleRadius(enlargedRadius);
                label.setAlpha(0.5f);
            }
        }

        private void setIconResource(int iconResource) {
            icon.setImageResource(iconResource);
        }

        private void setLabel(String text) {
            label.setText(text);
        }

        private void setOption(SnoozeOption option) {
            this.option = option;
        }

        private SnoozeOption getOption() {
            return option;
        }

    }

    /**
     * Each pass turns the minute hand a full 360 degrees in one second and the hour hand 30
     * degrees in the same second, one twelfth as on a clock face. The end action starts the next
     * pass, so the loop continues until the animation is stopped.
     */
    private void startLoadingAnimation() {
        retryImage.setVisibility(View.GONE);
        minutesImage.setVisibility(View.VISIBLE);
        hourImage.setVisibility(View.VISIBLE);
        minutesImage.animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(1000)
                .rotationBy(360)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        hourImage.clearAnimation();
                        hourImage.animate()
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(1000)
                                .rotationBy(30);
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        startLoadingAnimation();
                    }
                });
    }

    /**
     * Resets both hands to zero rotation with zero-duration animations, clears their animations
     * when the hour reset ends, and hides them.
     */
    private void stopLoadingAnimation() {
        minutesImage.animate().setDuration(0).rotation(0);
        hourImage.animate().setDuration(0).rotation(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                hourImage.clearAnimation();
                minutesImage.clearAnimation();
            }
        });
        minutesImage.setVisibility(View.GONE);
        hourImage.setVisibility(View.GONE);
    }

    /**
     * Hides the countdown and the status text, keeps the loading area visible and schedules the
     * state check. Each call posts another delayed check, so repeated taps queue several checks.
     */
    void retryConnection() {
        connectionUtils.attach(null, null);
        // show calculating animation
        startLoadingAnimation();

        confirmView.setVisibility(View.GONE);
        loadingOrRetryText.setVisibility(View.GONE);
        loadingOrRetryView.setVisibility(View.VISIBLE);

        // check the connection state after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoadingAnimation();
                updateConnectionView();
            }
        }, CONFIRMATION_TIMEOUT_MS);
    }
}
