/*
 * Shows a web page in an embedded WebView with a title bar and an exit view. Callers pass the URL
 * and title as intent extras through startWebviewActivity, and onCreate reads them back and sets
 * the title. The WebView is configured and loaded only when the URL is non-empty. Page and chrome
 * clients are given this activity, and the WebView is torn down in onDestroy.
 */
package com.peldaria.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.util.Logger;

public class WebviewActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebview;

    /**
     * Extra keys shared by startWebviewActivity and onCreate; changing one side breaks the other.
     */
    public final static String WEBVIEW_TITLE_FLAG = "webview_title";

    public final static String WEBVIEW_URL_FLAG = "webview_url";

    /**
     * Left package-visible, like mReceiveTitle and mTitleView, so classes in this package can
     * reach them.
     */
    ProgressBar mProgressBar;

    private String mUrl;

    private String mTitle;

    String mReceiveTitle;

    TextView mTitleView;

    private RelativeLayout mExitView;

    public static void startWebviewActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(WEBVIEW_URL_FLAG, url);
        intent.putExtra(WEBVIEW_TITLE_FLAG, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_webview_activity"));
        mWebview = findViewById(ResourceHelper.getId(this, "kk_gamesdk_webview"));
        mProgressBar = findViewById(ResourceHelper.getId(this, "kk_gamesdk_webview_progress"));
        mTitleView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_webview_title"));
        mExitView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_webview_exit_view"));
        mExitView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra(WebviewActivity.WEBVIEW_TITLE_FLAG);
            mUrl = intent.getStringExtra(WebviewActivity.WEBVIEW_URL_FLAG);
            mTitleView.setText(mTitle);
            // With a null or empty URL the page stays blank and the WebView keeps its default
            // settings.
            if (!TextUtils.isEmpty(mUrl)) {
                initWebView();
                mWebview.loadUrl(mUrl);
            }
        }
    }

    private void initWebView() {
        WebSettings settings = mWebview.getSettings();
        // The SDK's own agent string is placed first and joined by '+', so the WebView's default
        // agent is kept at the end.
        settings.setUserAgentString(DeviceInfo.userAgent + "+" + settings.getUserAgentString());
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(true);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath("/data/data/" + getPackageName() + "/cache");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebview.setWebViewClient(new WebviewPageClient(this));
        mWebview.setWebChromeClient(new WebviewChromeClient(this));
    }

    @Override
    protected void onDestroy() {
        Logger.d("onDestroy");
        // Loading is stopped and the WebView destroyed before super.onDestroy, then the field is
        // nulled so no later call reaches a destroyed view.
        mWebview.stopLoading();
        mWebview.destroy();
        mWebview = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getId(this, "kk_gamesdk_webview_exit_view")) {
            finish();
        }
    }
}
