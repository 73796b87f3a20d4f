/*
 * Handles the reply to a real-name verification submission. On success it records in
 * AccountManager that the account has a real name, opens the success screen and closes this one;
 * an error reply is left to ResponseHandler and the screen stays open.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.ResponseHandler;
import com.peldaria.gamesdk.util.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RealNameOauthCallback implements Callback<EmptyDataResponse> {
    final RealNameOauthActivity activity;

    RealNameOauthCallback(RealNameOauthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        ResponseHandler.showNetworkError(activity);
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
        if (CommonUtils.isFinishing(activity)) return;

        // A null response ends here with no message and no state change.
        if (response == null) {
            return;
        }

        boolean isError = ResponseHandler.handleResponse(activity, response);
        if (!isError) {
            AccountManager.getInstance().setHasRealName(activity, true);
            RealNameHelper.startRealNameSuccess(activity);
            activity.finish();
        }
    }
}
