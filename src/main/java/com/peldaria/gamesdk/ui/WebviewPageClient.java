/*
 * Drives the WebviewActivity progress bar around page loads, showing it when a page starts and
 * hiding it when the page finishes, while URL handling and certificate errors fall through to the
 * WebViewClient defaults. mProgressBar must be set before the first page loads, as both handlers
 * call it directly.
 */
package com.peldaria.gamesdk.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebviewPageClient extends WebViewClient {
    final WebviewActivity activity;

    WebviewPageClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning the default lets the WebView load each link in place rather than handing it to
        // another app.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Default handling cancels the load on certificate errors
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.mProgressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
