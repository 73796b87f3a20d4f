/*
 * Callback tied to the resume-device-account activity that ignores its request's outcome: neither
 * a response nor a failure changes any state or reads the stored activity.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResumeDeviceNoopCallback implements Callback<EmptyDataResponse> {
    final ResumeDeviceAccountActivity activity;

    ResumeDeviceNoopCallback(ResumeDeviceAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {

    }
}
