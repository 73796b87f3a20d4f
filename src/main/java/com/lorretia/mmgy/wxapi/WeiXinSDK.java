/*
 * Sends a WeChat PayReq built from a JSON payload, through one IWXAPI that Init creates and
 * registers. Init must run before Pay or GetWXAPI, or mWXapi is null.
 */
package com.lorretia.mmgy.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinSDK {

    static final String TAG = "WeiXinSDK";
    private static IWXAPI mWXapi;
    private static String mWxAppId;
    private static Activity mActivity;

    public static IWXAPI GetWXAPI(){
        return mWXapi;
    }

    public static void PayResult(int code, String msg)
    {
    }

    public static void LoginCallback(BaseResp resp){
        int errCode = resp.errCode;
    }


    /**
     * Returns silently if WeChat is missing or too old. The app ID comes from Init and each other
     * field from a JSON key such as "partnerid". A missing key throws JSONException, which is
     * printed, and then neither sendReq nor PayStart runs.
     */
    public static void Pay(int payType, String payjson, float price){
        if (!mWXapi.isWXAppInstalled()) {
            return;
        }
        if (mWXapi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            return;
        }
        try {
            PayReq request = new PayReq();
            request.appId = mWxAppId;
            JSONObject jsonObject = new JSONObject(payjson);
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId= jsonObject.getString("prepayid");
            request.nonceStr= jsonObject.getString("noncestr");
            request.timeStamp= jsonObject.getString("timestamp");
            request.packageValue = jsonObject.getString("package");
            request.sign= jsonObject.getString("sign");
            mWXapi.sendReq(request);
            // PayStart runs after sendReq here, while the activity path calls it before the
            // request is built.
            WXPayEntryActivity.WXSafePay.PayStart();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void Init(Activity activity)
    {
        mActivity = activity;
        mWxAppId = "YOUR_WX_APP_ID";
        mWXapi = WXAPIFactory.createWXAPI(activity, mWxAppId, false);
        mWXapi.registerApp(mWxAppId);
    }

    public static void Share(boolean isWx, String title, String description, String url){
    }

    public static void ShareImg(boolean isWx, String imgPath, int width, int height){
    }

    public static void Login(){
    }
}
