package com.peldaria.gamesdk.ui;

import android.content.Intent;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the final reset request. On success it returns to the screen that opened the flow,
 * chosen by the "key_from" extra.
 */
class ForgetPwdResetCallback implements Callback<EmptyDataResponse> {
    final ForgetPwdActivity activity;

    ForgetPwdResetCallback(ForgetPwdActivity activity) {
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
        if (!isError) {
            // A missing intent or extra counts as 0, so the user lands on login. Any value other
            // than 0 or 1 opens nothing, but this screen still finishes.
            int from = 0;
            Intent intentTemp = activity.getIntent();
            if (intentTemp != null) {
                from = activity.getIntent().getIntExtra("key_from", 0);
            }

            // 0: opened from login, 1: opened from account binding
            if (from == 0) {
                LoginActivity.startActivity(activity);
            } else if(from == 1){
                BindAccountActivity.startActivity(activity);
            }

            activity.finish();
        }
    }
}
