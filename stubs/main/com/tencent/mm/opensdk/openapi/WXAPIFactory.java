// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the API factory. No WeChat app runs here: each request is
// answered as the WeChat app answers it, by starting the app's answer screen (<package>.wxapi.WXEntryActivity for
// login and share, <package>.wxapi.WXPayEntryActivity for pay) with the answer in the Intent: login is confirmed
// with a fresh code, a share is sent, a payment is left unpaid. handleIntent turns that answer into onResp.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static final String TYPE = "wx.answer.type";
    private static final String ERR_CODE = "wx.answer.errCode";
    private static final String TRANSACTION = "wx.answer.transaction";
    private static final String CODE = "wx.answer.code";
    private static final String STATE = "wx.answer.state";
    /** WeChat's "user cancelled": the stand-in WeChat app pays nothing. */
    private static final int UNPAID = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return Build.SDK_INT;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            int type = req.getType();
            boolean pay = type == ConstantsAPI.COMMAND_PAY_BY_WX;
            Intent answer = new Intent().setClassName(context,
                    context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
            answer.putExtra(TYPE, type).putExtra(TRANSACTION, req.transaction).putExtra(ERR_CODE, pay ? UNPAID : 0);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(STATE, ((SendAuth.Req) req).state);
            }
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                auth.state = intent.getStringExtra(STATE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
