/*
 * Offers a device-account user the choice to enter the game, bind a real account, switch to
 * another account or leave. It registers a login-state listener in onCreate and removes it in
 * onDestroy, so the listener is attached for the activity's lifetime. Entering the game starts a
 * device-account login whose result goes to ResumeDeviceOauthCallback. The package-visible
 * tracking helpers fill event models and report them, and saLogLogin sends a login record whose
 * reply goes to ResumeDeviceNoopCallback.
 */
package com.peldaria.gamesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.AccountType;
import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.tracker.EventType;
import com.peldaria.gamesdk.tracker.analytics.EventTracker;
import com.peldaria.gamesdk.tracker.entity.LoginModel;
import com.peldaria.gamesdk.tracker.entity.NewUserModel;
import com.peldaria.gamesdk.tracker.entity.ProfileSetModel;

public class ResumeDeviceAccountActivity extends BaseActivity implements View.OnClickListener {
    private TextView mIntoGameView;

    private TextView mBindAccountView;

    private TextView mSwitchAccountView;

    private RelativeLayout mExitView;

    private TextView mDeviceNickName;

    public final static String ACTION_FINISH_SELF = "com.peldaria.gamesdk.finish";

    /**
     * Created at field initialisation with this activity; the same instance goes to addListener
     * and removeListener, so removal matches.
     */
    private LoginStateManager.LoginStateListener mAccountStatusChangeListener = new ResumeDeviceAccountListener(this);

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ResumeDeviceAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "kk_gamesdk_device_login_activity"));

        mIntoGameView = findViewById(ResourceHelper
                .getId(this, "kk_gamesdk_device_login_operation_into_game_view"));
        mBindAccountView = findViewById(ResourceHelper.getId(this,
                "kk_gamesdk_device_login_operation_bind_account_view"));
        mSwitchAccountView = findViewById(ResourceHelper
                .getId(this, "kk_gamesdk_device_login_switch_account_view"));
        mExitView = findViewById(ResourceHelper.getId(this, "kk_gamesdk_device_login_exit_view"));
        mDeviceNickName = findViewById(ResourceHelper
                .getId(this, "kk_gamesdk_device_login_nickname_view"));
        // The nickname line formats DeviceInfo.androidId into a string resource.
        mDeviceNickName.setText(ResourceHelper.getString(this, "kk_gamesdk_bind_account_device_nickname",
                DeviceInfo.androidId));

        mIntoGameView.setOnClickListener(this);
        mBindAccountView.setOnClickListener(this);
        mSwitchAccountView.setOnClickListener(this);
        mExitView.setOnClickListener(this);

        new IntentFilter().addAction(ACTION_FINISH_SELF);

        LoginStateManager.getInstance().addListener(mAccountStatusChangeListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "kk_gamesdk_device_login_operation_into_game_view")) {
            enterGame();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_device_login_operation_bind_account_view")) {
            bindAccount();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_device_login_switch_account_view")) {
            switchAccount();
        } else if (id == ResourceHelper.getId(this, "kk_gamesdk_device_login_exit_view")) {
            exit();
        }
    }

    private void enterGame() {
        // Does nothing unless AccountManager reports a device login, so no progress is shown in
        // that case.
        if (!AccountManager.getInstance().isDeviceLogin(this)) {
            return;
        }
        showProgress(this, "kk_gamesdk_toast_account_login");
        AccountManager.getInstance().loginByAccountType(this, AccountType.DEVICE_ACCOUNT,
                new ResumeDeviceOauthCallback(this));
    }

    private void bindAccount() {
        BindAccountActivity.startActivity(this);
    }

    private void switchAccount() {
        // Logout and onRemoveAccount run only when a result callback is registered, but listeners
        // always get LOGGED_OUT and the login screen always opens.
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().logout(this);
            AccountManager.getInstance().getResultCallback().onRemoveAccount();
        }

        LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.LOGGED_OUT);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void exit() {
        // Closing reports onCancel to any result callback; the back key is routed here too, so
        // both paths behave alike.
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().getResultCallback().onCancel();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    final void trackProfileSet(boolean isRegistered) {
        // The model from getOrCreateModel is cast and filled in place; uploadProfile is then
        // called with only the context, so nothing hands the model over directly.
        ProfileSetModel profileModel = (ProfileSetModel) (EventTracker.getInstance().getOrCreateModel(EventType.profile_set));
        profileModel.AppID = AccountManager.getInstance().getAppId();
        // Role is ROLE_REGISTERED for a registered user and ROLE_TOURIST otherwise; trackNewUser
        // and trackLogin pick it the same way from their own model classes.
        profileModel.Role = isRegistered ? ProfileSetModel.ROLE_REGISTERED : ProfileSetModel.ROLE_TOURIST;
        EventTracker.getInstance().uploadProfile(this);
    }

    final void trackNewUser(boolean isRegistered) {
        NewUserModel newUserModel = (NewUserModel) (EventTracker.getInstance().getOrCreateModel(EventType.NewUser));
        newUserModel.AppID = AccountManager.getInstance().getAppId();
        newUserModel.Role = isRegistered ? NewUserModel.ROLE_REGISTERED : NewUserModel.ROLE_TOURIST;
        EventTracker.getInstance().trackModel(this, EventType.NewUser);
    }

    final void trackLogin(boolean firstTimeLogin, boolean isRegistered) {
        LoginModel loginModel = (LoginModel) (EventTracker.getInstance().getOrCreateModel(EventType.Login));
        loginModel.AppID = AccountManager.getInstance().getAppId();
        loginModel.Role = isRegistered ? LoginModel.ROLE_REGISTERED : LoginModel.ROLE_TOURIST;
        // Unlike the other helpers, login also records whether this is the first login and sets
        // the authorize type to AUTHORIZE_LOGIN.
        loginModel.FirstTimeLogin = firstTimeLogin;
        loginModel.AuthorizeType = LoginModel.AUTHORIZE_LOGIN;
        EventTracker.getInstance().trackModel(this, EventType.Login);
    }

    /**
     * Sends the login record through NetworkAgent, using LoginModel's role and authorize constants
     * so the values match trackLogin's. oauthResultModel must be non-null, since getOpenId is
     * called on it.
     */
    final void saLogLogin(OauthResultModel oauthResultModel, boolean isRegistered, boolean firstTimeLogin) {
        NetworkAgent.getInstance().saLogLogin(AccountManager.getInstance().getAppId(), oauthResultModel.getOpenId(),
                isRegistered ? LoginModel.ROLE_REGISTERED : LoginModel.ROLE_TOURIST, LoginModel.AUTHORIZE_LOGIN,
                firstTimeLogin, new ResumeDeviceNoopCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate, so the listener does not outlive the activity.
        LoginStateManager.getInstance().removeListener(mAccountStatusChangeListener);
        super.onDestroy();
    }
}
