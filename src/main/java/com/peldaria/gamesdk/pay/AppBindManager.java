/*
 * Drives in-game payment: init stores the app id and initialises the FenteNix payment SDK.
 * createOrder shows a progress dialog and asks the server for an order. Its Retrofit callback then
 * closes the dialog and either starts FenteNix payment or reports an error to the game's
 * PayResultCallBack. The one instance owns the single progress dialog that both the manager and
 * the callback close.
 */
package com.peldaria.gamesdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.fentenix.sdk.main.FenteNix;
import com.peldaria.gamesdk.PayResultCallBack;
import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.ui.BindAccountActivity;
import com.peldaria.gamesdk.util.DeviceUtils;

/**
 * Singleton for the pay flow: shows a progress dialog, creates the order over the network, then
 * hands off to FenteNix.
 */
public class AppBindManager {

    /**
     * The dialog shown while the order is being created, or null; showProgress and dismissProgress
     * share it so only one is on screen.
     */
    private ProgressDialog mProgressDialog;

    private AppBindManager() {
    }

    /**
     * Created on the first getInstance call and kept in this static field for the life of the
     * process.
     */
    private static AppBindManager instance; // 静态私有成员变量。

    public static synchronized AppBindManager getInstance() {
        if (instance == null) { // 判断实例是否已经存在，如果不存在再创建
            synchronized (AppBindManager.class) {
                if (instance == null) { // 再次判断实例是否已经存在，这是单例模式的双重校验检查。
                    instance = new AppBindManager();
                    // 创建单例实例。
                }
            }
        }
        return instance;
    }

    /**
     * An empty or null appId returns before anything is stored or FenteNix is initialised.
     */
    public void init(Activity context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        DeviceUtils.setAppId(context, appId);
        // Only a DeviceInfo.status of exactly 1 selects environment 1; any other value, such as 0
        // or 2, maps to 0.
        int environment = DeviceInfo.status == 1 ? 1 : 0;
        FenteNix.init(context, environment, appId);
    }

    public void createOrder(Activity context, String roleId, String serviceId, PayResultCallBack callBack) {
        //创建一个ProgressDialog
        showProgress(context);
        // Returns at once; the dialog stays up until CreateOrderCallback calls dismissProgress
        // when the request finishes.
        NetworkAgent.getInstance().createPayOrder2(roleId, serviceId, new CreateOrderCallback(this, context, callBack));
    }

    final void startPay(Activity activity, String orderId, final PayResultCallBack callback) {
        // PayResultForwarder relays FenteNix's result code, sign value and info to the game's
        // callback.
        FenteNix.startPay(activity, orderId, new PayResultForwarder(this, callback));
    }

    private void showProgress(Activity activity) {
        // Closing and dropping a dialog that is still showing keeps a second createOrder from
        // leaving the first one on screen.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(ResourceHelper.getString(activity, "kk_gamesdk_create_kk_order"));
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so each outcome of the order
     * callback can call it.
     */
    final void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    String buildTransParams(String transId, String appid) {
        // Joins the two values without escaping, e.g. transId "T1" and appid "A9" give
        // "transid=T1&appid=A9"; startPay passes this string to FenteNix as its order id.
        String trankData = "transid=" + transId + "&appid=" + appid;
        return trankData;
    }

    final void openBindAccount(Context context) {
        BindAccountActivity.startActivity(context);
    }
}
