/*
 * Retrofit callback for the account login request, which returns an empty-data body. It reports a
 * missing response or body, or a flagged response, through onFailure with an error code, and
 * otherwise passes the body to onSuccess.
 */
package com.peldaria.gamesdk.account;

import android.content.Context;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps {@link ResultCallback} for empty-data network responses.
 */
class EmptyResponseCallback implements Callback<EmptyDataResponse> {

    final AccountManager manager;
    final Context context;
    final ResultCallback callback;

    EmptyResponseCallback(AccountManager manager, Context context, ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> r) {
        // Unlike the SSO callbacks, this has no finishing-Activity check. A null context, response
        // or body is reported as CODE_90001.
        if (context == null || r == null || r.body() == null) {
            callback.onFailure(new Exception("null response"), ResponseHandler.ErrorCodes.CODE_90001);
            return;
        }
        EmptyDataResponse response = r.body();
        // A true result is treated as an error, reported with the body's internal code.
        if (ResponseHandler.handleResponse(context, r)) {
            callback.onFailure(
                    new Exception("network request error"), response.getInternalCode());
            return;
        }
        callback.onSuccess(response);
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {
        // A null throwable produces no callback at all.
        if (t == null) return;
        callback.onFailure(new Exception(t.toString()), ResponseHandler.ErrorCodes.CODE_90001);
    }
}
