/*
 * Presents the SDK login screen and routes each button to a sign-in path. Phone number and
 * password go through AccountManager.login, device and KK_ACCOUNT logins through
 * loginByAccountType, and other buttons lead to signup, password reset or single sign-on through
 * an external app. For SSO, appOAuth launches a custom-scheme URI. The returned session extra is
 * handled by getIntentData from onCreate or onNewIntent, which stores it as the token and starts a
 * KK_ACCOUNT login. The result callback is captured in onCreate and gets onCancel when the user
 * exits, and the package-visible track and saLogLogin helpers record profile, new-user and login
 * events with the current app id.
 */
package com.peldaria.gamesdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaria.gamesdk.OauthResultCallBack;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.AccountType;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.Logger;
import com.peldaria.gamesdk.util.UiUtils;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.analytics.EventTracker;
import com.peldaria.gamesdk.tracker.entity.LoginModel;
import com.peldaria.gamesdk.tracker.entity.NewUserModel;
import com.peldaria.gamesdk.tracker.entity.ProfileSetModel;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Captured once in onCreate from AccountManager; it may be null, which exit checks.
     */
    OauthResultCallBack<OauthResultModel> mOauthCallBack;

    private EditText mAccountEditView;
    private EditText mPwdEditView;
    private TextView mAccountLoginView;
    private TextView mAccountSignupView;
    private TextView mDeviceLoginView;
    private View mExitView;

    private TextView mForgetPwd;

    // 应用单点登录相关
    private View mLayoutAccountPwdLogin;
    private View mLayoutAppSSOLogin;
    private Button mBtnAppSSOLogin;
    /**
     * Intent extra that holds the session when the SSO app returns to this screen.
     */
    private final String INTENT_KEY_SESSION = "session";
    private TextView mPhoneLoginView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so an SSO return that creates a new instance starts its
        // login at once.
        getIntentData(getIntent());
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_login_activity"));
        initView();
        mOauthCallBack = AccountManager.getInstance().getResultCallback();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 主要是处理应用单点登录的逻辑
        getIntentData(intent);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        Logger.d("LoginActivity onBackPressed");
        // Closes any progress left from an SSO or login request, then exits the same way as the
        // exit button, reporting a cancel.
        dismissProgress();
        exit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceHelper.getId(this, "kk_gamesdk_login_btn")) {
            accountOAuth();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_signup_btn")) {
            signup();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_device_login_btn")) {
            deviceLogin();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_login_exit_view")) {
            exit();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_forget_pwd_btn")) {
            forgetPwd();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_btn_app_sso_login")) {
            appOAuth();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_phone_login_btn")) {
            phoneLogin();
        }
    }

    private void initView() {
        mLayoutAccountPwdLogin = findViewById(ResourceHelper.getId(this, "layout_account_pwd_login"));
        mLayoutAppSSOLogin = findViewById(ResourceHelper.getId(this, "layout_app_sso_login"));

        mAccountEditView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_login"));
        mPwdEditView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_pwd"));
        mAccountLoginView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_login_btn"));
        mAccountSignupView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_signup_btn"));
        mBtnAppSSOLogin = findViewById(ResourceHelper.getId(this, "kk_gamesdk_btn_app_sso_login"));
        mDeviceLoginView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_device_login_btn"));
        mExitView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_login_exit_view"));

        mForgetPwd = findViewById(ResourceHelper.getId(this, "kk_gamesdk_forget_pwd_btn"));

        mPhoneLoginView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_phone_login_btn"));
        // Only one of the two login blocks is shown; the phone login link appears only with the
        // SSO block and switches back to the password form.
        if (shouldShowAppSSOLoginLayout()) {
            mLayoutAccountPwdLogin.setVisibility(View.GONE);
            mLayoutAppSSOLogin.setVisibility(View.VISIBLE);
            mPhoneLoginView.setVisibility(View.VISIBLE);
        } else {
            mLayoutAccountPwdLogin.setVisibility(View.VISIBLE);
            mLayoutAppSSOLogin.setVisibility(View.GONE);
            mPhoneLoginView.setVisibility(View.GONE);
        }

        mAccountLoginView.setOnClickListener(this);
        mAccountSignupView.setOnClickListener(this);
        mDeviceLoginView.setOnClickListener(this);
        mExitView.setOnClickListener(this);
        mForgetPwd.setOnClickListener(this);
        mBtnAppSSOLogin.setOnClickListener(this);
        mPhoneLoginView.setOnClickListener(this);
    }

    private void getIntentData(Intent intent) {
        // Only intents carrying the session extra are acted on; any other intent leaves the screen
        // as it is.
        if (intent.hasExtra(INTENT_KEY_SESSION)) {
            String session = intent.getStringExtra(INTENT_KEY_SESSION);
            // An empty or null session counts as a failed SSO and returns before the token is
            // touched.
            if (TextUtils.isEmpty(session)) {
                UiUtils.showToast(this, ResourceHelper.getString(this, "kk_gamesdk_app_sso_failed"));
                dismissProgress();
                return;
            }
            // 更新session
            if (!AccountManager.getInstance().getToken(this).equals(session)) {
                // The token is written only when it differs from the stored one.
                AccountManager.getInstance().setToken(this, session);
            }

            UiUtils.showToast(this, ResourceHelper.getString(this, "kk_gamesdk_app_sso_success"));
            dismissProgress();
            // With the session stored, logs in through the KK_ACCOUNT path.
            appSSOLogin();
        }
    }

    private void phoneLogin() {
        mLayoutAccountPwdLogin.setVisibility(View.VISIBLE);
        mLayoutAppSSOLogin.setVisibility(View.GONE);
        mPhoneLoginView.setVisibility(View.GONE);
    }

    private void appOAuth() {
        String appId = AccountManager.getInstance().getAppId();
        String packageName = this.getPackageName();
        String sdkVersion = CommonUtils.getSdkVersion();
        // Without an app id there is nothing to send, so the SSO attempt fails at once.
        if (TextUtils.isEmpty(appId)) {
            UiUtils.showToast(this, ResourceHelper.getString(this, "kk_gamesdk_app_sso_failed"));
            return;
        }

        StringBuilder sb = new StringBuilder("CyvetecSSO://");
        sb.append("?app_id=").append(appId);
        sb.append("&package_name=").append(packageName);
        sb.append("&sdk_version=").append(sdkVersion);

        // No action or component is set, so Android resolves the target app from the URI data
        // alone.
        Intent intent = new Intent();
        intent.setData(Uri.parse(sb.toString()));
        showProgress(this, "kk_gamesdk_toast_account_app_sso_processing");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(this, ResourceHelper.getString(this, "kk_gamesdk_app_sso_failed"));
            dismissProgress();
            e.printStackTrace();
        }
    }

    private void appSSOLogin() {
        showProgress(this, "kk_gamesdk_toast_account_login");
        login(AccountType.KK_ACCOUNT);
    }

    /**
     * True only if a specific companion package is installed with a versionCode of at least 41000;
     * a missing package is caught and gives false.
     */
    private boolean shouldShowAppSSOLoginLayout() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo("com.cyvetec.comic", 0);
            if (info.versionCode >= 41000) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void deviceLogin() {
        showProgress(this, "kk_gamesdk_toast_account_login");
        login(AccountType.DEVICE_ACCOUNT);
    }

    /**
     * Each validation failure below closes the progress shown here before returning.
     */
    private void accountOAuth() {
        showProgress(this, "kk_gamesdk_toast_account_login");

        String accountId = "";
        if (mAccountEditView.getText() != null) {
            accountId = mAccountEditView.getText().toString();
            // The account must be exactly 11 characters; for example, a 10-digit entry is rejected
            // with the invalid phone number toast.
            if (accountId.length() != 11) {
                dismissProgress();
                UiUtils.showToast(this, ResourceHelper.getString(this, "kk_gamesdk_login_toast_invalid_phone_num"));
                return;
            }
        }

        String password = "";
        if (mPwdEditView.getText() != null) {
            password = mPwdEditView.getText().toString();
            // On a failed check this method shows no toast of its own and sends no request.
            if (!CommonUtils.validatePassword(this, password)) {
                dismissProgress();
                return;
            }
        }

        // Logs in with the account, the password and the app id; LoginKkAccountCallback receives
        // the result.
        AccountManager.getInstance().login(this,
                accountId,
                password,
                AccountManager.getInstance().getAppId(),
                new LoginKkAccountCallback(this));
    }

    /**
     * Package-visible entry for device and KK_ACCOUNT logins; OauthLoginCallback is also given the
     * account type.
     */
    final void login(AccountType accountType) {
        AccountManager.getInstance().loginByAccountType(this, accountType,
                new OauthLoginCallback(this, accountType));
    }

    private void signup() {
        RegisterActivity.startActivity(this);
    }

    private void exit() {
        // Finishes first and then reports onCancel; the report is skipped when no callback was
        // registered.
        finish();
        if (mOauthCallBack != null) mOauthCallBack.onCancel();
    }

    private void forgetPwd() {
        ForgetPwdActivity.startActivity(this, ForgetPwdActivity.FROM_LOGIN);
    }

    /**
     * Fills the shared profile_set model with the app id and a registered or tourist role, then
     * uploads the profile.
     */
    final void trackProfileSet(boolean isRegistered) {
        ProfileSetModel model = (ProfileSetModel) EventTracker.getInstance()
                .getOrCreateModel(EventType.profile_set);
        model.AppID = AccountManager.getInstance().getAppId();
        model.Role = isRegistered ? ProfileSetModel.ROLE_REGISTERED : ProfileSetModel.ROLE_TOURIST;

        EventTracker.getInstance().uploadProfile(this);
    }

    /**
     * Fills the NewUser model the same way and tracks it as a NewUser event.
     */
    final void trackNewUser(boolean isRegistered) {
        NewUserModel model = (NewUserModel) EventTracker.getInstance()
                .getOrCreateModel(EventType.NewUser);
        model.AppID = AccountManager.getInstance().getAppId();
        model.Role = isRegistered ? NewUserModel.ROLE_REGISTERED : NewUserModel.ROLE_TOURIST;

        EventTracker.getInstance().trackModel(this, EventType.NewUser);
    }

    /**
     * Login events always carry AUTHORIZE_LOGIN as the authorization type; the first-time flag and
     * the role come from the caller.
     */
    final void trackLogin(boolean isFirstTimeLogin, boolean isRegistered) {
        LoginModel model = (LoginModel) EventTracker.getInstance()
                .getOrCreateModel(EventType.Login);
        model.AppID = AccountManager.getInstance().getAppId();
        model.Role = isRegistered ? LoginModel.ROLE_REGISTERED : LoginModel.ROLE_TOURIST;
        model.FirstTimeLogin = isFirstTimeLogin;
        model.AuthorizeType = LoginModel.AUTHORIZE_LOGIN;

        EventTracker.getInstance().trackModel(this, EventType.Login);
    }

    /**
     * Sends the same login facts to the server log, using the open id from the login result;
     * LoginNoopCallback receives the reply.
     */
    final void saLogLogin(OauthResultModel info, boolean isRegistered, boolean firstTimeLogin) {
        NetworkAgent.getInstance().
                saLogLogin(AccountManager.getInstance().getAppId(),
                        info.getOpenId(),
                        isRegistered ? LoginModel.ROLE_REGISTERED : LoginModel.ROLE_TOURIST,
                        LoginModel.AUTHORIZE_LOGIN, firstTimeLogin,
                        new LoginNoopCallback(this));
    }
}
