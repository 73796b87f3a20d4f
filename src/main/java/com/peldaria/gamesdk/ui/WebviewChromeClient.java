/*
 * Forwards WebView title and loading-progress events into the WebviewActivity header: each new
 * title goes to mReceiveTitle and mTitleView, and each progress value to mProgressBar. A null view
 * only skips that view's update.
 */
package com.peldaria.gamesdk.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebviewChromeClient extends WebChromeClient {
    final WebviewActivity activity;

    WebviewChromeClient(WebviewActivity activity) {
        this.activity = activity;
    }


    /**
     * Calls super.onReceivedTitle, keeps the title in mReceiveTitle and shows it in the header.
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        activity.mReceiveTitle = title;
        if(activity.mTitleView != null){
            activity.mTitleView.setText(title);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (activity.mProgressBar != null) {
            // progress is the WebView's 0 to 100 load percentage, set directly as the bar's value.
            activity.mProgressBar.setProgress(progress);
        }
    }
}
