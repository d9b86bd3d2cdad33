/*
 * Runs the login flow behind LoginManager. It reads the kept identity from prefs, checks
 * permissions and network, calls TimeIQApi.init with a LoginSession and records the outcome in
 * loginResult. The public methods that read or change login state are synchronized, and the
 * private login() runs only under that lock. loginTried makes the first getLoginStatus log in on
 * the calling thread, and logout sets it so that no automatic login follows.
 */
package com.intel.wearable.tlc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intel.wearable.cloudsdk.core.AuthWebHelper;
import com.intel.wearable.cloudsdk.core.a_2;
import com.intel.wearable.platform.timeiq.api.TimeIQApi;
import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;
import com.intel.wearable.platform.timeiq.platform.android.permissions.AndroidPermissionsManager;

/**
 * Logs the signed-in identity in to the SDK: TimeIQApi.init with the cloud sign-in's credentials
 * and the server address from the program's setting. The identity is kept in prefs, so a later
 * start logs in without the login screen.
 */
public class TLCController implements LoginManager {

    private static final String TAG = "TLC_TLCController";
    public static final String LOGIN_PREFS = "TLC_LOGIN_PREFS";
    public static final String LOGIN_IDENTITY_KEY = "LOGIN_IDENTITY";
    public static final String SERVER_PREFS = "TLC_SERVER_PREFS";
    public static final String SERVER_URL_KEY = "SERVER_URL";

    private final Context context;
    private final TimeIQApi timeIQApi;
    private LoginSession session;
    /**
     * Set only by login(), login(a_2) and logout; SUCCESS makes later login() calls return at
     * once.
     */
    private LoginResult loginResult = LoginResult.UNKNOWN;
    private boolean loginTried;
    private volatile boolean appRunning;
    /**
     * Written by setSdkReady and read by isInitialized without a lock; volatile makes a write from
     * another thread visible.
     */
    private volatile boolean sdkReady;

    public TLCController(Context context, TimeIQApi timeIQApi) {
        this.context = context.getApplicationContext();
        this.timeIQApi = timeIQApi;
    }

    @Override
    public synchronized LoginResult getLoginStatus() {
        // The first call may do the whole login, SDK init included, on the caller's thread.
        if (!loginTried) {
            login();
        }
        return loginResult;
    }

    @Override
    public LoginResult getLoginResult() {
        return getLoginStatus();
    }

    @Override
    public synchronized void retryLogin() {
        // After logout the identity is gone, so a retry ends in MISSING_CREDENTIALS or
        // NO_NETWORK_MISSING_CREDENTIALS.
        if (loginResult != LoginResult.SUCCESS) {
            login();
        }
    }

    @Override
    public synchronized void logout() {
        AuthWebHelper.getInstance().signOut();
        // commit writes at once, so a login() right after this finds no identity.
        context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit().remove(LOGIN_IDENTITY_KEY).commit();
        session = null;
        // Marked as tried so that getLoginStatus reports LOGGED_OUT instead of logging in again.
        loginTried = true;
        loginResult = LoginResult.LOGGED_OUT;
    }

    /**
     * Logs in the user that the cloud sign-in just signed in (null: the sign-in refused the
     * identity) and keeps the identity for later starts.
     */
    public synchronized LoginResult login(a_2 credentials) {
        // A refused sign-in still counts as a try, so getLoginStatus returns WRONG_CREDENTIALS
        // instead of trying the kept identity.
        if (credentials == null || !credentials.i()) {
            loginTried = true;
            loginResult = LoginResult.WRONG_CREDENTIALS;
            return loginResult;
        }
        String identity = credentials.f() + "@" + credentials.h();
        // Stored before login() because login() reads the identity only from prefs. If the last
        // result was SUCCESS, login() returns it without a new init.
        context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit().putString(LOGIN_IDENTITY_KEY, identity).commit();
        return login();
    }

    private LoginResult login() {
        loginTried = true;
        // Already logged in, so there is no second init.
        if (loginResult == LoginResult.SUCCESS) {
            return loginResult;
        }
        String identity = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).getString(LOGIN_IDENTITY_KEY, null);
        // "u@d" gives at 1, user "u" and domain "d"; null gives -1 and "@d" gives 0, and both are
        // treated as no identity.
        int at = identity == null ? -1 : identity.indexOf('@');
        if (at <= 0) {
            loginResult = isNetworkConnected() ? LoginResult.MISSING_CREDENTIALS : LoginResult.NO_NETWORK_MISSING_CREDENTIALS;
        } else if (!new AndroidPermissionsManager(context).areAllMandatoryPermissionGranted()) {
            loginResult = LoginResult.MISSING_PERMISSIONS;
        } else if (!isNetworkConnected()) {
            // The cloud sign-in needs the server.
            loginResult = LoginResult.NO_NETWORK;
        } else {
            // The sign-in's own credentials when it signed this identity in during this run, else
            // the kept identity signed in again.
            a_2 credentials = AuthWebHelper.getInstance().getCredentials();
            // The credentials are reused when f() and h() joined by '@' equal the kept identity;
            // otherwise new ones are built from the identity's two halves.
            if (credentials == null || !identity.equals(credentials.f() + "@" + credentials.h())) {
                credentials = new a_2(identity.substring(0, at), identity.substring(at + 1), true);
            }
            // Stored before init, so a failed init still leaves this session in place for
            // getSession.
            session = new LoginSession(identity, credentials);
            boolean initialized;
            try {
                initialized = timeIQApi.init(context, session, getServerUrl(context), false,
                        context.getString(R.string.phone_push_sender_id), Boolean.TRUE);
            } catch (RuntimeException e) {
                Log.e(TAG, "login: SDK init failed", e);
                initialized = false;
            }
            if (initialized) {
                loginResult = LoginResult.SUCCESS;
            } else {
                loginResult = LoginResult.SDK_INIT_FAILED;
            }
        }
        Log.d(TAG, "login: " + loginResult);
        return loginResult;
    }

    /**
     * The cloud server's address: the program's setting (this machine), unless prefs hold another.
     */
    public static String getServerUrl(Context context) {
        // The value stored under SERVER_URL_KEY wins; otherwise the cloud_server_host string
        // resource is used.
        return context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE)
                .getString(SERVER_URL_KEY, context.getString(R.string.cloud_server_host));
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True once the background service has set the SDK up for the program.
     */
    public boolean isInitialized() {
        return sdkReady;
    }

    @Override
    public synchronized boolean isLoggedIn() {
        return loginResult == LoginResult.SUCCESS;
    }

    @Override
    public void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }

    @Override
    public void setSdkReady(boolean sdkReady) {
        this.sdkReady = sdkReady;
    }

    @Override
    public boolean isOfflineMode() {
        return !isNetworkConnected();
    }

    @Override
    public synchronized LoginSession getSession() {
        // The empty session is built on each call and not kept; it reports logged out because its
        // credentials are null.
        return session != null ? session : new LoginSession(null, null);
    }

    @Override
    public IAuthCredentialsProvider getContext() {
        return getSession();
    }
}
