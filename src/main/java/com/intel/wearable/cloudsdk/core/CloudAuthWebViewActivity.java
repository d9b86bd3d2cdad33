package com.intel.wearable.cloudsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CloudAuthWebViewActivity extends Activity {

    static Activity currentActivity =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The static field holds the most recently created instance and is never reset in this
        // class.
        currentActivity = this;
        // Obtain a reference to our WebView from the resources.
        WebView mWebView = (WebView) findViewById(R.id.authView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // always bypass and clear the cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);

        // One shared helper instance acts as the client for every activity instance.
        mWebView.setWebViewClient(AuthWebHelper.getInstance());


        // With null data this sends a POST with an empty body to the auth URL.
        mWebView.postUrl(AuthWebHelper.getInstance().getAuthUrl(), null);

    }


}
