/*
 * Handles the reply to the request that sends a registration verification code. While the activity
 * is alive it dismisses progress first; a success then starts the activity's countdown, while a
 * network failure shows the network error and an error reply goes to ResponseHandler.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterSendCallback implements Callback<EmptyDataResponse> {
    final RegisterActivity activity;

    RegisterSendCallback(RegisterActivity activity) {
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
        // A null response ends here, after progress is already dismissed, with no message.
        if (response == null) {
            return;
        }

        boolean isError = ResponseHandler.handleResponse(activity, response);
        if (!isError) {
            activity.startCountDown();
        }
    }
}
