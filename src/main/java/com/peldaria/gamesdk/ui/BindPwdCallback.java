/*
 * Handles the reply to the password step of account binding. A null or handled reply only hides
 * progress. An accepted one marks the session as bound, clears the device-login flag and starts a
 * login with the bound account. That login's result goes to BindOauthCallback, which holds this
 * instance to reach the activity.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.AccountType;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BindPwdCallback implements Callback<EmptyDataResponse> {
    final BindAccountPwdActivity activity;

    BindPwdCallback(BindAccountPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        if (response == null || ResponseHandler.handleResponse(activity, response)) {
            activity.dismissProgress();
            return;
        }

        // Progress stays visible from here on; BindOauthCallback dismisses it when the login
        // returns.
        LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.BOUND);
        AccountManager.getInstance().setDeviceLogin(activity, false);

        AccountManager.getInstance().loginByAccountType(activity, AccountType.KK_ACCOUNT, new BindOauthCallback(this));
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
    }
}
