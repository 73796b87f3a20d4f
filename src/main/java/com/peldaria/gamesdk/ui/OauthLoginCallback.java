/*
 * Completes a login once the OAuth reply arrives. It builds an OauthResultModel, announces the
 * login state, hands the model to the activity's OAuth callback, saves it through AccountManager,
 * sets up payment binding and analytics, may open real-name verification, then closes the screen.
 * Failures reach the OAuth callback before any UI handling.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.AccountType;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.pay.AppBindManager;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.tracker.analytics.EventTracker;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

class OauthLoginCallback implements ResultCallback<OauthResponse> {
    final LoginActivity activity;
    final AccountType accountType;

    OauthLoginCallback(LoginActivity activity, AccountType accountType) {
        this.activity = activity;
        this.accountType = accountType;
    }

    @Override
    public void onSuccess(OauthResponse resp) {
        if (CommonUtils.isFinishing(activity) || resp == null) return;

        // Only DEVICE_ACCOUNT is treated as anonymous; every other type builds a non-anonymous
        // model.
        boolean isAnonymousAccount = AccountType.DEVICE_ACCOUNT.equals(accountType);
        OauthResultModel oauthModel = OauthResultModel.toOauthModel(resp, isAnonymousAccount);

        // Notify account login state change
        if (accountType == AccountType.KK_ACCOUNT) {
            LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.ACCOUNT_LOGGED_IN);
        } else {
            // Every type other than KK_ACCOUNT, not only DEVICE_ACCOUNT, reports DEVICE_LOGGED_IN.
            LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.DEVICE_LOGGED_IN);
        }

        if (activity.mOauthCallBack != null) {
            activity.mOauthCallBack.onAddAccount(oauthModel);
        }
        AccountManager.getInstance().saveLoginResult(activity, oauthModel);
        AppBindManager.getInstance().init(activity, resp.getAibei_app_id());
        EventTracker.getInstance().identify(activity, oauthModel.getOpenId());
        activity.trackProfileSet(true);

        if (resp.is_new_account()) {
            activity.trackNewUser(true);
        }

        // trackLogin and saLogLogin run for every login, new or returning, while trackNewUser
        // above runs only for new accounts.
        activity.trackLogin(resp.is_new_account(), true);
        activity.saLogLogin(oauthModel, true, resp.is_new_account());

        // Real-name verification starts only for KK accounts that RealNameHelper says need it from
        // login; this screen still finishes right after.
        if (accountType.equals(AccountType.KK_ACCOUNT) && RealNameHelper.needsRealName(activity, RealNameHelper.FROM_LOGIN)) {
            RealNameHelper.startRealNameOauth(activity);
        }

        activity.dismissProgress();
        activity.finish();
    }

    @Override
    public void onFailure(Exception e, int code) {
        if (activity.mOauthCallBack != null) {
            activity.mOauthCallBack.onFailure(e, code);
        }

        // The failure reaches the OAuth callback even if the screen is finishing; the error
        // message and progress dismissal are skipped then.
        if (CommonUtils.isFinishing(activity)) return;
        ResponseHandler.showNetworkError(activity);
        activity.dismissProgress();
    }
}
