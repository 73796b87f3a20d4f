/*
 * Handles the reply to the registration code check, keeping the returned token in the activity's
 * mVerifyToken and passing it to register, which continues the flow. A network failure or a
 * missing body clears the stored token to an empty string; progress stays visible only on the
 * success path, where register takes over.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.VerifyCodeResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterVerifyCallback implements Callback<VerifyCodeResponse> {
    final RegisterActivity activity;

    RegisterVerifyCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<VerifyCodeResponse> call, Throwable t) {

        if (CommonUtils.isFinishing(activity)) return;
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
        activity.mVerifyToken = "";
    }

    @Override
    public void onResponse(Call<VerifyCodeResponse> call, Response<VerifyCodeResponse> response) {

        if (CommonUtils.isFinishing(activity)) return;
        if (response == null) {
            activity.dismissProgress();
            return;
        }

        // An error reply or a null response leaves mVerifyToken as it was; only a network failure
        // or a missing body clears it.
        boolean isError = ResponseHandler.handleResponse(activity, response);
        if (!isError) {
            VerifyCodeResponse verifyCodeResp = response.body();
            if (verifyCodeResp == null) {
                activity.mVerifyToken = "";
                activity.dismissProgress();
                return;
            }
            // The token is stored before register is called, so the field and the argument hold
            // the same value.
            activity.mVerifyToken = verifyCodeResp.getVerify_token();
            activity.register(activity.mVerifyToken);
        } else {
            activity.dismissProgress();
        }
    }
}
