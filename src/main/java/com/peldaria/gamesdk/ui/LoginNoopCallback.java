/*
 * Callback that ignores both outcomes of its request: a response or a failure causes no UI change
 * and no state update, and the stored activity is never read.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginNoopCallback implements Callback<EmptyDataResponse> {
    final LoginActivity activity;

    LoginNoopCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<EmptyDataResponse> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<EmptyDataResponse> call, Response<EmptyDataResponse> response) {

    }
}
