// Stand-in for the FenteNix pay SDK (com.fentenix.sdk.main.FenteNix), a billing service that can't be had here.
// No payment is ever made: startPay answers UNPAID through the callback.
package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {

    public static final int UNPAID = -1;

    private static String lastTransParams;

    /** Nothing to register with here. */
    public static void init(Activity activity, int environment, String payAppId) {
    }

    /** transParams is "transid=...&appid=...". */
    public static void startPay(Activity activity, String transParams, IPayResultCallback callback) {
        lastTransParams = transParams;
        callback.onPayResult(UNPAID, "", "未支付");
    }

    public static String getLastTransParams() {
        return lastTransParams;
    }
}
