/*
 * Finishes resuming a device account after its OAuth reply: the reply becomes a model marked
 * anonymous, is handed to AccountManager's result callback, announced as DEVICE_LOGGED_IN, tracked
 * and saved, and then the screen closes. Failures reach the same result callback before any UI
 * work.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.pay.AppBindManager;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.tracker.analytics.EventTracker;
import com.peldaria.gamesdk.util.CommonUtils;

class ResumeDeviceOauthCallback implements ResultCallback<OauthResponse> {

    final ResumeDeviceAccountActivity activity;

    ResumeDeviceOauthCallback(ResumeDeviceAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(OauthResponse oauthResp) {
        if (CommonUtils.isFinishing(activity)) return;
        // Unlike the login callback, onSuccess does not return on a null reply; the null checks
        // below decide which tracking steps run.
        OauthResultModel oauthModel = OauthResultModel.toOauthModel(oauthResp, true);

        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().getResultCallback().onAddAccount(oauthModel);
        }

        // Notify account login state change
        LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.DEVICE_LOGGED_IN);

        if (oauthModel != null) {
            EventTracker.getInstance().identify(activity, oauthModel.getOpenId());
        }
        // Profile tracking runs even with a null model; every tracking call here passes false
        // where the login callback passes true.
        activity.trackProfileSet(false);

        if (oauthResp != null) {
            if (oauthResp.is_new_account()) {
                activity.trackNewUser(false);
            }
            activity.trackLogin(oauthResp.is_new_account(), false);

            activity.saLogLogin(oauthModel, false, oauthResp.is_new_account());
            AppBindManager.getInstance().init(activity, oauthResp.getAibei_app_id());
        }


        // Saving comes after the result callback and the DEVICE_LOGGED_IN notification, and runs
        // even when the model is null.
        AccountManager.getInstance().saveLoginResult(activity, oauthModel);

        activity.dismissProgress();
        activity.finish();
    }

    @Override
    public void onFailure(Exception e, int code) {
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().getResultCallback().onFailure(e, code);
        }

        // The result callback hears the failure even when the screen is finishing; no error
        // message is shown, only progress is dismissed.
        if (CommonUtils.isFinishing(activity)) return;

        activity.dismissProgress();
    }
}
