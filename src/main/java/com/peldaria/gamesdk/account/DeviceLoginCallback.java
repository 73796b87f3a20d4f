/*
 * Retrofit callback for the device SSO request. It turns each outcome into at most one
 * ResultCallback call: onFailure with an error code for a finishing Activity, a missing response
 * or body, or a flagged response, and onSuccess with the body otherwise.
 */
package com.peldaria.gamesdk.account;

import android.app.Activity;
import android.content.Context;

import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps {@link ResultCallback} for device-account SSO responses.
 */
class DeviceLoginCallback implements Callback<OauthResponse> {

    final AccountManager manager;
    final Context context;
    final ResultCallback callback;

    DeviceLoginCallback(AccountManager manager,
                        Context context,
                        ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<OauthResponse> call, Response<OauthResponse> r) {
        // Runs before the null test. A null context is not an Activity, so it falls through to
        // that test.
        if (context instanceof Activity
                && CommonUtils.isFinishing(context)) {
            callback.onFailure(new Exception("activity is finishing"), ResponseHandler.ErrorCodes.CODE_90001);
            return;
        }
        if (context == null || r == null || r.body() == null) {
            callback.onFailure(new Exception("null response"), ResponseHandler.ErrorCodes.CODE_90001);
            return;
        }
        OauthResponse response = r.body();
        // A true result from handleResponse is treated as an error. It is reported with the body's
        // own internal code rather than CODE_90001.
        if (ResponseHandler.handleResponse(context, r)) {
            callback.onFailure(
                    new Exception("network request error"), response.getInternalCode());
            return;
        }
        callback.onSuccess(response);
    }

    @Override
    public void onFailure(Call<OauthResponse> call, Throwable t) {
        // A null throwable returns without notifying callback, so the caller receives no result
        // for that request.
        if (t == null) return;
        callback.onFailure(new Exception(t.toString()), ResponseHandler.ErrorCodes.CODE_90001);
    }
}
