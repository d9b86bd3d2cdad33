/*
 * Declares the sign-in calls the program shares, with the outcome of each login attempt given as a
 * LoginResult.
 */
package com.intel.wearable.tlc;

import com.intel.wearable.platform.timeiq.api.common.auth.IAuthCredentialsProvider;

/**
 * The phone program's sign-in state, as SplashActivity, TlcBgService and the screens read it.
 * TLCController implements it.
 */
public interface LoginManager {

    /**
     * TLCController starts at UNKNOWN, sets LOGGED_OUT on logout and sets every other value from a
     * login attempt; only SUCCESS counts as logged in.
     */
    enum LoginResult {
        LOGGED_OUT,
        UNKNOWN,
        MISSING_CREDENTIALS,
        NO_NETWORK_MISSING_CREDENTIALS,
        LOGIN_FAILED,
        WRONG_CREDENTIALS,
        NO_NETWORK,
        SDK_INIT_FAILED,
        MISSING_PERMISSIONS,
        SUCCESS
    }

    /**
     * The result of the last login; the first call logs in with the stored identity.
     */
    LoginResult getLoginStatus();

    /**
     * Same as getLoginStatus.
     */
    LoginResult getLoginResult();

    /**
     * Logs in again with the stored identity unless already logged in.
     */
    void retryLogin();

    /**
     * Signs the user out: the cloud sign-in and the kept identity are dropped, and the status is
     * LOGGED_OUT until the next login.
     */
    void logout();

    /**
     * In TLCController this is true only when the last result is SUCCESS; unlike getLoginStatus,
     * it never starts a login.
     */
    boolean isLoggedIn();

    void setAppRunning(boolean appRunning);

    void setSdkReady(boolean sdkReady);

    /**
     * TLCController reports offline when there is no connected active network.
     */
    boolean isOfflineMode();

    /**
     * TLCController never returns null here: with no session it gives one with no identity, which
     * reports logged out.
     */
    LoginSession getSession();

    /**
     * The credentials provider that the SDK was started with.
     */
    IAuthCredentialsProvider getContext();
}
