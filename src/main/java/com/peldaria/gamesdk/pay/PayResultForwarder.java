package com.peldaria.gamesdk.pay;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.peldaria.gamesdk.PayResultCallBack;

/**
 * Passes FenteNix's result unchanged to the caller's callback. With a null callback the result is
 * dropped.
 */
class PayResultForwarder implements IPayResultCallback {

    final AppBindManager payManager;

    final PayResultCallBack callback;

    PayResultForwarder(AppBindManager payManager, PayResultCallBack callback) {
        this.payManager = payManager;
        this.callback = callback;
    }

    @Override
    public void onPayResult(int resultCode, String signValue, String resultInfo) {
        if (callback != null) {
            callback.onPayResult(resultCode, signValue, resultInfo);
        }
    }
}
