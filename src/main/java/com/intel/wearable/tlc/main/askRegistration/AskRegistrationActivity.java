/*
 * Runs a phone-number sign-up wizard. The user enters a phone number, and a background task
 * requests an SMS code for the number and the spinner's country code. Entering the code validates
 * it on a second background task, and success moves to a nickname step. Saving the nickname shows
 * a done dialog, whose buttons open MainActivity. setActivityState is the single place that swaps
 * which layouts and texts are visible, while text watchers keep each step's action button enabled
 * only while its field has text.
 */
package com.intel.wearable.tlc.main.askRegistration;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.network.push.IPushEnginePrefManager;
import com.intel.wearable.platform.timeiq.common.network.push.IPushRegistration;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;
import com.intel.wearable.tlc.tlc_logic.analytics.actions.ActionType;
import com.intel.wearable.tlc.tlc_logic.analytics.reporter.ActionReporter;
import com.intel.wearable.tlc.tlc_logic.user.profile.ProfileUtils;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;
import com.intel.wearable.tlc.utils.uiUtils.CustomEditText;

/**
 * Screen controller for the sign-up wizard; all clicks of its five clickable views come back to
 * onClick here.
 */
public class AskRegistrationActivity extends MainActivityBase implements View.OnClickListener {

    private IPushRegistration pushRegistration;
    private IPlatformServices platformServices;
    private IPushEnginePrefManager pushEnginePrefManager;
    private ITSOLogger logger;
    private TextView titleText;
    private TextView subTitleText;
    private View loadingIndicator;
    private Button nextButton;
    private Button nextWithCodeButton;
    private Button laterButton;
    private Button finishButton;
    private EditText codeEdit;
    private EditText phoneNumberEdit;
    private CustomEditText nickNameEdit;
    private Spinner countryCodeSpinner;
    private View phoneNumberLayout;
    private View commandsLayout;
    private View codeLayout;
    private View privacyNoteView;
    private View nickNameLayout;
    private View resendCodeView;
    /**
     * These two drawables and the two colors below are paired: hint color with gray background
     * marks a disabled button, active color with blue background marks an enabled one.
     */
    private Drawable disabledBackground;
    private Drawable enabledBackground;
    private int hintColor;
    private int activeTextColor;
    /**
     * Set only after a successful code request, as the spinner text followed by the typed number,
     * e.g. "+44" and "7700900000" give "+447700900000".
     */
    private String fullPhoneNumber;
    private ActionReporter actionReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_ask_registration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        hintColor = ColorUtils.getColor(this, R.color.color_new_theme_hint_and_divider);
        activeTextColor = ColorUtils.getColor(this, R.color.color_timeline_white);
        disabledBackground = ColorUtils.getDrawable(this, R.drawable.dialog_button_gray);
        enabledBackground = ColorUtils.getDrawable(this, R.drawable.dialog_button_blue);
        titleText = (TextView) findViewById(R.id.ask_register_title);
        subTitleText = (TextView) findViewById(R.id.ask_register_sub_title_text);
        laterButton = (Button) findViewById(R.id.ask_registration_later);
        nextButton = (Button) findViewById(R.id.ask_registration_next);
        nextWithCodeButton = (Button) findViewById(R.id.ask_registration_next_with_code);
        finishButton = (Button) findViewById(R.id.ask_registration_finish_with_nick_name);
        codeEdit = (EditText) findViewById(R.id.ask_registration_edit_code);
        phoneNumberEdit = (EditText) findViewById(R.id.ask_registration_phone_number);
        nickNameEdit = (CustomEditText) findViewById(R.id.ask_register_nick_name);
        countryCodeSpinner = (Spinner) findViewById(R.id.ask_registration_country_code_spinner);
        phoneNumberLayout = findViewById(R.id.id_layout_phone_number);
        commandsLayout = findViewById(R.id.id_layout_ask_registration_commands);
        codeLayout = findViewById(R.id.id_layout_ask_registration_next_view_with_code);
        privacyNoteView = findViewById(R.id.ask_register_privacy_note);
        resendCodeView = findViewById(R.id.ask_register_resend_verification_code);
        nickNameLayout = findViewById(R.id.id_layout_ask_registration_get_nick_name);
        loadingIndicator = findViewById(R.id.loadingCircle);
        laterButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextWithCodeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        resendCodeView.setOnClickListener(this);
        // Services are resolved before setActivityState runs, because setActivityState logs
        // through logger, which would still be null otherwise.
        pushRegistration = ClassFactory.getInstance().resolve(IPushRegistration.class);
        platformServices = ClassFactory.getInstance().resolve(IPlatformServices.class);
        pushEnginePrefManager = ClassFactory.getInstance().resolve(IPushEnginePrefManager.class);
        logger = ClassFactory.getInstance().resolve(ITSOLogger.class);
        actionReporter = ClassFactory.getInstance().resolve(ActionReporter.class);

