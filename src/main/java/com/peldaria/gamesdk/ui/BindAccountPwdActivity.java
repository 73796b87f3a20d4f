/*
 * Second step of binding. The screen receives the phone number, a register flag and a verify token
 * as intent extras under BindAccountActivity's keys, and shows a message chosen by the flag. The
 * bind button checks the password and sends app id, phone, open id, token and password to
 * NetworkAgent. The forgot-password link replaces this screen with ForgetPwdActivity.
 */
package com.peldaria.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.Logger;

public class BindAccountPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;
    private TextView mBindView, mDescView, mForgetPwdView;
    private EditText mPwdView;
    /**
     * False unless the starting intent carries KEY_IS_REGISTER as true.
     */
    private boolean isRegister;

    /**
     * Writes the three extras that onCreate and bindAccount read back.
     */
    public static void startActivity(Context context, String phoneNum, boolean isRegister, String verifyToken) {
        Intent intent = new Intent(context, BindAccountPwdActivity.class);
        intent.putExtra(BindAccountActivity.KEY_PHONE_NUM, phoneNum);
        intent.putExtra(BindAccountActivity.KEY_IS_REGISTER, isRegister);
        intent.putExtra(BindAccountActivity.KEY_VERIFY_TOKEN, verifyToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_bind_account_pwd_activity"));
        mPwdView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_edit_bind_pwd_view"));
        mDescView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_bind_account_pwd_view"));
        mBackView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_bind_pwd_back_view"));
        mBindView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_do_bind_view"));
        mForgetPwdView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_forget_pwd_view"));
        mBackView.setOnClickListener(this);
        mBindView.setOnClickListener(this);
        mForgetPwdView.setOnClickListener(this);

        if (null != getIntent()) {
            isRegister = getIntent().getBooleanExtra(BindAccountActivity.KEY_IS_REGISTER, false);
        }
        // True selects the already-registered message, false the never-registered one.
        String desc = isRegister ? ResourceHelper.getString(this, "kk_gamesdk_bind_account_already") :
                ResourceHelper.getString(this, "kk_gamesdk_bind_account_never");
        mDescView.setText(desc);
    }

    @Override
    public void onBackPressed() {
        Logger.d("BindAccountPwdActivity onBackPressed");
        back();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "kk_gamesdk_bind_pwd_back_view")) {
            back();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_do_bind_view")) {
            bindAccount();
        } else if(id == ResourceHelper.getId(this, "kk_gamesdk_forget_pwd_view")) {
            forgetPwd();
        }
    }

    private void back() {
        Logger.d("BindAccountPwdActivity back");
        finish();
    }

    private void forgetPwd() {
        // Opens the forgot-password screen as opened from binding and closes this screen.
        ForgetPwdActivity.startActivity(this, ForgetPwdActivity.FROM_BIND);
        finish();
    }

    /**
     * The second showProgress call closes the first dialog and opens a new one, because
     * showProgress replaces any dialog still showing.
     */
    private void bindAccount() {
        Logger.d("BindAccountPwdActivity bindAccount");
        showProgress(BindAccountPwdActivity.this, "kk_gamesdk_toast_bind_account");
        Logger.d("BindAccountPwdActivity bindAccount");
        showProgress(this, "kk_gamesdk_toast_bind_account");

        String phoneNum = "";
        if (null != getIntent()) {
            // getStringExtra gives null when the extra is missing, so phoneNum and verifyToken may
            // be null rather than empty.
            phoneNum = getIntent().getStringExtra(BindAccountActivity.KEY_PHONE_NUM);
        }
        String gamesdkOpenId = AccountManager.getInstance().getOpenId(this);
        String verifyToken = "";
        if (null != getIntent()) {
            verifyToken = getIntent().getStringExtra(BindAccountActivity.KEY_VERIFY_TOKEN);
        }
        String password = "";
        if (null != mPwdView.getText()) {
            password = mPwdView.getText().toString();
            // Validation runs only when the field has text; a rejected password closes the
            // progress dialog and returns before any request is made.
            if (!CommonUtils.validatePassword(this, password)) {
                dismissProgress();
                return;
            }
        }
        String appId = AccountManager.getInstance().getAppId();
        // The callback holds this activity, which owns the progress dialog.
        NetworkAgent.getInstance().bindAccount(appId, phoneNum, gamesdkOpenId, verifyToken, password, new BindPwdCallback(BindAccountPwdActivity.this));
    }

}
