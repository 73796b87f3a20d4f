/*
 * Handles the result of the automatic account login that KKAgent.tryToLogin starts. On success it
 * notifies the game and login listeners and shows the floating menu. It also records identity and
 * login events, binds the app id from the response, saves the result and starts
 * KKAccountBackActivity with the nickname. On failure, an unauthorized status logs out and reopens
 * the login screen, while any other error goes only to the game callback. Both paths end by
 * dismissing the progress dialog.
 */
package com.peldaria.gamesdk;

import android.app.Activity;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.floatmenu.FloatingMenuManager;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.pay.AppBindManager;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.tracker.analytics.EventTracker;
import com.peldaria.gamesdk.ui.KKAccountBackActivity;
import com.peldaria.gamesdk.ui.LoginActivity;
import com.peldaria.gamesdk.util.ResponseHandler;

class OauthCallback implements ResultCallback<OauthResponse> {
    final KKAgent agent;
    final Activity activity;

    OauthCallback(KKAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void onSuccess(OauthResponse response) {
        OauthResultModel resultModel = OauthResultModel.toOauthModel(response,
                false);

        // Without a game callback, there is no onAddAccount, no login broadcast and no menu.
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager
                    .getInstance()
                    .getResultCallback()
                    .onAddAccount(resultModel);
            LoginStateManager
                    .getInstance()
                    .notifyAllListeners(LoginStateManager.LoginState.ACCOUNT_LOGGED_IN);

            FloatingMenuManager.getInstance(activity)
                    .show(activity);
        }

        if (resultModel != null) {
            EventTracker.getInstance().identify(activity, resultModel.getOpenId());
        }
        // All events here are recorded as non-tourist (false). A new account records NewUser
        // before Login.
        agent.trackProfileSet(activity,  false);
        if (response != null) {
            if (response.is_new_account()) {
                agent.trackNewUser(activity, false);
            }
            agent.trackLogin(activity, response.is_new_account(), false);
            // Binds the app id given in the response for later payments.
            AppBindManager.getInstance().init(activity, response.getAibei_app_id());
        }
        AccountManager.getInstance().saveLoginResult(activity, resultModel);
        KKAccountBackActivity.startActivity(activity, resultModel.getNickname());
        agent.dismissProgress();
    }

    @Override
    public void onFailure(Exception e, int statusCode) {
        // Only CODE_UNAUTHORIZED clears the session here; for any other status this code does not
        // log out.
        if (statusCode == ResponseHandler.ErrorCodes.CODE_UNAUTHORIZED) {
            AccountManager.getInstance().logout(activity);
            if (AccountManager.getInstance().getResultCallback() != null)
                AccountManager.getInstance().getResultCallback()
                        .onRemoveAccount();
            LoginStateManager.getInstance().notifyAllListeners(
                    LoginStateManager.LoginState.LOGGED_OUT);
            LoginActivity.startActivity(activity);
        } else {
            if (AccountManager.getInstance().getResultCallback() != null)
                AccountManager.getInstance().getResultCallback()
                        .onFailure(e, statusCode);
        }
        agent.dismissProgress();
    }
}
