/*
 * Finishes the bind flow once the follow-up account login returns. On success it converts the
 * OAuth reply into a result model and passes it to any registered result callback. It then stores
 * the model, initialises app binding with the reply's app id, and closes the activity with a
 * success toast. On failure it unwinds to a logged-out state and reopens the login screen.
 */
package com.peldaria.gamesdk.ui;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.floatmenu.LoginStateManager;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.pay.AppBindManager;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.ResponseHandler;
import com.peldaria.gamesdk.util.UiUtils;

class BindOauthCallback implements ResultCallback<OauthResponse> {
    final BindPwdCallback parent;

    BindOauthCallback(BindPwdCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(OauthResponse oauthResponse) {
        if (CommonUtils.isFinishing(parent.activity)) {
            return;
        }
        OauthResultModel oauthResultModel = OauthResultModel.toOauthModel(oauthResponse, false);
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().getResultCallback().onAddAccount(oauthResultModel);
        }

        AccountManager.getInstance().saveLoginResult(parent.activity, oauthResultModel);
        AppBindManager.getInstance().init(parent.activity, oauthResponse.getAibei_app_id());
        parent.activity.dismissProgress();
        UiUtils.showToast(parent.activity,
                ResourceHelper.getString(parent.activity, "kk_gamesdk_toast_bind_account_success"));
        parent.activity.finish();
    }

    @Override
    public void onFailure(Exception e, int errorCode) {
        // The external callback hears of the failure before the finishing check, so it is told
        // even when the activity is already closing.
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().getResultCallback().onFailure(e, errorCode);
        }

        if (CommonUtils.isFinishing(parent.activity)) {
            return;
        }

        ResponseHandler.showNetworkError(parent.activity);
        parent.activity.dismissProgress();
        if (AccountManager.getInstance().getResultCallback() != null) {
            AccountManager.getInstance().getResultCallback().onRemoveAccount();
        }

        // Listeners learn of the logout after onRemoveAccount has reached the result callback and
        // before AccountManager.logout runs.
        LoginStateManager.getInstance().notifyAllListeners(LoginStateManager.LoginState.LOGGED_OUT);

        AccountManager.getInstance().logout(parent.activity);

        LoginActivity.startActivity(parent.activity);
        parent.activity.finish();
    }
}
