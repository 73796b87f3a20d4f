/*
 * Handles the reply to the forgot-password code check and, on success, passes the returned verify
 * token to the activity's resetPwd, chaining straight into the reset request. A network failure
 * dismisses progress and shows the network error, and nothing runs once the activity is finishing.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.VerifyCodeResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ForgetPwdVerifyCallback implements Callback<VerifyCodeResponse> {
    final ForgetPwdActivity activity;

    ForgetPwdVerifyCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<VerifyCodeResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) return;
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
    }

    @Override
    public void onResponse(Call<VerifyCodeResponse> call, Response<VerifyCodeResponse> response) {
        // Returning here leaves the progress indicator as it is, since the screen is already going
        // away.
        if (CommonUtils.isFinishing(activity)) return;
        if (response == null) {
            activity.dismissProgress();
            return;
        }

        // Progress is dismissed on an error or a null response or body. On success it stays
        // showing while resetPwd runs.
        boolean isError = ResponseHandler.handleResponse(activity, response);
        if (!isError) {
            VerifyCodeResponse verifyCodeResp = response.body();
            if (verifyCodeResp == null) {
                activity.dismissProgress();
                return;
            }
            activity.resetPwd(verifyCodeResp.getVerify_token());
        } else {
            activity.dismissProgress();
        }
    }
}
