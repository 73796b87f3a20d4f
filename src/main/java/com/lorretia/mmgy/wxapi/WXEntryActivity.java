/*
 * The activity lives only to pass each incoming intent to the WeChat API, which calls onReq or
 * onResp on this handler, and both finish it at once. The token exchange runs on its own thread,
 * writes the token and open id into Constants.WX_AUTH_INFO, then signals the kept MainActivity's
 * handler with message 0.
 */
package com.lorretia.mmgy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorretia.mmgy.Constants;
import com.lorretia.mmgy.MainActivity;
import com.lorretia.mmgy.Util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * WeChat's answers to login and share land here. A login answer's code is traded for the access token and open id
 * on WeChat's web API; the MainActivity that Util keeps then sends the open id and fetches the user info.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Created in onCreate, which onNewIntent relies on having run.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful login answer (errCode 0) starts the token exchange. Shares, cancels
        // and denials just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == 0) {
            getAccessToken(((SendAuth.Resp) resp).code);
        }
        finish();
    }

    private void getAccessToken(final String code) {
        // Network calls may not run on the main thread, so the exchange gets a new thread, which
        // keeps running after finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wx.api.url system property can replace the base address. The code from
                    // the login answer goes into the query as it arrived.
                    URL url = new URL(System.getProperty("wx.api.url", "https://api.weixin.qq.com/")
                            + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID&code=" + code + "&grant_type=authorization_code");
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    // Lines are joined without separators, which leaves the JSON intact.
                    for (String line; (line = reader.readLine()) != null; ) {
                        body.append(line);
                    }
                    reader.close();
                    urlConn.disconnect();

                    JSONObject json = new JSONObject(body.toString());
                    // getString throws when a field is missing, for example in an error reply with
                    // no access_token. In that case nothing is stored and no message is sent.
                    Constants.WX_AUTH_INFO.WX_AUTH_TOKEN = json.getString("access_token");
                    Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID = json.getString("openid");
                    ((MainActivity) Util.GetActivity()).mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // A failure is only logged, and the game receives no message.
                    Log.w(TAG, "getAccessToken exception = " + e.getMessage());
                }
            }
        }).start();
    }
}
