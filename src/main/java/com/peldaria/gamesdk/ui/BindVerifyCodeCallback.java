/*
 * Handles the reply to a verify-code request during account binding. Once the reply is accepted,
 * it opens the password screen with the phone number captured at construction and with the
 * registration flag and verify token from the reply. It then finishes the current activity.
 * Failures only hide progress and show the network error.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.VerifyCodeResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BindVerifyCodeCallback implements Callback<VerifyCodeResponse> {

    final BindAccountActivity activity;

    final String phoneNum;

    BindVerifyCodeCallback(BindAccountActivity activity, String phoneNum) {
        this.activity = activity;
        this.phoneNum = phoneNum;
    }

    @Override
    public void onResponse(Call<VerifyCodeResponse> call, Response<VerifyCodeResponse> response) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        activity.dismissProgress();

        if (response != null && !ResponseHandler.handleResponse(activity, response)) {
            VerifyCodeResponse verifyCodeResponse = response.body();
            // An accepted reply with no body leaves the user on this screen, with progress already
            // hidden.
            if (verifyCodeResponse == null) {
                return;
            }
            //跳转到输入密码界面
            BindAccountPwdActivity.startActivity(activity, phoneNum, verifyCodeResponse.is_register(),
                    verifyCodeResponse.getVerify_token());
            activity.finish();
        }
    }

    @Override
    public void onFailure(Call<VerifyCodeResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
    }
}
