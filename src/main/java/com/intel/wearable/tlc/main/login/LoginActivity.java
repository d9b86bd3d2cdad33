/*
 * Gets an identity typed by the user and signs in through AuthWebHelper. It passes what the
 * sign-in returns to the controller's login, and then either leaves for the main screen or shows
 * the failure. onCreate prefills the field from the identity that initializeLoginData saved in
 * private preferences. onClick checks the address format before any sign-in starts, and onSignIn
 * is the listener AuthWebHelper calls back.
 */
package com.intel.wearable.tlc.main.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.intel.wearable.cloudsdk.core.AuthWebHelper;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.tlc.ColoredStatusBarActivity;
import com.intel.wearable.tlc.LoginManager;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.TLCApplication;
import com.intel.wearable.tlc.TLCController;
import com.intel.wearable.tlc.main.TlcBgService;
import com.intel.wearable.tlc.main.mainActivity.MainActivity;

/**
 * Signs the user in with an identity (name@domain) through the cloud sign-in page, then starts
 * the SDK with it; on success the background service starts and the main screen opens, otherwise
 * the screen stays with the reason.
 */
public class LoginActivity extends ColoredStatusBarActivity implements View.OnClickListener, AuthWebHelper.SignInListener {

    private static final String TAG = "TLC_LoginActivity";
    /**
     * The preferences file and key are shared by initializeLoginData, which writes the identity,
     * and onCreate, which reads it.
     */
    private static final String LOGIN_DATA_PREFS = "TLC_LOGIN_DATA_PREFS";
    private static final String LAST_IDENTITY_KEY = "LAST_IDENTITY";

    private AutoCompleteEmailTextView emailView;
    private TextView messageView;

    /**
     * Keeps the signed-in identity as the login screen's suggestion for the next sign-in.
     */
    public static void initializeLoginData(Context context) {
        TLCApplication application = (TLCApplication) context.getApplicationContext();
        // Reads the identifier from the current session's user info, so this must run after a
        // session exists.
        String identity = application.getTlcController().getSession().getUserInfo().getIdentifier();
        // A null identifier leaves any earlier saved identity in place. apply writes in the
        // background without blocking the caller.
        if (identity != null) {
            context.getSharedPreferences(LOGIN_DATA_PREFS, Context.MODE_PRIVATE).edit().putString(LAST_IDENTITY_KEY, identity).apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_tlc_login);
        emailView = (AutoCompleteEmailTextView) findViewById(R.id.login_email);
        messageView = (TextView) findViewById(R.id.login_message);
        findViewById(R.id.login_button).setOnClickListener(this);
        String lastIdentity = getSharedPreferences(LOGIN_DATA_PREFS, Context.MODE_PRIVATE).getString(LAST_IDENTITY_KEY, null);
        // With no saved identity the field stays empty.
        if (lastIdentity != null) {
            emailView.setText(lastIdentity);
        }
    }

    @Override
    public void onClick(View v) {
        String identity = emailView.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(identity).matches()) {
            showMessage(getString(R.string.email_validation_error));
            return;
        }
        // Hides an earlier error before the new attempt.
        messageView.setVisibility(View.GONE);
        AuthWebHelper.getInstance().startSignIn(this, TLCController.getServerUrl(this), identity, this);
    }

    @Override
    public void onSignIn(a_2 credentials) {
        TLCController controller = ((TLCApplication) getApplication()).getTlcController();
        // The value given by AuthWebHelper is passed unchanged to controller.login, and only
        // SUCCESS counts as signed in.
        LoginManager.LoginResult result = controller.login(credentials);
        Log.d(TAG, "onSignIn: " + result);
        if (result == LoginManager.LoginResult.SUCCESS) {
            startService(new Intent(this, TlcBgService.class));
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP clears activities above an existing main screen, and finish removes this
            // screen, so Back from the main screen does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Any other result shows its enum name inside the failure text and keeps the user on
            // this screen to retry.
            showMessage(getString(R.string.phone_login_failed, result.name()));
        }
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
}
