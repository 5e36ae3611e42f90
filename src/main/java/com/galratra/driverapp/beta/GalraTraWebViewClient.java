package com.galratra.driverapp.beta;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for WebViewActivity. By default the view is hidden while a page loads and shown
 * when it has finished; a subclass returning false from UseDefaultShowHideBehavior drives
 * visibility itself through Commands.
 */
public class GalraTraWebViewClient extends WebViewClient
{
    /**
     * Hides and shows the WebView this client is loading pages into.
     */
    public class WebViewCommands
    {
        private WebView oView;

        public void HideWebView()
        {
            if(oView != null)
                oView.setVisibility(View.INVISIBLE);
        }

        public void ShowWebView()
        {
            if(oView != null)
                oView.setVisibility(View.VISIBLE);
        }
    }

    protected final WebViewCommands Commands = new WebViewCommands();

    public boolean UseDefaultShowHideBehavior()
    {
        return true;
    }

    public void onPageLoadStarted(WebView _view, String _url, Bitmap _favicon)
    {
    }

    public void onPageLoadFinished(WebView _view, String _url)
    {
    }

    /**
     * Certificate errors; by default the load is cancelled, as WebViewClient does.
     */
    public void onSslError(WebView _view, SslErrorHandler _handler, SslError _error)
    {
        _handler.cancel();
    }

    @Override
    public void onReceivedSslError(WebView _view, SslErrorHandler _handler, SslError _error)
    {
        onSslError(_view, _handler, _error);
    }

    @Override
    public void onPageStarted(WebView _view, String _url, Bitmap _favicon)
    {
        super.onPageStarted(_view, _url, _favicon);
        Commands.oView = _view;

        if(UseDefaultShowHideBehavior())
            Commands.HideWebView();

        onPageLoadStarted(_view, _url, _favicon);
    }

    @Override
    public void onPageFinished(WebView _view, String _url)
    {
        super.onPageFinished(_view, _url);
        Commands.oView = _view;

        onPageLoadFinished(_view, _url);

        if(UseDefaultShowHideBehavior())
            Commands.ShowWebView();
    }
}
