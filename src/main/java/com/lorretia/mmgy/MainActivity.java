/*
 * Hosts an Egret native game runtime in one portrait activity and bridges it to Android services:
 * WeChat login, sharing and payment, a second login flow through KKAgent, rewarded and banner ads
 * through TTAdWatchSdk, analytics events, the clipboard and saving photos. Game code calls named
 * interfaces registered in setExternalInterfaces, and the activity answers through
 * callExternalInterface, mostly with Native-prefixed names. Before starting an external flow, a
 * handler sets mHideType. onPause and onResume then know why the activity left the foreground,
 * report the outcome to the game and reset the type to eDefault. The WeChat user-info request runs
 * on its own thread and posts back through mHandler, so its calls into the game run on the main
 * thread.
 */
package com.lorretia.mmgy;

import Decoder.BASE64Decoder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.peldaria.gamesdk.KKAgent;
import com.peldaria.gamesdk.OauthResultCallBack;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.lorretia.mmgy.ttsdk.TTAdManagerHolder;
import com.lorretia.mmgy.ttsdk.TTAdWatchSdk;
import com.lorretia.mmgy.ttsdk.TTAppLogSdk;
import com.lorretia.mmgy.wxapi.WXPayEntryActivity;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Created in onCreate before the OpenGL check, so it is non-null even when onCreate returns
     * early; every call into the game goes through it.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Large indeterminate spinner laid over the game by initLoadingProgressBar; null until that
     * runs.
     */
    private ProgressBar mProgressBar;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * WeChat API handle created and registered in onCreate, then used by wxAuth, wxShare and
     * wxPay.
     */
    private IWXAPI api;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together under request code 1 whenever write access
     * is missing, both here and in egretLoadingStart.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private int iRequestCount = 0;

    private String m_strPlacementID = "";
    /**
     * Reason the activity is about to leave the foreground. A handler sets it just before starting
     * an external flow, onPause uses it to decide whether to pause the game, and onResume uses it
     * to pick the completion event before setting it back to eDefault.
     */
    enum HIDE_TYPE{
        eDefault,
        eAuth,
        eShare,
        ePay,
        eWatchAdVideo,
    }
    private HIDE_TYPE   mHideType = HIDE_TYPE.eDefault;

    /**
     * Player id reported by the game through egretSetUserID; 0 until then, and a 0 is never
     * forwarded to TeaAgent.
     */
    public static int mUserId = 0;

    /**
     * Game stage size, 640 by 1136 until the game reports a non-zero width or height through
     * egretStageWidth or egretStageHeight.
     */
    public static int mWidth = 640;
    public static int mHeight = 1136;

    /**
     * Overwritten in onCreate with the pixel size from Display.getSize; these defaults hold only
     * until then.
     */
    public static int mScreenWidth = 640;       // real screen width
    public static int mScreenHeight = 1136;     // real screen height

    private final String TAG = "MainActivity";
    /**
     * Prepended to each incoming message before logging; egretSaveToPhoto searches the prefixed
     * text and relies on this prefix holding no comma.
     */
    private final String LOG_PREFIX = "[NATIVE GET MESSAGE]: ";

    private boolean mCanReloadAd_EarnMoney = true;
    private boolean mCanReloadAd_DoubleMoney = true;
    private boolean mCanShowFailedMsg = false;

    private TTAdNative mTTAdNative = null;
    private TTRewardVideoAd mttRewardVideoAd = null;
    private boolean mBPlay = false;
    private int iRequestAdSingleTimes = 0;
    public TTAdWatchSdk.WATCH_AD_STATUS mWatchAdStatus = TTAdWatchSdk.WATCH_AD_STATUS.eDefault;

    /**
     * Only write access is checked, but both permissions are requested. The answer arrives
     * asynchronously, so callers carry on without waiting for it.
     */
    public void requestStoragePermission() {
        //读写权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why it runs this
        // early.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //get activity
        Util.SetActivity(this);

        //创建微信APi
        if (api == null) {
            // Created only once per activity instance; wxAuth registers the same app id again
            // before each login request.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            api.registerApp("YOUR_WX_APP_ID");
        }
        if (nativeAndroid == null) {
            // If either check below fails, onCreate returns without a content view and without
            // initialising the spinner, the ad and analytics SDKs or the screen size.
            nativeAndroid = new EgretNativeAndroid(this);

            if (!nativeAndroid.checkGlEsVersion()) {
                Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
                return;
            }

            /**
             * Set the frame rate and log display.
             * 设置帧率与日志显示
             * */
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.fpsLogTime = 30;
            nativeAndroid.config.disableNativeRender = false;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = 0;

            // Bridge handlers are registered before initialize loads the game page, so they are in
            // place when the game starts.
            setExternalInterfaces();

            // A false return leaves the activity with no content view; the toast is the only
            // signal.
            if (!nativeAndroid.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The runtime's root layout becomes the whole content view; initLoadingProgressBar must
        // come after this, since it attaches to the root of this view.
        setContentView(nativeAndroid.getRootFrameLayout());

        initLoadingProgressBar();
        //toutiao tt sdk
        TTAppLogSdk.GetInstance().init(this,nativeAndroid);
        // The ad and analytics helpers are set up only after the runtime exists, and TTAppLogSdk
        // and TTAdWatchSdk are handed that runtime.
        TTAdManagerHolder.init(this);
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        TTAdWatchSdk.GetInstance().init(this, nativeAndroid);

        requestStoragePermission();

        // Physical display size in pixels, e.g. 1080 by 1920, is stored in the static mScreenWidth
        // and mScreenHeight.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        mScreenWidth = outSize.x;
        mScreenHeight = outSize.y;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // TeaAgent is told on every pause, whatever mHideType holds.
        TeaAgent.onPause(this);
        if (nativeAndroid != null){
            // Only plain backgrounding pauses the runtime and tells the game. During an ad video
            // only the game's background music is stopped, and for login, share or pay the runtime
            // is not touched.
            if(mHideType == HIDE_TYPE.eDefault) {
                nativeAndroid.pause();
                nativeAndroid.callExternalInterface("NativeEnterBackground", "");
            }else if(mHideType == HIDE_TYPE.eWatchAdVideo){
                nativeAndroid.callExternalInterface("NativeStopBGMusic", "");
            }
        }
    }

    @Override
    protected void onResume() {

        // Portrait is requested again on each resume, but only when the current request differs,
        // and before super.onResume.
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d("===========:",mHideType+"");
        super.onResume();
        TeaAgent.onResume(this);

        // Each non-default branch reports the external flow's outcome and resets mHideType. None
        // of them calls nativeAndroid.resume, matching onPause, which did not pause the runtime
        // for these types.
        if(mHideType == HIDE_TYPE.eAuth){
            // Login data is pushed only when an open id is stored. With an empty id the game gets
            // no event, but the type is still reset.
            if (!"".equals(Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID) && nativeAndroid != null) {
                nativeAndroid.callExternalInterface("NativeSetOpenID", Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID);
                nativeAndroid.callExternalInterface("NativeSetNickname", Constants.WX_AUTH_INFO.WX_AUTH_NICKNAME);
                nativeAndroid.callExternalInterface("NativeSetAvatarURL", Constants.WX_AUTH_INFO.WX_AUTH_HEAD_IMG_URL);
                nativeAndroid.callExternalInterface("NativeReqLogin", "");
            }
            mHideType = HIDE_TYPE.eDefault;
        }else if(mHideType == HIDE_TYPE.eShare){
            // Sent whether or not the share went through; this path only knows that the activity
            // came back.
            if(nativeAndroid != null)
                nativeAndroid.callExternalInterface("NativeShareFinished", "");
            mHideType = HIDE_TYPE.eDefault;
        }else if(mHideType == HIDE_TYPE.ePay){
            // As with sharing, this fires on any return from the pay flow, not only after a
            // completed payment.
            if(nativeAndroid != null)
                nativeAndroid.callExternalInterface("NativePayFinished", "");
            mHideType = HIDE_TYPE.eDefault;
        }else if(mHideType == HIDE_TYPE.eWatchAdVideo){
            // mBADPlayFinish false means the ad closed before finishing, and the game gets an
            // interrupt event chosen by mCurAdType, e.g. eRelive sends eReliveInterrupt.
            // eNormalWatchAdd goes to NativeCoucilWatchRes with -1 instead, and ePiggyBank has no
            // branch, so it only shows the toast.
            if(nativeAndroid != null && !TTAdWatchSdk.GetInstance().mBADPlayFinish) {
                Toast.makeText(getApplicationContext(), "激励视频广告关闭", Toast.LENGTH_SHORT).show();
                if(mCurAdType == TTAdWatchSdk.AD_TYPE.eRewardFreeMoney) {
                    nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eEarnMoneyInterrupt");
                }else if(mCurAdType == TTAdWatchSdk.AD_TYPE.eSignDouble) {
                    nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eDoubleMoneyInterrupt");
                }else if(mCurAdType == TTAdWatchSdk.AD_TYPE.eRelive) {
                    nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eReliveInterrupt");
                }else if(mCurAdType == TTAdWatchSdk.AD_TYPE.eUnlockRewardFreeMoney) {
                    nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eUnlockRewardMoneyIntrrupt");
                }else if(mCurAdType == TTAdWatchSdk.AD_TYPE.eNormalWatchAdd) {
                    nativeAndroid.callExternalInterface("NativeCoucilWatchRes", "-1");
                }else if(mCurAdType == TTAdWatchSdk.AD_TYPE.eWhatchADNormal){
                    nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eNormalWatchADIntrrupt");
                }
            }
            mHideType = HIDE_TYPE.eDefault;
        }else if(mHideType == HIDE_TYPE.eDefault){
            if(nativeAndroid != null) {
                nativeAndroid.resume();
                nativeAndroid.callExternalInterface("NativeOnActive", "");
                Log.d("******************:","NativeOnActive");
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        receiveBroadCast = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead. super is not called, so Android's own back
        // tracking never starts and only the dialog can finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && nativeAndroid != null) {
            confirmQuitGame();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Captures the window's decor view through its drawing cache and writes it as a PNG named
     * screenshot.png at the root of external storage, replacing any earlier file. A null cache or
     * any exception ends the method with no file and no report.
     */
    private void saveScreenShot(View v,String filePath){
        Bitmap bmp=null;
        try {
            View decorView = this.getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            bmp = decorView.getDrawingCache();
            if (null==bmp) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try{

            String screenshotPath = Environment.getExternalStorageDirectory().getPath()
                    +File.separator+"screenshot.png";
            File file = new File(screenshotPath);
            FileOutputStream fos = new FileOutputStream( file);
            // The quality value 100 has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        }catch (Exception e){

        }
    }


    /**
     * Method for processing Html5 and Native communication
     * 需要处理html5与native的通信方法
     * */
    private void setExternalInterfaces() {
        /**
         * Listen Egret Event
         */

        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "sendToNative" + message;
                Log.w(TAG, strLog);

                // Sends the logged text, prefix included, back to the game through sendToJS.
                nativeAndroid.callExternalInterface("sendToJS", strLog);
            }
        });

        nativeAndroid.setExternalInterface("egretLoadingStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretLoadingStart" + message;
                Log.w(TAG, strLog);

                // Without write permission, the request is raised and the game gets an empty MAC
                // at once, without waiting for the answer. With permission, the value from
                // Util.getMac is sent.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    nativeAndroid.callExternalInterface("NativeGetMacAddress", "");
                }
                else {
                    String mac = Util.getMac(MainActivity.this);
                    nativeAndroid.callExternalInterface("NativeGetMacAddress", mac);
                }

            }
        });

        nativeAndroid.setExternalInterface("egretGetMac", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretGetMac" + message;
                Log.w(TAG, strLog);
                // Unlike egretLoadingStart, no permission check is made before reading the MAC.
                String mac = Util.getMac(MainActivity.this);
                nativeAndroid.callExternalInterface("NativeGetMacAddress", mac);
            }
        });

        nativeAndroid.setExternalInterface("egretLoadFinish", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretLoadFinish" + message;
                Log.w(TAG, strLog);
                // Loading is done, so the game is asked to show its WeChat login button.
                nativeAndroid.callExternalInterface("NativeReqShowWXLoginBtn", "");
            }
        });
        nativeAndroid.setExternalInterface("egretOnBtnClickWXLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretOnBtnClickWXLogin" + message;
                Log.w(TAG, strLog);
                // Set before wxAuth so that the onResume after the WeChat screen takes the login
                // branch.
                mHideType = HIDE_TYPE.eAuth;
                wxAuth();
            }
        });
        nativeAndroid.setExternalInterface("egretOnBtnClickKKLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretOnBtnClickKKLogin" + message;
                Log.w(TAG, strLog);
                // Uses the same eAuth path as WeChat login: kkAuth writes the
                // Constants.WX_AUTH_INFO fields that onResume reads.
                mHideType = HIDE_TYPE.eAuth;
                kkAuth();
            }
        });
        nativeAndroid.setExternalInterface("egretLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretLogout" + message;
                Log.w(TAG, strLog);
                // The saved open id is cleared only when KKAgent calls onRemoveAccount on the
                // callback registered in kkAuth.
                kkLoginOut();
            }
        });
        nativeAndroid.setExternalInterface("egretShare", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretShare" + message;
                Log.w(TAG, strLog);
                mHideType = HIDE_TYPE.eShare;
                wxShare();
            }
        });

        //付费点
        nativeAndroid.setExternalInterface("egretBuy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretBuy" + message;
                Log.w(TAG, strLog);
                // The message must hold at least one character. Its first character is split off
                // as a pay count and the rest is the JSON object that wxPay reads, e.g.
                // 1{"prepayid":...} gives 1 and the JSON text.
                String strPayTimes = message.substring(0, 1);
                String strParams = message.substring(1);
                mHideType = HIDE_TYPE.ePay;
                wxPay(strParams);
            }
        });

        nativeAndroid.setExternalInterface("egretConfirmExitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretConfirmExitGame" + message;
                Log.w(TAG, strLog);
                // Exits the runtime before finishing the activity, in the same order as the exit
                // dialog.
                if (nativeAndroid != null) {
                    nativeAndroid.exitGame();
                }
                finish();
            }
        });

        nativeAndroid.setExternalInterface("egretOpenURL", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretOpenURL" + message;
                Log.w(TAG, strLog);
                // The message is used as a URI for ACTION_VIEW, so whichever app handles its
                // scheme opens it.
                Uri uri = Uri.parse(message);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        nativeAndroid.setExternalInterface("egretAaLoad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "watchAdLoad" + message;
                Log.w(TAG, strLog);
                // Only loads an ad; mHideType and mCurAdType keep their values.
                TTAdWatchSdk.GetInstance().loadAwardAd(false);
            }
        });

        //看视频解锁奖励页面
        nativeAndroid.setExternalInterface("egretWatchAdUnlockAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretWatchAdUnlockAdShow" + message;
                Log.w(TAG, strLog);
                // Each ad handler sets mHideType and mCurAdType before playAd, because playing the
                // ad can pause this activity and onPause and onResume read both fields.
                mHideType = HIDE_TYPE.eWatchAdVideo;
                mCurAdType = TTAdWatchSdk.AD_TYPE.eUnlockRewardFreeMoney;
                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.eUnlockRewardFreeMoney);
            }

        });

        //存钱罐预览页面
        nativeAndroid.setExternalInterface("egretWatchAdPiggybank", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretWatchAdPiggybank" + message;
                Log.w(TAG, strLog);
                mHideType = HIDE_TYPE.eWatchAdVideo;
                // ePiggyBank gets no interrupt event in onResume, only the toast.
                mCurAdType = TTAdWatchSdk.AD_TYPE.ePiggyBank;
                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.ePiggyBank);
            }

        });

        //普通看广告页面
        nativeAndroid.setExternalInterface("egretWatchAdCommon", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "egretWatchAdCommon" + message;
                Log.w(TAG, strLog);
                mHideType = HIDE_TYPE.eWatchAdVideo;
                mCurAdType = TTAdWatchSdk.AD_TYPE.eWhatchADNormal;
                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.eWhatchADNormal);
            }

        });

        nativeAndroid.setExternalInterface("egretWatchAdEarnMoneyShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "watchAdEarnMoneyShow" + message;
                Log.w(TAG, strLog);
                mHideType = HIDE_TYPE.eWatchAdVideo;
                mCurAdType = TTAdWatchSdk.AD_TYPE.eRewardFreeMoney;
                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.eRewardFreeMoney);
            }

        });

        nativeAndroid.setExternalInterface("egretWatchAdRelive", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "watchAdReliveShow" + message;
                Log.w(TAG, strLog);
                mHideType = HIDE_TYPE.eWatchAdVideo;
                mCurAdType = TTAdWatchSdk.AD_TYPE.eRelive;
                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.eRelive);
            }

        });
        //双倍领取每日任务奖励
        nativeAndroid.setExternalInterface("egretWatchAdDoubleMoneyShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String strLog = LOG_PREFIX + "watchAdDoubleMoneyShow" + message;
                Log.w(TAG, strLog);

                mHideType = HIDE_TYPE.eWatchAdVideo;
                mCurAdType = TTAdWatchSdk.AD_TYPE.eSignDouble;

                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.eSignDouble);
            }

        });

        nativeAndroid.setExternalInterface("egretSaveToPhoto", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretLoadFinish" + msg;
                Log.w(TAG, strLog);
                // Images go into a folder named mmgyscreenshot at the external storage root. The
                // folder is made with mkdir on first use, which does not create missing parent
                // folders.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"mmgyscreenshot";//生成外部文件路径。
                File file = new File(path);
                if (!file.exists()) {// 如果不存在文件夹则创建文件夹
                    file.mkdir();
                }

                // The name is a random int from 0 up to Integer.MAX_VALUE minus one, followed by
                // .jpg, e.g. 48213907.jpg. The decoded bytes are written as they are, whatever
                // image format they hold.
                String imageName = String.valueOf(new Random().nextInt(Integer.MAX_VALUE)) + ".jpg";
                file = new File(file, imageName);// 生成jpg图片文件，名字用刚才生成的随机数起名。

                try {
                    // The search runs over strLog, but neither LOG_PREFIX nor the tag text holds a
                    // comma, so the first comma found is the one in msg. For msg header,payload
                    // only payload is decoded.
                    int nStartIndex = strLog.indexOf(",");
                    String strSrc = strLog.substring(nStartIndex+1);
                    convertBase64DataToImage(strSrc, imageName, file);
                    Toast.makeText(getApplicationContext(), "截图已保存至相册", Toast.LENGTH_SHORT).show();
                    // 1 reports success to the game; 0 below is sent for any exception from
                    // decoding, writing or the gallery insert.
                    nativeAndroid.callExternalInterface("NativeOnSavePhotoRes", "1");
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "截图保存失败", Toast.LENGTH_SHORT).show();
                    nativeAndroid.callExternalInterface("NativeOnSavePhotoRes", "0");
                }
            }
        });

        nativeAndroid.setExternalInterface("egretCouncilWatchAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretCouncilWatchAd" + msg;
                Log.w(TAG, strLog);
                mHideType = HIDE_TYPE.eWatchAdVideo;
                mCurAdType = TTAdWatchSdk.AD_TYPE.eNormalWatchAdd;
                TTAdWatchSdk.GetInstance().playAd(TTAdWatchSdk.AD_TYPE.eNormalWatchAdd);
            }
        });

        nativeAndroid.setExternalInterface("showBannerAD", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "showBannerAD" + msg;
                Log.w(TAG, strLog);
                boolean showAd = false;
                // Only the exact text 1 shows the banner; any other value, such as 0 or an empty
                // string, hides it.
                if(msg.equalsIgnoreCase("1")){
                    showAd = true;
                }
                TTAdWatchSdk.GetInstance().showBannerAD(showAd);
            }
        });

        //向toutiao提交新手引导步数
        nativeAndroid.setExternalInterface("egretGuideStep", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretGuideStep" + msg;
                Log.w(TAG, strLog);
                JSONObject stepParams = new JSONObject();
                try {
                    // Sent as a Guide_step event whose Step field is the raw message text, e.g.
                    // {"Step":"3"}.
                    stepParams.put("Step",msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AppLogNewUtils.onEventV3("Guide_step",stepParams);

            }
        });

        //获取并初始玩家id
        nativeAndroid.setExternalInterface("egretSetUserID", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretGetUserID" + msg;
                Log.w(TAG, strLog);
                // parseInt throws on non-numeric text such as an empty string, which leaves
                // mUserId unchanged. A 0 is stored but not sent to TeaAgent.
                mUserId = Integer.parseInt(msg);

                if (mUserId != 0) {
                    TeaAgent.setUserUniqueID("" + mUserId);
                }
            }
        });

        //获取游戏屏幕宽度
        nativeAndroid.setExternalInterface("egretStageWidth", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretStageWidth" + msg;
                Log.w(TAG, strLog);
                // A width of 0 keeps the previous value, which is 640 at first.
                int stageWidth = Integer.parseInt(msg);

                if (stageWidth != 0) {

                    mWidth = stageWidth;
                }
            }
        });

        //获取游戏屏幕高度
        nativeAndroid.setExternalInterface("egretStageHeight", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretStageHeight" + msg;
                Log.w(TAG, strLog);
                // Same rule as the width: 0 keeps the previous height, which is 1136 at first.
                int stageHeight = Integer.parseInt(msg);

                if (stageHeight != 0) {

                    mHeight = stageHeight;
                }
            }
        });

        //appsfly事件埋点
        nativeAndroid.setExternalInterface("trackEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {

                // The message is both the event name and the value of guide_new, e.g.
                // tutorial_done tracks event tutorial_done with guide_new set to tutorial_done.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("guide_new", msg);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), msg, eventValue);
            }

        });

        nativeAndroid.setExternalInterface("egretCopyWords", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String strLog = LOG_PREFIX + "egretCopyWords" + msg;
                Log.w(TAG, strLog);
                // The boolean from copyWords is dropped, so the game gets no result.
                copyWords(msg);
            }
        });
    }

    /**
     * Puts the text on the clipboard as plain text with the label Label. Returns false if any
     * exception is thrown and true otherwise.
     */
    public boolean copyWords(String text){
        try {
            ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            cbm.setPrimaryClip(ClipData.newPlainText("Label", text));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Decodes the Base64 text, writes the bytes to file, then adds a copy to the MediaStore image
     * collection under imageName and broadcasts a media scan of the file. An IOException from
     * decoding or writing skips the gallery steps and reaches the caller, and the stream is closed
     * either way.
     */
    public void convertBase64DataToImage(String b64, String imageName, File file) throws IOException {
        byte[] imgByte = new BASE64Decoder().decodeBuffer(b64);

        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(imgByte);
        } finally {
            out.close();
        }
        // 把图片插入到系统图库
        MediaStore.Images.Media.insertImage(getContentResolver(),
                file.getAbsolutePath(), imageName, null);
        // 通知图库更新
        Uri uri = Uri.fromFile(file);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    };


    /**
     * Starts the KKAgent login with the open id saved by the last success, or an empty one after
     * onRemoveAccount, and shows the SDK's floating menu for the flow; the menu is removed in
     * onAddAccount.
     */
    private void kkAuth()
    {
        String openId = PreferencesStorageUtil.getOpenId(this);
        KKAgent.getInstance().showFloatingMenu(this);
        KKAgent.getInstance().addAccount(this, openId, new OauthResultCallBack<OauthResultModel>() {
            @Override
            public void onFailure(Exception e, int statusCode) {
                // mHideType stays eAuth, so the next onResume pushes whatever open id
                // Constants.WX_AUTH_INFO already holds.
                Log.d("KKLogUtil", "resumeDeviceAccount OauthResultCallBack onFailure");
            }

            @Override
            public void onCancel()
            {
                // Cancel resets the type, so the next onResume resumes the game normally.
                mHideType = HIDE_TYPE.eDefault;
                Log.d("KKLogUtil", "resumeDeviceAccount OauthResultCallBack onCancel");
            }

            @Override
            public void onAddAccount(OauthResultModel oauthResultModel)
            {
                Log.d("KKLogUtil", "resumeDeviceAccount OauthResultCallBack onAddAccount");
                // The open id is saved for the next kkAuth and copied into Constants.WX_AUTH_INFO,
                // so the eAuth branch of onResume sees the same account.
                PreferencesStorageUtil.setOpenId(MainActivity.this, oauthResultModel.getOpenId());

                KKAgent.getInstance().destroyFloatingMenu(MainActivity.this);

                Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID = oauthResultModel.getOpenId();
                Constants.WX_AUTH_INFO.WX_AUTH_NICKNAME = oauthResultModel.getNickname();
                Constants.WX_AUTH_INFO.WX_AUTH_HEAD_IMG_URL = oauthResultModel.getAvatar_url();
                boolean isDeviceLogin = oauthResultModel.isDeviceLogin();
                Log.d("--------------openID:",oauthResultModel.getOpenId());
                Log.d("--------------nickName:",oauthResultModel.getNickname());
                nativeAndroid.callExternalInterface("NativeSetOpenID", oauthResultModel.getOpenId());
                nativeAndroid.callExternalInterface("NativeSetToken", oauthResultModel.getAccessToken());
                nativeAndroid.callExternalInterface("NativeSetNickname", oauthResultModel.getNickname());
                nativeAndroid.callExternalInterface("NativeSetAvatarURL", oauthResultModel.getAvatar_url());
                // Login type 0 marks a device login and 1 any other account; NativeReqLogin is
                // sent last, after all the profile fields.
                if(isDeviceLogin){
                    nativeAndroid.callExternalInterface("NativeSetLoginType", "0");
                }else{
                    nativeAndroid.callExternalInterface("NativeSetLoginType", "1");
                }
                nativeAndroid.callExternalInterface("NativeReqLogin", "");

            }

            @Override
            public void onRemoveAccount() {
                Log.d("KKLogUtil", "resumeDeviceAccount OauthResultCallBack onRemoveAccount");
                // Clearing the id makes the next kkAuth start without a saved account.
                PreferencesStorageUtil.setOpenId(MainActivity.this, "");
            }
        });
    }

    private void kkLoginOut() {
        KKAgent.getInstance().removeAccount(this);
    }

    /** 微信授权
     *
     */
    private void wxAuth() {
        // The app id is registered again before each request, then an auth request is sent for the
        // snsapi_userinfo scope with state mmgy.
        api.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.openId = "YOUR_WX_APP_ID";
        req.scope = "snsapi_userinfo";
        req.state = "mmgy";

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("login","click_login");
        // The click is tracked before sending; a false return from sendReq adds a
        // click_login_false event.
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"click_login",eventValue);
        if(!api.sendReq(req)) {
            Map<String, Object> failEventValue = new HashMap<String, Object>();
            failEventValue.put("login","click_login_false");
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"click_login_false",failEventValue);
        }
    }

    /**
     * Fetches the WeChat profile on a new thread, using the token and open id already in
     * Constants.WX_AUTH_INFO. It stores nickname and headimgurl there, then posts message 1 so
     * that mHandler passes them to the game on the main thread. Any failure, including a missing
     * field, is only logged and no message is posted.
     */
    public void getWeiXinUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base address comes from the system property wx.api.url, with a built-in
                    // default, followed by sns/userinfo and the token and open id query.
                    String strUserInfoUrlString =
                            System.getProperty("wx.api.url", "https://api.weixin.qq.com/") + "sns/userinfo" + "?access_token=" + Constants.WX_AUTH_INFO.WX_AUTH_TOKEN + "&openid=" + Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID;

                    URL getTokenUserInfoURL = new URL(strUserInfoUrlString);
                    HttpURLConnection urlConn = (HttpURLConnection) getTokenUserInfoURL
                            .openConnection();
                    InputStream is = urlConn.getInputStream();
                    String jsonUserStr;
                    try {
                        InputStreamReader isr = new InputStreamReader(is,"UTF-8");
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        // Only the first line of the body is read, so it must hold the whole JSON
                        // object.
                        jsonUserStr = bufferedReader.readLine().toString();
                        Log.w(TAG, "jsonUserStr = " + jsonUserStr);
                    } finally {
                        is.close();
                        urlConn.disconnect();
                    }

                    JSONObject jsonUserObject = new JSONObject(jsonUserStr);
                    Constants.WX_AUTH_INFO.WX_AUTH_NICKNAME = jsonUserObject.getString("nickname");
                    Constants.WX_AUTH_INFO.WX_AUTH_HEAD_IMG_URL = jsonUserObject.getString("headimgurl");
                    mHandler.sendEmptyMessage(1);
                    Log.w(TAG, "getWeiXinUserInfo jsonUserObject = " + jsonUserObject.toString());
                } catch (Exception e) {
                    Log.w(TAG, "getWeiXinUserInfo exception = " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * WeChat share
     * 微信分享
     * @function  wxShare
     * */
    private void wxShare() {
                // Shares the drawable share_1 as an image to the WeChat timeline, with
                // share_thunmb as thumbnail. The full bitmap is recycled once the image object has
                // been made from it.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_1);
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(),R.drawable.share_thunmb);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
    }

    /**
     * WeChat pay
     * 微信支付
     * @function wxPay
     * */
    private void wxPay(String strData) {
        // Builds a PayReq from the JSON keys partnerid, prepayid, noncestr, timestamp, package and
        // sign. A missing key throws JSONException before sendReq, so neither the request nor
        // WXSafePay.PayStart happens and only a stack trace is printed.
        JSONObject payInfo;
        try {
            payInfo = new JSONObject(strData);
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = payInfo.getString("partnerid");
            req.prepayId = payInfo.getString("prepayid");
            req.nonceStr = payInfo.getString("noncestr");
            req.timeStamp = payInfo.getString("timestamp");
            req.packageValue = payInfo.getString("package");
            req.sign = payInfo.getString("sign");
            api.sendReq(req);
            // PayStart is called right after the request is handed to WeChat, without waiting for
            // its result.
            WXPayEntryActivity.WXSafePay.PayStart();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the type followed by the current millisecond clock, e.g. img with a clock of 1234567
     * gives img1234567, or the clock alone when the type is null.
     */
    private String buildTransaction(final String type) {
        return(type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * close game procedure will be executed, if exit game
     * 点击退出游戏按钮后，将执行退出游戏的流程
     * */
    private void confirmQuitGame() {
        // Hides the spinner, then shows a dialog whose negative button only dismisses it and whose
        // positive button exits the runtime and finishes the activity.
        hideLoadding();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("是否确认退出游戏？");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "返回游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (nativeAndroid != null) {
                    nativeAndroid.exitGame();
                }
                finish();
            }
        });
        alertDialog.show();
    }


    private void initLoadingProgressBar() {
        // Adds a full-size RelativeLayout that centres a large indeterminate spinner to the
        // window's root view, above the game, then hides it; showLoadding makes it visible again.
        ViewGroup gameView = (ViewGroup) findViewById(android.R.id.content).getRootView();
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setIndeterminate(true);


        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        RelativeLayout rlLayout = new RelativeLayout(this);

        rlLayout.setGravity(Gravity.CENTER);
        rlLayout.addView(mProgressBar);

        gameView.addView(rlLayout, layoutParam);
        hideLoadding();
    }

    private void showLoadding() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadding() {
        // Null when onCreate returned early, before the overlay was made.
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so messages are handled there. what 0 starts getWeiXinUserInfo and sends the open
     * id; the later what 1 cannot run until that call returns, so the open id always reaches the
     * game before nickname, avatar and NativeReqLogin.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.w(TAG, "------------> msg.what = " + msg.what);

            if (msg.what == 0) {
                getWeiXinUserInfo();
                nativeAndroid.callExternalInterface("NativeSetOpenID", Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID);
            } else if (msg.what == 1) {
                nativeAndroid.callExternalInterface("NativeSetNickname", Constants.WX_AUTH_INFO.WX_AUTH_NICKNAME);
                nativeAndroid.callExternalInterface("NativeSetAvatarURL", Constants.WX_AUTH_INFO.WX_AUTH_HEAD_IMG_URL);
                nativeAndroid.callExternalInterface("NativeReqLogin", "");
            }
        }
    };
    /**
     * Ad type of the last play request. onResume reads it to pick the interrupt event, and it
     * keeps its value after mHideType is reset.
     */
    public TTAdWatchSdk.AD_TYPE mCurAdType = TTAdWatchSdk.AD_TYPE.eDefault;

    /**
     * 接收广播
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra is read into a local variable only; nothing else happens on receive.
            String str = intent.getStringExtra("test");
        }
    }
}
