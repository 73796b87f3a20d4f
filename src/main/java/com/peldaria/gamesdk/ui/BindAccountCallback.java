/*
 * Handles the reply to a bind-account network request made from BindAccountActivity. Both outcomes
 * first skip all work if the activity is finishing, then hide the progress indicator. A reply that
 * ResponseHandler.handleResponse does not report as handled starts the activity's countdown. A
 * transport failure shows the generic network error.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BindAccountCallback implements Callback<EmptyDataResponse> {
    final BindAccountActivity activity;

    BindAccountCallback(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        activity.dismissProgress();

        if (response != null && !ResponseHandler.handleResponse(activity, response)) {
            activity.startCountDown();
        }
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
    }
};
