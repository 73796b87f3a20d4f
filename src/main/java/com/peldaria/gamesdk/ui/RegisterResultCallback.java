/*
 * Handles the reply to the final registration request. Unless the activity is finishing, both
 * outcomes dismiss progress first; a network failure shows the network error, an error reply is
 * left to ResponseHandler, and a success shows the register-success toast, opens the login screen
 * and closes registration.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.model.api.RegisterResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;
import com.peldaria.gamesdk.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterResultCallback implements Callback<RegisterResponse> {
    final RegisterActivity activity;

    RegisterResultCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<RegisterResponse> call, Throwable t) {
        if (CommonUtils.isFinishing(activity)) return;
        activity.dismissProgress();
        ResponseHandler.showNetworkError(activity);
    }

    @Override
    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
        if (CommonUtils.isFinishing(activity)) return;
        activity.dismissProgress();
        if (response == null) {
            return;
        }

        boolean isError = ResponseHandler.handleResponse(activity, response);
        if (!isError) {
            // The toast text is looked up by resource name at runtime through ResourceHelper.
            UiUtils.showToast(activity, ResourceHelper.getString(activity, "kk_gamesdk_toast_register_success"));
            LoginActivity.startActivity(activity);
            activity.finish();
        }
    }
}
