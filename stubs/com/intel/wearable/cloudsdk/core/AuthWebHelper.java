// Stand-in for the maker's cloud SDK sign-in (sign-in services are not rebuilt here): the client
// of CloudAuthWebViewActivity's web view. startSignIn opens that activity on the stand-in server's
// sign-in page; once the page has loaded, the identity it was given (name@domain) is signed in,
// the activity closes and the listener gets the credentials (an a_2) that the SDK's HTTP provider
// sends with every request.
package com.intel.wearable.cloudsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthWebHelper extends WebViewClient {

    /** the path of the sign-in page on the server */
    public static final String SIGN_IN_PATH = "/CloudCoreSDK/service/runtime/signIn";

    /** told the outcome of a sign-in */
    public interface SignInListener {
        /** @param credentials the signed-in user's credentials, null when the sign-in failed */
        void onSignIn(a_2 credentials);
    }

    private static final AuthWebHelper s_instance = new AuthWebHelper();

    private String m_authUrl;
    private String m_identity;
    private SignInListener m_listener;
    private a_2 m_credentials;

    public static AuthWebHelper getInstance() {
        return s_instance;
    }

    /**
     * Opens the sign-in page of the server at serverHost (scheme, host and port) for identity.
     */
    public synchronized void startSignIn(Context context, String serverHost, String identity, SignInListener listener) {
        m_identity = identity;
        m_listener = listener;
        m_authUrl = Uri.parse(serverHost + SIGN_IN_PATH).buildUpon().appendQueryParameter("identity", identity).build().toString();
        Intent intent = new Intent(context, CloudAuthWebViewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** the URL that the sign-in page is posted to */
    public synchronized String getAuthUrl() {
        return m_authUrl;
    }

    /** the credentials of the signed-in user, null when no one is signed in */
    public synchronized a_2 getCredentials() {
        return m_credentials;
    }

    public synchronized void signOut() {
        if (m_credentials != null) {
            m_credentials.signOut();
            m_credentials = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SignInListener listener;
        a_2 credentials;
        synchronized (this) {
            if (m_authUrl == null || url == null || !url.startsWith(m_authUrl)) {
                return;
            }
            int at = m_identity == null ? -1 : m_identity.indexOf('@');
            credentials = at > 0 && at < m_identity.length() - 1
                    ? new a_2(m_identity.substring(0, at), m_identity.substring(at + 1), true) : null;
            m_credentials = credentials;
            listener = m_listener;
            m_listener = null;
            m_authUrl = null;
        }
        Activity page = CloudAuthWebViewActivity.currentActivity;
        if (page != null) {
            page.finish();
        }
        if (listener != null) {
            listener.onSignIn(credentials);
        }
    }
}
