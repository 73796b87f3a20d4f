/*
 * Runs a password reset by phone in three network steps: getVerifyCode asks the server to send a
 * reset code to the typed number, submit asks it to check the typed code, and resetPwd sends the
 * number, a code and the new password. Each request reads its fields at call time, passes the app
 * id from AccountManager and hands the outcome to a callback object that is given this activity. A
 * main-thread RefreshHandler drives a once-a-second countdown that keeps the get-code button
 * disabled. mCurrentSecondLeft is the counter it shares with startCountDown, which resets it, and
 * onDestroy stops the ticks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.util.Logger;
import com.peldaria.gamesdk.util.UiUtils;
import com.peldaria.gamesdk.rest.NetworkAgent;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mVeryfyCodeView;
    private EditText mPwdView;
    private EditText mPhoneView;

    private ImageView mBackView;

    private TextView mTitleView;
    private TextView mGetVerifyCodeView;
    private RelativeLayout mUserAgreementView;
    private TextView mSubmit;

    /**
     * Seconds left before the get-code button is enabled again; startCountDown resets it to 60,
     * and minusSecond lowers it but never below zero.
     */
    private int mCurrentSecondLeft = TIME_TITLE_SECOND;
    private RefreshHandler mHandler;

    private static final int TIME_TITLE_SECOND = 60;
    /**
     * The what code of the single countdown tick message; onDestroy removes pending ticks by this
     * code.
     */
    private static final int REFRESH_TIME_SECEND = 1001;

    /**
     * Intent extra key under which startActivity stores the caller, FROM_LOGIN or FROM_BIND.
     */
    public static final String KEY_FROM = "key_from";
    public static final int FROM_LOGIN = 0;
    public static final int FROM_BIND = 1;

    public static void startActivity(Context context, int from) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the register screen layout; the agreement block is hidden and the title and
        // submit label are replaced below so it reads as a reset form.
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_register_activity"));

        // Bound to the main looper so handleMessage can update views directly.
        mHandler = new RefreshHandler(getMainLooper());

        mPwdView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_pwd_view"));
        mVeryfyCodeView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_verify_code_view"));
        mPhoneView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_num_veiw"));
        mBackView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_register_back_view"));
        mGetVerifyCodeView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_press_phone_verify_code_veiw"));
        mSubmit = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_register_result_view"));
        mTitleView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_register_desc_view"));

        mUserAgreementView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_user_agreement_view_layout"));
        mUserAgreementView.setVisibility(View.GONE);

        mBackView.setOnClickListener(this);
        mGetVerifyCodeView.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        mTitleView.setText(ResourceHelper.getString(this, "kk_gamesdk_forget_pwd_desc"));
        mSubmit.setText(ResourceHelper.getString(this, "kk_gamesdk_submit"));
    }

    private class RefreshHandler extends Handler {

        public RefreshHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each tick first checks for zero, then counts down and schedules the next tick one second
         * later. Starting from 60, the ticks show 59 down to 0. The tick that finds 0 restores the
         * orange color and the label, enables the button and posts nothing more, so the loop ends
         * about 61 seconds after startCountDown.
         */
        @Override public void handleMessage(Message msg) {
            if (msg.what == REFRESH_TIME_SECEND) {
                if (mCurrentSecondLeft == 0) {
                    mGetVerifyCodeView.setEnabled(true);
                    mGetVerifyCodeView.setTextColor(
                            UiUtils.getColor(ForgetPwdActivity.this, ResourceHelper.getColor(ForgetPwdActivity.this, "kk_gamesdk_color_FFFE8500")));
                    mGetVerifyCodeView.setText(ResourceHelper.getString(ForgetPwdActivity.this, "kk_gamesdk_get_verify_code"));
                    return;
                }
                minusSecond();
                sendEmptyMessageDelayed(REFRESH_TIME_SECEND, 1000);
            }
        }
    }

    /**
     * Ids are looked up by name through ResourceHelper on each click and compared with the clicked
     * view; any other view is ignored.
     */
    @Override public void onClick(View view) {
        if (view.getId() == ResourceHelper.getId(this, "kk_gamesdk_register_back_view")) {
            back();
        } else if (view.getId() == ResourceHelper.getId(this, "kk_gamesdk_press_phone_verify_code_veiw")) {
            getVerifyCode();
        } else if (view.getId() == ResourceHelper.getId(this, "kk_gamesdk_phone_register_result_view")) {
            submit();
        }
    }

    @Override protected void onDestroy() {
        // Drops a queued tick so the handler does not touch the views of a destroyed activity.
        mHandler.removeMessages(REFRESH_TIME_SECEND);
        super.onDestroy();
    }

    private void back() {
        finish();
    }

    /**
     * Disables the button before counting so the code cannot be requested twice; the label keeps
     * its old text until the first tick arrives one second later.
     */
    final void startCountDown() {
        mGetVerifyCodeView.setEnabled(false);
        mCurrentSecondLeft = TIME_TITLE_SECOND;
        mHandler.sendEmptyMessageDelayed(REFRESH_TIME_SECEND, 1000);
    }

    /**
     * Acts only while the counter is positive, so a tick at zero changes nothing; each step shows
     * the remaining seconds in gray.
     */
    private void minusSecond() {
        if (mCurrentSecondLeft > 0) {
            mCurrentSecondLeft--;
            mGetVerifyCodeView.setText("(" + mCurrentSecondLeft + ")秒后重新获取");
            mGetVerifyCodeView.setTextColor(
                    UiUtils.getColor(this, ResourceHelper.getColor(this, "kk_gamesdk_color_FFCCCCCC")));
        }
    }

    private void getVerifyCode() {
        Logger.d("ForgetPwdActivity getVerifyCode");
        // Shows a progress indicator before the request; this method does not close it.
        showProgress(this, "kk_gamesdk_toast_get_verifycode");

        String accountId = "";
        // Empty text is sent as an empty string; the number is not checked here.
        if (mPhoneView.getText() != null) {
            accountId = mPhoneView.getText().toString();
        }

        NetworkAgent.getInstance()
                .sendResetCode(AccountManager.getInstance().getAppId(), accountId,
                        new ForgetPwdSendCallback(this));
    }

    private void submit() {
        Logger.d("ForgetPwdActivity submit");
        showProgress(this, "kk_gamesdk_toast_find_pwd");

        // Only checks the code; the new password is sent later by resetPwd.
        String accountId = "", code = "";
        if (mPhoneView.getText() != null) {
            accountId = mPhoneView.getText().toString();
        }

        if (mVeryfyCodeView.getText() != null) {
            code = mVeryfyCodeView.getText().toString();
        }

        NetworkAgent.getInstance()
                .verifyCode(AccountManager.getInstance().getAppId(), accountId, code,
                        new ForgetPwdVerifyCallback(this));
    }

    /**
     * Takes the code as a parameter instead of reading the code field, and reads the number and
     * password fields when called.
     */
    final void resetPwd(String code) {
        String accountId = "";
        if (mPhoneView.getText() != null) {
            accountId = mPhoneView.getText().toString();
        }

        String password = "";
        if (mPwdView.getText() != null) {
            password = mPwdView.getText().toString();
        }

        NetworkAgent.getInstance()
                .resetPwd(AccountManager.getInstance().getAppId(), accountId, code, password,
                        new ForgetPwdResetCallback(this));
    }
}
