/*
 * First step of binding a phone number: the user types a number, asks for a verification code,
 * then submits the code. Each request shows a progress dialog and goes through NetworkAgent with a
 * callback that holds this activity. A main-looper handler runs a 60-second countdown on the
 * get-code button through mCurrentSecondLeft, which startCountDown resets. startCountDown has
 * package access, so code outside this class starts the countdown, and onDestroy removes pending
 * ticks.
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
import com.peldaria.gamesdk.util.Logger;
import com.peldaria.gamesdk.util.UiUtils;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys that BindAccountPwdActivity writes and reads back.
     */
    public static final String KEY_PHONE_NUM = "key_bind_account_phone_num";

    public static final String KEY_VERIFY_TOKEN = "key_verify_token";
    public static final String KEY_IS_REGISTER = "key_is_register";

    /**
     * Message code for one countdown tick, sent every 1000 ms.
     */
    private static final int REFRESH_TIME_SECEND = 1001;
    private static final int TIME_TITLE_SECOND = 60;

    private EditText mVerfyCodeView, mPhoneView;
    private ImageView mBackView;
    private TextView mGetVerifyCodeView;
    private TextView mNextStepView;

    /**
     * Seconds left on the countdown, shared by the handler and startCountDown.
     */
    private int mCurrentSecondLeft = TIME_TITLE_SECOND;

    private CountDownHandler mHandler;

    public static final void startActivity(Context context) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_bind_account_activity"));
        // Bound to the main looper, so ticks run on the UI thread and may change views.
        mHandler = new CountDownHandler(getMainLooper());
        mVerfyCodeView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_bind_phone_verify_code_view"));
        mPhoneView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_bind_phone_num_veiw"));
        mBackView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_bind_back_view"));
        mGetVerifyCodeView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_press_bind_phone_verify_code_veiw"));
        mNextStepView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_bind_next_step"));
        mBackView.setOnClickListener(this);
        mGetVerifyCodeView.setOnClickListener(this);
        mNextStepView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        Logger.d("BindAccountActivity onBackPressed");
        back();
    }

    /**
     * On every click, ids are looked up by resource name through ResourceHelper and compared in
     * turn.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "kk_gamesdk_bind_back_view")) {
            back();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_press_bind_phone_verify_code_veiw")) {
            getVerifyCode();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_bind_next_step")) {
            nextStep();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("BindAccountActivity onDestroy");
        // Dropping the pending tick stops the handler from updating views of a destroyed screen.
        mHandler.removeMessages(REFRESH_TIME_SECEND);
        super.onDestroy();
    }

    private class CountDownHandler extends Handler {

        public CountDownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.d("handleMessage " + msg.what);
            // Trace from 60: each tick lowers the count and reposts, so after 60 ticks the text
            // shows (0). The 61st tick, about 61 seconds after start, finds zero and re-enables
            // the button with its original colour and text.
            if (msg.what == REFRESH_TIME_SECEND) {
                if (mCurrentSecondLeft == 0) {
                    mGetVerifyCodeView.setEnabled(true);
                    mGetVerifyCodeView.setTextColor(UiUtils.getColor(BindAccountActivity.this, ResourceHelper.getColor(BindAccountActivity.this, "kk_gamesdk_color_FFFE8500")));
                    mGetVerifyCodeView.setText(ResourceHelper.getString(BindAccountActivity.this, "kk_gamesdk_get_verify_code"));
                } else {
                    minusSecond();
                    sendEmptyMessageDelayed(REFRESH_TIME_SECEND, 1000);
                }
            }
        }

    }

    /**
     * Disables the button and resets the count to 60 before the first tick, which is posted one
     * second later.
     */
    final void startCountDown() {
        Logger.d("handleMessage startCountDown");
        mGetVerifyCodeView.setEnabled(false);
        mCurrentSecondLeft = TIME_TITLE_SECOND;
        mHandler.sendEmptyMessageDelayed(REFRESH_TIME_SECEND, 1000);
    }

    private void minusSecond() {
        // The guard keeps the count from going below zero; the label shows the seconds left in the
        // countdown colour.
        if (mCurrentSecondLeft > 0) {
            mCurrentSecondLeft--;
            mGetVerifyCodeView.setText("(" + mCurrentSecondLeft + ")" + "秒后重新获取");
            mGetVerifyCodeView.setTextColor(UiUtils.getColor(BindAccountActivity.this, ResourceHelper.getColor(BindAccountActivity.this, "kk_gamesdk_color_FFCCCCCC")));
        }
    }

    private void back() {
        Logger.d("BindAccountActivity back");
        finish();
    }

    private void getVerifyCode() {
        Logger.d("BindAccountActivity getVerifyCode");
        showProgress(this, "kk_gamesdk_toast_get_verifycode");
        // Defaults to an empty string when the field has no text; the number is sent as typed.
        String phoneNum = "";
        if (null != mPhoneView.getText()) {
            phoneNum = mPhoneView.getText().toString();
        }
        String appId = AccountManager.getInstance().getAppId();
        NetworkAgent.getInstance().sendBindCode(appId, phoneNum, new BindAccountCallback(BindAccountActivity.this));
    }

    private void nextStep() {
        Logger.d("BindAccountActivity nextStep");
        showProgress(this, "kk_gamesdk_toast_verify_verifycode");
        String phoneNum = "";
        if (null != mPhoneView.getText()) {
            phoneNum = mPhoneView.getText().toString();
        }
        String verifyCode = "";
        if (null != mVerfyCodeView.getText()) {
            verifyCode = mVerfyCodeView.getText().toString();
        }
        String appId = AccountManager.getInstance().getAppId();
        // The callback also receives the phone number entered here.
        NetworkAgent.getInstance().verifyCode(appId, phoneNum, verifyCode, new BindVerifyCodeCallback(BindAccountActivity.this, phoneNum));
    }

}
