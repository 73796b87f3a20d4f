/*
 * Drives phone-number registration in three network steps: request an SMS code, verify the entered
 * code, then register with a verify token and a password. Clicks are dispatched by comparing view
 * ids resolved by name. Each step shows progress and hands its reply to a dedicated callback
 * class, and register and startCountDown are package-visible entry points. A main-looper Handler
 * runs a one-second tick that counts the resend button down from 60 and re-enables it at zero.
 */
package com.peldaria.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.Logger;
import com.peldaria.gamesdk.util.UiUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for the countdown tick; onDestroy removes pending ones.
     */
    private final static int REFRESH_TIME_SECEND = 1001;

    private static final int TIME_TITLE_SECOND = 60;

    private ImageView mBackView;

    private EditText mPhoneNumView;

    private TextView mGetVerifyCodeView;

    private EditText mVerifyCodeView;

    private EditText mPwdView;

    private TextView mRegisterView;

    private TextView mUserAgreementView;

    private RegisterHandler mHandler;

    /**
     * Seconds left before another code may be requested; startCountDown resets it to 60 and only
     * minusSecond lowers it.
     */
    private int mCurrentSecondLeft = TIME_TITLE_SECOND;

    String mVerifyToken;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_register_activity"));

        // Bound to the main looper so ticks run on the UI thread and may touch views directly.
        mHandler = new RegisterHandler(getMainLooper());

        mBackView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_register_back_view"));
        mPhoneNumView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_num_veiw"));
        mGetVerifyCodeView = findViewById(ResourceHelper
                .getId(this, "kk_gamesdk_press_phone_verify_code_veiw"));
        mVerifyCodeView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_verify_code_view"));
        mPwdView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_pwd_view"));
        mRegisterView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_register_result_view"));
        mUserAgreementView = findViewById(ResourceHelper.getId(this,
                "kk_gamesdk_click_user_agreement_view"));

        mBackView.setOnClickListener(this);
        mGetVerifyCodeView.setOnClickListener(this);
        mRegisterView.setOnClickListener(this);
        mUserAgreementView.setOnClickListener(this);

        mVerifyToken = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued tick so handleMessage cannot update views of a destroyed activity.
        mHandler.removeMessages(REFRESH_TIME_SECEND);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.d("RegisterActivity onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "kk_gamesdk_register_back_view")) {
            back();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_press_phone_verify_code_veiw")) {
            getVerifyCode();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_phone_register_result_view")) {
            verifyTokenAndRegister();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_click_user_agreement_view")) {
            userAgreement();
        }
    }

    /**
     * Starts the resend countdown: the button is disabled and the first tick is posted one second
     * later. Trace: 60 becomes 59 at 1 s and 0 at 60 s, and at 61 s the zero check re-enables the
     * button, so it stays disabled about 61 seconds.
     */
    final void startCountDown() {
        mGetVerifyCodeView.setEnabled(false);
        mCurrentSecondLeft = TIME_TITLE_SECOND;
        mHandler.sendEmptyMessageDelayed(REFRESH_TIME_SECEND, 1000);
    }

    private void minusSecond() {
        // Stops at zero, so the counter never goes negative.
        if (mCurrentSecondLeft > 0) {
            mCurrentSecondLeft--;
            mGetVerifyCodeView.setText("(" + mCurrentSecondLeft + ")秒后重新获取");
            mGetVerifyCodeView.setTextColor(UiUtils.getColor(this,
                    ResourceHelper.getColor(this, "kk_gamesdk_color_FFCCCCCC")));
        }
    }

    private void back() {
        finish();
    }

    private void getVerifyCode() {
        Logger.d("RegisterActivity getVerifyCode");
        showProgress(this, "kk_gamesdk_toast_get_verifycode");
        // Progress is shown before validation, so each rejection path must dismiss it. If getText
        // returns null, the empty number is sent without the length check.
        String phoneNum = "";
        if (mPhoneNumView.getText() != null) {
            phoneNum = mPhoneNumView.getText().toString();
            // Only an 11-character entry passes; for example, a 10-digit number is rejected with a
            // toast and no request is sent.
            if (phoneNum.length() != 11) {
                dismissProgress();
                UiUtils.showToast(RegisterActivity.this,
                        ResourceHelper.getString(RegisterActivity.this, "kk_gamesdk_login_toast_invalid_phone_num"));
                return;
            }
        }
        NetworkAgent.getInstance().sendRegisterCode(AccountManager.getInstance().getAppId(), phoneNum,
                new RegisterSendCallback(this));
    }

    private void verifyTokenAndRegister() {
        Logger.d("RegisterActivity verifyTokenAndRegister");
        showProgress(this, "kk_gamesdk_toast_register");
        String phoneNum = "";
        if (mPhoneNumView.getText() != null) {
            phoneNum = mPhoneNumView.getText().toString();
            if (phoneNum.length() != 11) {
                dismissProgress();
                UiUtils.showToast(RegisterActivity.this,
                        ResourceHelper.getString(RegisterActivity.this, "kk_gamesdk_login_toast_invalid_phone_num"));
                return;
            }
        }
        // The code is sent as typed, with no local length or format check.
        String verifyCode = "";
        if (mVerifyCodeView.getText() != null) {
            verifyCode = mVerifyCodeView.getText().toString();
        }

        NetworkAgent.getInstance().verifyCode(AccountManager.getInstance().getAppId(), phoneNum, verifyCode,
                new RegisterVerifyCallback(this));
    }

    /**
     * Final registration step, taking the token from the verify step. It shows no progress itself
     * but dismisses progress on each validation failure. The phone number is read and checked
     * again rather than passed in.
     */
    final void register(String verifyToken) {
        Logger.d("RegisterActivity register");
        String phoneNum = "";
        if (mPhoneNumView.getText() != null) {
            phoneNum = mPhoneNumView.getText().toString();
            if (phoneNum.length() != 11) {
                dismissProgress();
                UiUtils.showToast(RegisterActivity.this,
                        ResourceHelper.getString(RegisterActivity.this, "kk_gamesdk_login_toast_invalid_phone_num"));
                return;
            }
        }
        String pwd = "";
        if (mPwdView.getText() != null) {
            pwd = mPwdView.getText().toString();
            // validatePassword receives the context; this path shows no toast of its own before
            // returning.
            if (!CommonUtils.validatePassword(this, pwd)) {
                dismissProgress();
                return;
            }
        }

        NetworkAgent.getInstance().register(AccountManager.getInstance().getAppId(), phoneNum, verifyToken, pwd,
                new RegisterResultCallback(this));
    }

    private void userAgreement() {
        Logger.d("RegisterActivity userAgreement");
        // Opens the agreement page in WebviewActivity with a localized title; the URL is
        // NetworkAgent.WEB_URL plus a fixed path.
        WebviewActivity.startWebviewActivity(this, NetworkAgent.WEB_URL + "anim/protocol.html",
                ResourceHelper.getString(this, "kk_gamesdk_user_agreement_title"));
    }

    /**
     * Non-static inner class, so the countdown tick can read the activity's counter and views.
     */
    private class RegisterHandler extends Handler {

        public RegisterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_TIME_SECEND) {
                // At zero the button is re-enabled, its colour and label are restored, and no
                // further tick is posted, which ends the chain.
                if (mCurrentSecondLeft == 0) {
                    mGetVerifyCodeView.setEnabled(true);
                    mGetVerifyCodeView
                            .setTextColor(UiUtils.getColor(RegisterActivity.this,
                                    ResourceHelper.getColor(RegisterActivity.this, "kk_gamesdk_color_FFFE8500")));
                    mGetVerifyCodeView.setText(ResourceHelper.getString(RegisterActivity.this,
                            "kk_gamesdk_get_verify_code"));
                } else {
                    RegisterActivity.this.minusSecond();
                    this.sendEmptyMessageDelayed(REFRESH_TIME_SECEND, 1000);
                }
            }
        }
    }
}
