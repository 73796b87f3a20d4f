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
 * chosen by the KEY_FROM extra.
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
            // A missing intent or extra counts as FROM_LOGIN, so the user lands on login. A value
            // other than FROM_LOGIN or FROM_BIND opens nothing, but this screen still finishes.
            int from = ForgetPwdActivity.FROM_LOGIN;
            Intent intent = activity.getIntent();
            if (intent != null) {
                from = activity.getIntent().getIntExtra(ForgetPwdActivity.KEY_FROM, ForgetPwdActivity.FROM_LOGIN);
            }

            if (from == ForgetPwdActivity.FROM_LOGIN) {
                LoginActivity.startActivity(activity);
            } else if(from == ForgetPwdActivity.FROM_BIND){
                BindAccountActivity.startActivity(activity);
            }

            activity.finish();
        }
    }
}
