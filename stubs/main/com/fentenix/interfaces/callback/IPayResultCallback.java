// Stand-in for the FenteNix pay SDK's result callback (com.fentenix.interfaces.callback.IPayResultCallback).
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signValue, String resultInfo);
}
