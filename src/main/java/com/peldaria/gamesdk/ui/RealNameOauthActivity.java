/*
 * Collects a real name and an ID card number, encrypts each with AesUtil, URL-encodes the results
 * and sends them through NetworkAgent.addRealName. RealNameOauthCallback handles the reply. When
 * RealNameHelper reports that real-name checks are enabled, the exit link is hidden and Back is
 * ignored, so the user cannot leave through either of them.
 */
package com.peldaria.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaria.gamesdk.crypto.AesUtil;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.util.UiUtils;
import com.peldaria.gamesdk.rest.NetworkAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RealNameOauthActivity extends BaseActivity implements View.OnClickListener {

    private TextView mExitView, mSubmitView;
    private EditText mRealNameView, mIDCardView;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RealNameOauthActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_real_name_oauth_activity"));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mExitView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_real_name_oauth_exit_view"));
        mRealNameView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_real_name"));
        mIDCardView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_real_name_idcard"));
        mSubmitView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_real_name_submit_btn"));

        mExitView.setOnClickListener(this);
        // The two input fields also send their clicks to onClick, where no branch matches them.
        mRealNameView.setOnClickListener(this);
        mIDCardView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);

        if (RealNameHelper.isRealNameEnabled(this)) {
            mExitView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceHelper.getId(this, "kk_gamesdk_real_name_oauth_exit_view")) {
            exit();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_real_name_submit_btn")) {
            // An encoding failure is only printed; no request is sent and no message is shown.
            try {
                submit();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (RealNameHelper.isRealNameEnabled(this)) return;
        super.onBackPressed();
    }

    private void exit() {
        finish();
    }

    private void submit() throws UnsupportedEncodingException {
        String realName = "";
        if (mRealNameView.getText() != null) {
            // Each field is encrypted with the same fixed key before the empty check, so that
            // check tests the encrypted text.
            realName = AesUtil.encodeAES(mRealNameView.getText().toString(), "REPLACE_WITH_KEY");
        }

        String idCard = "";
        if (mIDCardView.getText() != null) {
            idCard = AesUtil.encodeAES(mIDCardView.getText().toString(), "REPLACE_WITH_KEY");
        }

        // An empty result for either field blocks the request and shows an error toast.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            UiUtils.showToast(this, ResourceHelper.getString(this, "kk_gamesdk_real_name_edit_error"));
            return;
        }

        // Both encrypted strings are URL-encoded as UTF-8 before they are sent as request values.
        NetworkAgent.getInstance()
                .addRealName(URLEncoder.encode(realName, "UTF-8"),
                        URLEncoder.encode(idCard, "UTF-8"),
                        new RealNameOauthCallback(this));
    }
}