        // START shows the phone entry and command buttons and hides the code and nickname
        // sections.
        setActivityState(RegistrationState.START);

        // Each step's button stays disabled until its own field has at least one character.
        setupButtonEnabling(phoneNumberEdit, nextButton);
        setupButtonEnabling(codeEdit, nextWithCodeButton);
        setupButtonEnabling(nickNameEdit, finishButton);

        actionReporter.reportAction(ActionType.OpenRegistration, ActionSourceType.ASK);
    }

    /**
     * Puts the button in its disabled look at once, then keeps it in step with the field on every
     * text change.
     */
    private void setupButtonEnabling(EditText editText, final Button button) {
        button.setTextColor(hintColor);
        button.setBackground(disabledBackground);
        button.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, including a space, counts as content, so a whitespace-only field
                // still enables the button.
                if (s.length() > 0) {
                    button.setTextColor(activeTextColor);
                    button.setBackground(enabledBackground);
                    button.setEnabled(true);
                } else {
                    button.setTextColor(hintColor);
                    button.setBackground(disabledBackground);
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Later skips sign-up and opens MainActivity without asking it to start the flow.
        if (v == laterButton) {
            navigateToMain(false);
        } else if (v == nextButton) {
            Toast.makeText(this, R.string.ask_registration_request_for_code,
                    Toast.LENGTH_LONG).show();

            requestVerificationCode();
        } else if (v == nextWithCodeButton) {

            // A field that is blank after trimming asks for a new code instead of validating, so
            // e.g. "  " triggers a fresh SMS request.
            if (isFieldEmpty(codeEdit)) {

                Toast.makeText(this, R.string.ask_registration_request_for_code,
                        Toast.LENGTH_LONG).show();

                requestVerificationCode();
            } else {

                validateSmsCode();
            }
        } else if (v == resendCodeView) {
            // The resend link repeats the same request as Next, including the phone-number check.
            requestVerificationCode();
        } else if (v == finishButton) {
            submitNickName();
        }
    }

    /**
     * Saves the field text as typed and then shows the done dialog whatever the save did.
     */
    private void submitNickName() {
        String nickName = nickNameEdit.getText().toString();
        ProfileUtils.saveNickName(pushEnginePrefManager, logger, "TLC_AskRegistrationActivity", nickName);

        showRegistrationDoneDialog();
    }

    private void requestVerificationCode() {

        // Null means the field was empty or the platform rejected the number; that case only shows
        // a toast.
        final String phoneNumber = getValidPhoneNumber(phoneNumberEdit.getText());
        if (phoneNumber != null) {

            actionReporter.reportAction(ActionType.TryRegister, ActionSourceType.ASK);

            // The subtitle changes before the request finishes; the result handler overwrites it
            // on success or failure.
            subTitleText.setText(R.string.ask_wizard_code_on_the_way);

            // Read on the UI thread and captured as a final local, so the background thread never
            // touches the spinner.
            final String countryCode = countryCodeSpinner.getSelectedItem().toString();

            // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker,
            // so only the first and last touch views.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    nextButton.setTextColor(hintColor);
                    nextButton.setBackground(disabledBackground);
                    nextButton.setEnabled(false);
                    loadingIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Starts false so that any exception from registerWithSms, once logged, is
                    // reported to the UI as a failed request.
                    boolean registrationResult = false;
                    try {
                        registrationResult = pushRegistration.registerWithSms(countryCode, phoneNumber);
                    } catch (Exception e) {
                        logger.e("TLC_AskRegistrationActivity", "doInBackground: Error in registerWithSms " + e.getMessage(), e);
                    } finally {
                        logger.d("TLC_AskRegistrationActivity", "doInBackground: finally");
                    }

                    return registrationResult;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onRegistrationResult(result);
                }

                @SuppressWarnings("WeakerAccess")
                protected void onRegistrationResult(Boolean registrationResult) {
                    // enable buttons, update loading
                    nextButton.setTextColor(activeTextColor);
                    // The button is re-enabled on both outcomes so the user can try again.
                    nextButton.setBackground(enabledBackground);
                    nextButton.setEnabled(true);
                    loadingIndicator.setVisibility(View.GONE);

                    // Success switches to the code-entry layout; failure shows the error title and
                    // brings the command buttons back.
                    if (registrationResult) {
                        logger.d("TLC_AskRegistrationActivity", "Registration success");
                        fullPhoneNumber = countryCode + phoneNumber;
                        setActivityState(RegistrationState.REQUEST_REGISTRATION);
                    } else {
                        logger.e("TLC_AskRegistrationActivity", "Registration failed");
                        setActivityState(RegistrationState.ERROR_REQUEST_FOR_CODE);
                    }
                }
            };

            // The loading circle and disabled Next are set before execute, and onPreExecute sets
            // them again.
            loadingIndicator.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);

            task.execute();
        } else {
            Toast.makeText(this, "Not valid phone number", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the field text unchanged when it is non-empty and isValidPhoneNumber accepts it,
     * otherwise null; a null Editable also gives null.
     */
    private String getValidPhoneNumber(Editable editable) {
        String phoneNumber = null;
        if (editable != null) {
            String editablePhoneNumber = editable.toString();
            if (editablePhoneNumber.length() > 0 && platformServices.isValidPhoneNumber(editablePhoneNumber)) {
                phoneNumber = editablePhoneNumber;
            }
        }
        return phoneNumber;
    }

    private void validateSmsCode() {
        // Read on the UI thread before the task starts, so the background work uses the text as it
        // was at click time.
        final String code = codeEdit.getText().toString();

        loadingIndicator.setVisibility(View.VISIBLE);

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                nextWithCodeButton.setTextColor(hintColor);
                nextWithCodeButton.setBackground(disabledBackground);
                nextWithCodeButton.setEnabled(false);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the UI thread; the Boolean returned decides the branch in
                // onValidationResult.
                return pushRegistration.validateSmsCode(code);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onValidationResult(result);
            }

            @SuppressWarnings("WeakerAccess")
            protected void onValidationResult(Boolean isSuccess) {
                // Restored before the branch so that, after a wrong code, the user can edit and
                // submit again.
                nextWithCodeButton.setTextColor(activeTextColor);

                nextWithCodeButton.setBackground(enabledBackground);
                nextWithCodeButton.setEnabled(true);

                loadingIndicator.setVisibility(View.GONE);

                // END_SUCCESS has no case in setActivityState, so it is only logged;
                // REQUEST_NICK_NAME then hides the phone and code sections and shows the nickname
                // step.
                if (isSuccess) {
                    actionReporter.reportAction(ActionType.SuccessRegister, ActionSourceType.ASK);

                    setActivityState(RegistrationState.END_SUCCESS);
                    setActivityState(RegistrationState.REQUEST_NICK_NAME);
                } else {
                    // handle error
                    setActivityState(RegistrationState.ERROR_REQUEST_REGISTER);
                    actionReporter.reportAction(ActionType.FailValidateSMSForRegistration, ActionSourceType.ASK);

                    subTitleText.setText(R.string.ask_wizard_sub_title_error);
                }
            }
        };

        // The task runs only for a non-empty code.
        if (!code.isEmpty()) {
            loadingIndicator.setVisibility(View.VISIBLE);
            task.execute();
        }
    }

    /**
     * Both dialog buttons dismiss it before leaving; Cancel opens MainActivity with the start-flow
     * flag false, Continue with it true.
     */
    private void showRegistrationDoneDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the AlertDialog takes the view through setView.
        View registerDlgView = inflater.inflate(R.layout.ask_registration_done_dlg, null);

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
        alertDlgBuilder.setView(registerDlgView);
        final AlertDialog alertDlg = alertDlgBuilder.create();

        registerDlgView.findViewById(R.id.sms_register_done_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logger.d("TLC_AskRegistrationActivity", "onClick: Cancel");
                alertDlg.dismiss();
                navigateToMain(false);
            }
        });
        registerDlgView.findViewById(R.id.sms_register_done_continue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                logger.d("TLC_AskRegistrationActivity", "onClick: Continue");
                alertDlg.dismiss();
                navigateToMain(true);
            }
        });

        // show it
        alertDlg.show();
    }

    /**
     * Trims first, so spaces alone count as empty.
     */
    private boolean isFieldEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * If the launching intent carried FW_ASK_REMINDER_KEY, that message is forwarded and the
     * start-flow flag is left out; otherwise the flag is passed. A null launching intent adds
     * neither extra.
     */
    private void navigateToMain(boolean shouldStartFlow) {
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent() != null) {
            String notificationMessage = getIntent().getStringExtra("FW_ASK_REMINDER_KEY");
            if (notificationMessage != null) {
                intent.putExtra("FW_ASK_REMINDER_KEY", notificationMessage);
            } else {
                intent.putExtra("SHOULD_START_FLOW_ASK_KEY", shouldStartFlow);
            }
        }
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and finish
        // removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Each case changes only the views it names; all others keep their last state, e.g.
     * REQUEST_REGISTRATION leaves the phone layout visible and ERROR_REQUEST_REGISTER changes only
     * the two texts.
     */
    private void setActivityState(RegistrationState state) {
        logger.d("TLC_AskRegistrationActivity", "setActivityState: state:" + state.name());
        switch (state) {
            case START:
                titleText.setText(R.string.ask_wizard_title_start);
                subTitleText.setText(R.string.ask_wizard_enter_phone_number);
                commandsLayout.setVisibility(View.VISIBLE);
                codeEdit.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                nickNameLayout.setVisibility(View.GONE);
                break;
            case REQUEST_REGISTRATION:
                titleText.setText(R.string.ask_wizard_title_continue);
                subTitleText.setText(R.string.ask_wizard_code_on_the_way);

                privacyNoteView.setVisibility(View.GONE);
                commandsLayout.setVisibility(View.GONE);
                codeEdit.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                break;
            case REQUEST_NICK_NAME:
                titleText.setText(R.string.ask_wizard_title_continue);
                subTitleText.setText(R.string.ask_wizard_nick_name_title);
                phoneNumberLayout.setVisibility(View.GONE);
                codeEdit.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                nickNameLayout.setVisibility(View.VISIBLE);
                break;
            case ERROR_REQUEST_FOR_CODE:
                titleText.setText(R.string.ask_wizard_title_error_get_code);
                subTitleText.setText(R.string.ask_wizard_sub_title_error);
                // Clears the loading state and re-enables Next so the user can resend from the
                // phone step.
                loadingIndicator.setVisibility(View.GONE);
                commandsLayout.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                break;
            case ERROR_REQUEST_REGISTER:
                titleText.setText(R.string.ask_wizard_title_error_code);
                subTitleText.setText(R.string.ask_wizard_sub_title_error);
                break;

            default:
                break;
        }
    }

    /**
     * Wizard steps handled by setActivityState; END_SUCCESS reaches only the default branch.
     */
    enum RegistrationState {
        START, REQUEST_REGISTRATION, REQUEST_NICK_NAME, ERROR_REQUEST_FOR_CODE, ERROR_REQUEST_REGISTER, END_SUCCESS
    }
}
