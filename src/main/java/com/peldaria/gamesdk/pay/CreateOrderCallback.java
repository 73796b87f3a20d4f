/*
 * Handles the server's answer to the create-order request sent by AppBindManager.createOrder.
 * Every outcome first closes the progress dialog. Then it either starts FenteNix payment with
 * transaction data decrypted from the response, or sends an error code to the game's callback.
 * Code 7004 also shows a toast and opens the account-binding screen. A finishing activity or a
 * network failure gives 90002.
 */
package com.peldaria.gamesdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.peldaria.gamesdk.PayResultCallBack;
import com.peldaria.gamesdk.crypto.AesUtil;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.model.BaseModel;
import com.peldaria.gamesdk.rest.model.CreatePayOrderModel;
import com.peldaria.gamesdk.rest.model.api.CreatePayOrderResponse;
import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.JsonHelper;
import com.peldaria.gamesdk.util.ResponseHandler;
import com.peldaria.gamesdk.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the manager, the activity that started the order and the game callback, which may be null,
 * for use when Retrofit delivers the result.
 */
class CreateOrderCallback implements Callback<CreatePayOrderResponse> {
    final AppBindManager payManager;
    final Activity activity;
    final PayResultCallBack callback;

    CreateOrderCallback(AppBindManager payManager, Activity activity, PayResultCallBack callBack) {
        this.payManager = payManager;
        this.activity = activity;
        callback = callBack;
    }

    @Override
    public void onResponse(Call<CreatePayOrderResponse> call, Response<CreatePayOrderResponse> response) {
        // Checked first so that no toast, binding screen or payment is opened from an activity
        // that is going away; the game still gets 90002.
        if (CommonUtils.isFinishing(activity)) {
            payManager.dismissProgress();
            if (callback != null) {
                callback.onPayResult(90002, "", "星云创建订单失败-页面不存在");
            }
            return;
        }

        // Code 7004 is handled before the generic response check: the game gets 7004, a toast
        // explains the problem and the binding screen opens.
        if (response != null && response.body() != null && ((BaseModel) response.body()).internalCode == 7004) {
            payManager.dismissProgress();
            if (callback != null) {
                callback.onPayResult(7004, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
            }
            UiUtils.showToast(activity, ResourceHelper.getString(activity, "kk_gamesdk_toast_device_account_pay_error"));
            payManager.openBindAccount(activity);
            return;
        }

        //unknown code exception
        if (response == null || ResponseHandler.handleResponseFlagged(activity, response, true)) {
            // Reached when the response is null or ResponseHandler.handleResponseFlagged returns
            // true. The game receives the body's internalCode when a body exists, otherwise 90002.
            payManager.dismissProgress();
            if (callback != null) {
                if (response != null && response.body() != null && ((BaseModel) response.body()).internalCode == 7004) {
                    callback.onPayResult(7004, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
                } else if (response != null && response.body() != null) {
                    callback.onPayResult(((BaseModel) response.body()).internalCode, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
                } else {
                    callback.onPayResult(90002, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
                }
            }
            return;
        }

        // Past the previous check the response is not null, so only the body can still be missing.
        CreatePayOrderResponse t = response.body();
        if (null != t) {
            // The secret value goes through parseRSAValue, and the bytes become a string in the
            // platform default charset. AesUtil.decrypt then gives the JSON for
            // CreatePayOrderModel.
            try {
                //解密data
                String data = new String(CreatePayOrderResponse.parseRSAValue(t.getSecret_value()));
                String originalData = AesUtil.decrypt(data);

                // An empty decryption result skips parsing and ends in the error report below.
                if (!TextUtils.isEmpty(originalData)) {
                    CreatePayOrderModel createOrderModel = JsonHelper.fromJson(originalData, CreatePayOrderModel.class);
                    if (createOrderModel != null) {
                        payManager.dismissProgress();
                        // The model's transaction id and app id become the "transid=...&appid=..."
                        // string FenteNix receives; the return keeps the error report below from
                        // also running.
                        payManager.startPay(activity, payManager.buildTransParams(createOrderModel.getTrans_id(), createOrderModel.getAibei_app_id()), callback);
                        return;
                    }
                }
            } catch (Exception e) {
                // any failure falls through to the error callback below
            }
        }


        // Reached when the body is null, decryption or parsing throws, or the model is null. The
        // code reported follows the same rules as the earlier error branch.
        payManager.dismissProgress();
        if (callback != null) {
            if (response.body() != null && ((BaseModel) response.body()).internalCode == 7004) {
                callback.onPayResult(7004, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
            } else if (response.body() != null) {
                callback.onPayResult(((BaseModel) response.body()).internalCode, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
            } else {
                callback.onPayResult(90002, "", ResourceHelper.getString(activity, "kk_gamesdk_error_code_900002"));
            }
        }

    }

    @Override
    public void onFailure(Call<CreatePayOrderResponse> call, Throwable t) {
        // Retrofit calls this when the request itself fails, e.g. no connection. The dialog is
        // closed and the game gets 90002 with a fixed message.
        payManager.dismissProgress();
        if (callback != null) {
            callback.onPayResult(90002, "", "星云创建订单失败");
        }
    }
}
