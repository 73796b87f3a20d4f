/*
 * Starts a WeChat payment through the open SDK and turns WeChat's reply into a WXSafePay.PayResult
 * call. Pay splits a "&&"-delimited string, stores the fields in static variables and raises
 * bNeedSendReq. The next onCreate of this activity builds a PayReq from those fields, sends it
 * once and finishes. The reply reaches onResp through handleIntent, called from onCreate or
 * onNewIntent. WXSafePay holds a pending flag and a start counter that both payment paths share.
 */
package com.lorretia.mmgy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lorretia.mmgy.Util;
import com.lorretia.mmgy.common.NameValuePair;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Shared by all instances and built once per process in onCreate, so it keeps the app ID that
     * was stored when it was first created.
     */
    private static IWXAPI api;
    private static String mStrAppID = "";
    private static String mSrNoncestr = "";
    private static String mStrPackage = "";
    private static String mStrPartenerID = "";
    private static String mStrPrePayID = "";
    private static String mStrSign = "";
    private static String mStrTimestamp = "";
    /**
     * Set by IniWeiXinVacInfo and cleared by onCreate just before sending, so a recreated activity
     * does not send the same stored request again.
     */
    static private boolean bNeedSendReq = false;

    public static void Pay(int payType, String payjson, String name, float price){
        // 保存支付参数，在 onCreate 中发送支付请求
        WXSafePay.PayStart();
        // Fields sit at indexes 1 to 7 and index 0 is skipped, e.g. "x&&A&&N&&P&&T&&R&&S&&M" gives
        // appID "A" and timestamp "M"; fewer than eight pieces throws
        // ArrayIndexOutOfBoundsException.
        String[] datalist = payjson.split("&&");
        String strAppID = datalist[1];
        String strNoncestr = datalist[2];
        String strPackage = datalist[3];
        String strPartenerID = datalist[4];
        String strPrePayID = datalist[5];
        String strSign = datalist[6];
        String strTimestamp = datalist[7];

        System.out.println("WeiXinVac strAppID="+strAppID+",strNoncestr="+strNoncestr+",strPackage="+strPackage+",strPartenerID="+strPartenerID+",strPrePayID="+strPrePayID+",strSign="+strSign+",strTimestamp="+strTimestamp);
        IniWeiXinVacInfo(strAppID,strNoncestr,strPackage,strPartenerID,strPrePayID,strSign,strTimestamp);
    }


    public static void IniWeiXinVacInfo(
            String strAppID,
            String strNoncestr,
            String strPackage,
            String strPartenerID,
            String strPrePayID,
            String strSign,
            String strTimestamp
    )
    {
        bNeedSendReq = true;

        mStrAppID = strAppID;
        mSrNoncestr = strNoncestr;
        mStrPackage = strPackage;
        mStrPartenerID = strPartenerID;
        mStrPrePayID = strPrePayID;
        mStrSign = strSign;
        mStrTimestamp = strTimestamp;
    }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 生成微信api对象
            if (api==null) {
                System.out.println("WXPayEntryActivity  api.registerApp=" + mStrAppID);
                api = WXAPIFactory.createWXAPI(this, mStrAppID);
                boolean b = api.registerApp(mStrAppID);
                System.out.println("WXPayEntryActivity  b= " + b);
            }

            // 判断 设备是否安装了微信
            if (!api.isWXAppInstalled()) {
                Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_LONG).show();
                finish();
                WXSafePay.PayResult(-1,"支付已取消");
                return;
            }

            if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {

                Toast.makeText(getApplicationContext(), "微信版本过低,不支持未支付", Toast.LENGTH_LONG).show();
                finish();
                WXSafePay.PayResult(-1,"支付已取消");
                return;
            }

            // Hands any reply carried by the launching intent to onResp, which finishes the
            // activity.
            api.handleIntent(getIntent(), this);
            if (bNeedSendReq) {
                bNeedSendReq = false;
                PayReq request = new PayReq();
                request.appId = mStrAppID;
                request.partnerId = mStrPartenerID;
                request.prepayId= mStrPrePayID;
                request.nonceStr= mSrNoncestr;
                request.timeStamp= mStrTimestamp;
                request.packageValue = mStrPackage;
                request.sign= mStrSign;
                System.out.println("WXPayEntryActivity sendReq:appId="+request.appId+",partnerId="+request.partnerId+",prepayId="+request.prepayId+",nonceStr="+request.nonceStr+",timeStamp="+request.timeStamp+",packageValue="+request.packageValue+",sign="+request.sign);
                api.sendReq(request);
                finish();
            }
            System.out.println("WXVacActivity  out----- ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest intent, and handleIntent then routes WeChat's
        // reply to onResp or onReq.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            System.out.println("WXPayEntryActivity  COMMAND_GETMESSAGE_FROM_WX-----");
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            System.out.println("WXPayEntryActivity  COMMAND_SHOWMESSAGE_FROM_WX-----");
            break;
            default:
                System.out.println("WXPayEntryActivity  onReq(BaseReq req)  unknow type -----"+req.getType());
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("WXPayEntryActivity onResp"+", errCode = " + resp.errCode+",type="+resp.getType());
        // Only pay responses are mapped: errCode 0 reports 1, -2 and -4 report -1 with a cancel or
        // refusal message, and any other code reports -1 with the code in the text; the activity
        // finishes for every type.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            switch (resp.errCode){
               case 0:
                   {
                        WXSafePay.PayResult(1,"支付成功");
                   }
                   break;
                case -2:
                {
                    WXSafePay.PayResult(-1,"支付已取消");
                }
                break;
                case -4:
                {
                    Toast.makeText(this, "支付被拒", Toast.LENGTH_LONG).show();
                    WXSafePay.PayResult(-1,"支付被拒");
                }
                break;
                default:
                    Toast.makeText(this, "非成功回应:"+resp.errCode+" "+resp.errStr, Toast.LENGTH_LONG).show();
                    WXSafePay.PayResult(-1,"非成功回应"+resp.errCode);
                    break;
            }
        }
        this.finish();
    }

    /**
     * Joins the pairs in list order as name=value with '&' between them and none at the end, then
     * hashes with Util.sha1, e.g. [(a,1),(b,2)] hashes "a=1&b=2"; an empty list skips the loop and
     * throws IndexOutOfBoundsException at get(0).
     */
    private String genSign(List<NameValuePair> params){
        StringBuilder sb = new StringBuilder();
        int i =0;
        for(; i < params.size()-1 ;i++){
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());

        String sha1 = Util.sha1(sb.toString());
        System.out.println("sha1签名串："+sb.toString());
        System.out.println("genSign, sha1 = " + sha1);
        return sha1;
    }

    /**
     * Integer division drops the milliseconds, e.g. 12345678 ms gives 12345 seconds.
     */
    private long genTimeStamp(){
        return System.currentTimeMillis()/1000;
    }





  static public class WXSafePay
  {
    static private boolean m_bSafePay = false;
    /**
     * Counts payment starts; WXPayBugHandle uses it as a tag to tell whether a newer payment began
     * while its timer ran.
     */
    static private int m_iPayTime = 0;

    /**
     * 发启支付
     */
    static public void PayStart()
    {
      m_bSafePay = true;
      m_iPayTime++;
    }

    /**
     * 支付回调
     */
    static public void PayResult(int iResult,String strResult)
    {
      // Logs "once" when a payment was pending and "err" when a result arrives with none pending;
      // either way the flag is cleared.
      if(m_bSafePay)
      {
        System.out.println("@log WXSafePay once time=" + m_iPayTime);
      }
      else
      {
        System.out.println("@log WXSafePay err time=" + m_iPayTime);
      }
      m_bSafePay = false;
    }

    /**
     * 微信支付的Bug 处理
     * 如果微信支付,超过4秒没有收到回调,则认为是没有支付
     */
    static public void WXPayBugHandle()
    {
      if (m_bSafePay)
      {
        final int iTag = m_iPayTime;
        System.out.println("@log WXSafePay.OnResume iTag=" + iTag);
        // Bound to the main looper, so the delayed check runs on the UI thread whatever thread
        // calls this.
        new Handler(Looper.getMainLooper())
        {
          @Override
          public void handleMessage(Message msg)
          {
            if (msg.what == 1)
            {
              // Only the counter is compared, not the pending flag, so if the real result already
              // arrived and no new payment started, this still calls PayResult, which then logs
              // "err".
              if (iTag == m_iPayTime)
              {
                PayResult(-1, "没有收到通知");
              }
              System.out.println("@log WXSafePay.OnResume iTag=" + iTag + "; m_iLoginTime=" + m_iPayTime);
            }
          }
        }.sendEmptyMessageDelayed(1, 4000l);

      }
    }

  }
}
