/*
 * Shows the driver documents web page in a WebView. The WebView is hidden while each page loads
 * and shown again when it finishes. When a loaded URL ends in techsupport.aspx, jQuery scripts
 * fill the company ID and driver number from settings. If a circuit PIN is stored, they also fill
 * it and click the login button.
 */
package com.galratra.driverapp.beta.activities2017;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galratra.driverapp.beta.GalraTraWebViewClient;
import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.Settable;

public class DriverDocumentActivity extends WebViewActivity
{
    @Override
    protected String GetInitialUrl()
    {
        return "https://www.driverportal.example/support/Documents.aspx";
    }

    @Override
    protected GalraTraWebViewClient GetWebViewClient()
    {
        return new GalraTraWebViewClient()
        {
            @Override
            public boolean UseDefaultShowHideBehavior()
            {
                return false;
            }

            @Override
            public void onPageLoadStarted(WebView _view, String _url, Bitmap _favicon)
            {
                // Hiding at each start and showing at each finish keeps half-loaded pages, and the
                // login form before it is filled, out of sight.
                Commands.HideWebView();
            }

            @Override
            public void onPageLoadFinished(WebView _view, String _url)
            {
                // Lower-casing makes the match case-insensitive, so both TechSupport.aspx and
                // techsupport.aspx trigger the login fill.
                if(_url.toLowerCase().endsWith("techsupport.aspx"))
                {
                    populateLogins(_view);
                }

                Commands.ShowWebView();
            }

            // The scripts return nothing useful, so a callback that drops the result is passed to
            // each evaluateJavascript call.
            private ValueCallback<String> noCallbackRequired()
            {
                return new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String value) {
                        return;
                    }
                };
            }

            //escapes a value for use inside a single-quoted javascript string
            private String escapeJs(String _value)
            {
                // String.valueOf turns a null setting into the text null rather than throwing.
                // Backslashes are doubled first so the later escapes are not doubled again: O'Neil
                // becomes O\'Neil.
                return String.valueOf(_value).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }

            private void populateLogins(WebView _view)
            {
                String cid = SETTINGSMANAGER.SETTINGS.COMPANY_ID.getValue(DriverDocumentActivity.this);
                String dcs = SETTINGSMANAGER.SETTINGS.DRIVER_CALL_SIGN.getValue(DriverDocumentActivity.this);
                Settable pin = SETTINGSMANAGER.SETTINGS.CIRCUIT_PIN;

                //populate company id
                String js = "$('#txtLoginDriver_CompanyID').val('" + escapeJs(cid) + "');";

                // Each script runs in the page and needs jQuery ($) to be loaded there.
                _view.evaluateJavascript(js,noCallbackRequired());

                //populate driver number
                js = "$('#txtLoginDriver_DriverNumber').val('" + escapeJs(dcs) + "');";

                _view.evaluateJavascript(js,noCallbackRequired());

                //now do the pin and the button
                if(pin.isSet(DriverDocumentActivity.this))
                {
                    // The PIN is set only when stored. Without it, the company and driver fields
                    // are filled but login is left for the driver to finish.
                    js = "$('#txtLoginDriver_CircuitPIN').val('" + escapeJs(pin.getValue(DriverDocumentActivity.this)) + "');";

                    _view.evaluateJavascript(js,noCallbackRequired());

                    js = "$('#btnLoginDriver').click();";
                    _view.evaluateJavascript(js,noCallbackRequired());
                }
            }

            //certificate errors are left unhandled here: the load is neither proceeded nor cancelled
            @Override
            public void onSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                return;
            }
        };
    }
}
