/*
 * Continues a KK account step: success calls the activity's login with KK_ACCOUNT, and failure
 * forwards the exception and code to the activity's OAuth callback, if set, before dismissing
 * progress.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.account.AccountType;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.util.CommonUtils;

class LoginKkAccountCallback implements ResultCallback<EmptyDataResponse> {
    final LoginActivity activity;

    LoginKkAccountCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(EmptyDataResponse resp) {
        activity.login(AccountType.KK_ACCOUNT);
    }

    @Override
    public void onFailure(Exception e, int code) {
        if (activity.mOauthCallBack != null) {
            activity.mOauthCallBack.onFailure(e, code);
        }

        // The OAuth callback hears the failure even when the activity is finishing; only the UI
        // step is skipped.
        if (CommonUtils.isFinishing(activity)) return;

        activity.dismissProgress();
    }

}
