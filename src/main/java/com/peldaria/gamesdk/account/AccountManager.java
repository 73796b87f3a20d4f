/*
 * Central entry point for account state. Login requests go out through NetworkAgent, and a
 * per-flow Retrofit callback relays each outcome to the caller's ResultCallback. Identity fields
 * (openId, device flag, nickname, avatar, real-name flag, session token) are written to and read
 * from DeviceUtils storage through the Context passed in. The single instance keeps only the app
 * id and a result callback in memory. saveLoginResult writes a login outcome, isLoggedIn and
 * isKkAccountLogin read it back, and logout resets it.
 */
package com.peldaria.gamesdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.peldaria.gamesdk.OauthResultCallBack;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.util.DeviceUtils;

/**
 * Unified authentication manager — login, logout, token, identity, callback.
 * Singleton. Use {@link #getInstance()} for access.
 */
public class AccountManager {

    private static AccountManager instance;
    /**
     * Static, so it holds one value for the whole process. loginByAccountType reads it, so
     * setAppId must run before that call or the SSO request receives null.
     */
    private static String mAppId;
    /**
     * Kept only in memory and not touched by logout.
     */
    private OauthResultCallBack<OauthResultModel> mResultCallback;

    private AccountManager() {
    }

    /**
     * The method is already synchronized, so the inner block adds no extra guarding. The instance
     * is created once, on the first call.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    // ========================================
    // Login
    // ========================================

    /**
     * Account login; the result is delivered to {@code callback}.
     */
    public void login(Context context, String account, String password, String sign,
                      ResultCallback<EmptyDataResponse> callback) {

        // The outcome reaches callback through onSuccess or onFailure, as decided by
        // EmptyResponseCallback.
        NetworkAgent.getInstance().accountLogin(account, password, sign,
                new EmptyResponseCallback(this, context, callback));
    }

    /**
     * Login by account type — branches to KK or device login.
     *
     * @param type {@link AccountType#KK_ACCOUNT} or {@link AccountType#DEVICE_ACCOUNT}
     */
    public void loginByAccountType(Context context,
                                   AccountType type,
                                   ResultCallback<OauthResponse> callback) {
        // A type matching neither branch, including null, sends no request and never invokes
        // callback. Calling equals on the constant keeps a null type from throwing.
        if (AccountType.KK_ACCOUNT.equals(type)) {
            loginKkAccount(context, getInstance().getAppId(), callback);
        } else if (AccountType.DEVICE_ACCOUNT.equals(type)) {
            loginDeviceAccount(context, getInstance().getAppId(), callback);
        }
    }

    private void loginKkAccount(final Context context,
                                final String appId,
                                final ResultCallback<OauthResponse> callback) {
        NetworkAgent.getInstance().accountSSO(appId,
                new KkLoginCallback(this, context, callback));
    }

    private void loginDeviceAccount(final Context context,
                                    final String appId,
                                    final ResultCallback<OauthResponse> callback) {
        NetworkAgent.getInstance().deviceSSO(appId,
                new DeviceLoginCallback(this, context, callback));
    }

    // ========================================
    // Callback / AppID
    // ========================================

    public void setResultCallback(OauthResultCallBack<OauthResultModel> callback) {
        this.mResultCallback = callback;
    }

    public OauthResultCallBack<OauthResultModel> getResultCallback() {
        return mResultCallback;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    // ========================================
    // Token & identity
    // ========================================

    public String getToken(Context context) {
        // A null context yields an empty token, which isLoggedIn treats as logged out.
        if (context == null) return "";
        return DeviceUtils.getSession(context);
    }

    public void setToken(Context context, String token) {
        if (context == null) return;
        DeviceUtils.setSession(context, token);
    }

    public void setDeviceLogin(Context context, boolean isDeviceLogin) {
        DeviceUtils.setDeviceLoggedIn(context, isDeviceLogin);
    }

    public void setOpenId(Context context, String openId) {
        DeviceUtils.setAccountOpenId(context, openId);
    }

    public String getOpenId(Context context) {
        return DeviceUtils.getAccountOpenId(context);
    }

    /**
     * True if the last login was device account mode.
     */
    public boolean isDeviceLogin(Context context) {
        return DeviceUtils.isDeviceLoggedIn(context);
    }

    /**
     * True if the last login was a KK account (not device mode).
     */
    public boolean isKkAccountLogin(Context context) {
        // Example: openId "abc" with the device flag false gives true. The same openId with the
        // device flag true gives false, and so does an empty openId.
        return !TextUtils.isEmpty(getOpenId(context)) && !isDeviceLogin(context);
    }

    public void setNickname(Context context, String nickname) {
        DeviceUtils.setAccountNickname(context, nickname);
    }

    public String getNickname(Context context) {
        return DeviceUtils.getAccountNickname(context);
    }

    public void setAvatarUrl(Context context, String avatarUrl) {
        DeviceUtils.setAccountAvatarUrl(context, avatarUrl);
    }

    public void setHasRealName(Context context, boolean hasRealName) {
        DeviceUtils.setRealNameConfigVerified(context, hasRealName);
    }

    public boolean hasRealName(Context context) {
        return DeviceUtils.isRealNameConfigVerified(context);
    }

    public String getAvatarUrl(Context context) {
        return DeviceUtils.getAccountAvatarUrl(context);
    }

    // ========================================
    // Orchestration — multi-step flows
    // ========================================

    /**
     * Saves the identity fields from an {@link OauthResultModel} to device storage.
     */
    public void saveLoginResult(Context context, OauthResultModel result) {
        // A null result leaves every stored field unchanged. The session token is not written here
        // and must be stored separately through setToken.
        if (result == null) return;
        setOpenId(context, result.getOpenId());
        setDeviceLogin(context, result.isDeviceLogin());
        setNickname(context, result.getNickname());
        setAvatarUrl(context, result.getAvatar_url());
        setHasRealName(context, result.isHas_real_name());
    }

    /**
     * Clears all identity fields, notifies LOGGED_OUT state.
     * Does NOT clear callback/appId (those persist independently).
     */
    public void logout(Context context) {
        // Listeners are notified before any stored field is reset.
        LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.LOGGED_OUT);
        setOpenId(context, "");
        setDeviceLogin(context, false);
        setNickname(context, "");
        setAvatarUrl(context, "");
        setHasRealName(context, false);
        // Clearing the token as well makes isLoggedIn return false after logout.
        setToken(context, "");
        DeviceUtils.setAccountOpenId(context, "");
    }

    /**
     * Returns true if a non-empty token and stored login id (the account's openId) exist.
     */
    public boolean isLoggedIn(Context context) {
        // The login id is the stored account's openId.
        String token = getToken(context);
        // Device logins count as logged in, because only the token and openId are checked, not the
        // device flag.
        String openId = DeviceUtils.getAccountOpenId(context);
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId);
    }
}
