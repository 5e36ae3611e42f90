package com.galratra.driverapp.beta.activities2017;

import android.os.Bundle;
import android.webkit.WebView;

import com.galratra.driverapp.beta.GalraTraWebViewClient;
import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.activities.AnyActivity;

/**
 * Shows GetInitialUrl() in a WebView, with the subclass's client handling the page loads.
 */
public abstract class WebViewActivity extends AnyActivity
{
    protected abstract String GetInitialUrl();

    protected abstract GalraTraWebViewClient GetWebViewClient();

    @Override
    public void onCreate(Bundle _savedState)
    {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_webview);

        WebView w = (WebView)findViewById(R.id.webview);
        // the page scripts (and the client's evaluateJavascript calls) need javascript
        w.getSettings().setJavaScriptEnabled(true);
        w.setWebViewClient(GetWebViewClient());
        w.loadUrl(GetInitialUrl());
    }
}
