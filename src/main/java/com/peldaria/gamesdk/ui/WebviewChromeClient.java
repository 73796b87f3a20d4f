package com.peldaria.gamesdk.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Pushes the page title and load progress into the activity's fields and views.
 */
class WebviewChromeClient extends WebChromeClient {
    final WebviewActivity activity;

    WebviewChromeClient(WebviewActivity activity) {
        this.activity = activity;
    }


    /**
     * This does not override onReceivedTitle. It forwards to it and also keeps the title in
     * mReceiveTitle.
     */
    public void setPageTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        activity.mReceiveTitle = title;
        if(activity.mTitleView != null){
            activity.mTitleView.setText(title);
        }
    }

    public void setPageProgress(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (activity.mProgressBar != null) {
            activity.mProgressBar.setProgress(progress);
        }
    }
}
