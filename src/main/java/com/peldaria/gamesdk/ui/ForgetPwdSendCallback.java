/*
 * Handles the reply to the forgot-password request that sends a verification code. Nothing runs
 * once the activity is finishing; otherwise progress is dismissed first, a network failure shows
 * the network error, and a successful reply starts the activity's countdown.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ForgetPwdSendCallback implements Callback<EmptyDataResponse> {
    final ForgetPwdActivity activity;

    ForgetPwdSendCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) return;
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
        if (CommonUtils.isFinishing(activity)) return;
        activity.dismissProgress();
        if (response == null) {
            return;
        }

        boolean isError = ResponseHandler.handleResponse(activity, response);
        // Only when handleResponse reports no error does the countdown start; error replies are
        // left to ResponseHandler.
        if (!isError) {
            activity.startCountDown();
        }
    }
}
