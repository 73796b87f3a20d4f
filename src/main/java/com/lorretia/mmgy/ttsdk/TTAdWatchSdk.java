/*
 * Drives rewarded-video and banner ads for the Egret game hosted by MainActivity, through a lazily
 * created singleton that init must set up before any ad call. playAd shows a cached rewarded video
 * or starts a load, and the load callback caches the ad, attaches its listeners and calls playAd
 * again when mBPlay is set. Failed loads are retried until a counter reaches 3, and then the
 * failure is reported. When a video is closed after playing to its end, the result for mCurAdType
 * goes to the game through callExternalInterface. showBannerAD shows or hides a banner taken from
 * viewList, a cache that the render callback refills toward three views.
 */
package com.lorretia.mmgy.ttsdk;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lorretia.mmgy.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class TTAdWatchSdk {
    /**
     * Bridge into the game's script side. Every result from this class reaches the game through
     * its callExternalInterface, under the name NativeWatchAdVideoFinished or
     * NativeCoucilWatchRes.
     */
    EgretNativeAndroid m_nativeAndroid = null;
    private MainActivity m_mainActivity = null;
    private TTAdNative mTTAdNative = null;
    /**
     * The loaded rewarded video waiting to be shown. playAd drops it right after showing it, so
     * each loaded ad plays at most once. While it is set, loadAwardAd does nothing.
     */
    private TTRewardVideoAd mttRewardVideoAd = null;
    //横幅广告
    private View curView;
    private List<View> viewList;       //缓存的广告
    private TTNativeExpressAd mTTAd;  //横幅广告
    private TTAdDislike mTTAdDislike;

    /**
     * True when playAd started the load, so the load callback shows the ad at once. False when
     * loadAwardAd(false) preloads, which only caches the ad.
     */
    private boolean mBPlay = false;

    /**
     * Counts the loads in the current retry chain. playAd and onError each add one before
     * reloading. It goes back to 0 once an ad is shown or the failure has been reported.
     */
    private int iRequestAdSingleTimes = 0;           //当次激励视频请求次数，达到3次认为加载失败

    private static TTAdWatchSdk g_TTAdWatchSdk = null;


    /**
     * The last recorded outcome, set by onAdClose or by a failed load. Nothing resets it between
     * ads.
     */
    public WATCH_AD_STATUS mWatchAdStatus = WATCH_AD_STATUS.eDefault;          //观看视频的结果状态

    /**
     * Set by each playAd call. The asynchronous load and close callbacks read it later to choose
     * the message sent to the game.
     */
    public AD_TYPE mCurAdType = AD_TYPE.eDefault;                    //播放的广告类型

    public boolean mBIsBigcatAward = false;
    /**
     * Set only by onVideoComplete and cleared by playAd. onAdClose reports a result only when it
     * is true, so closing a video early sends no result from that callback.
     */
    public boolean mBADPlayFinish = false;               //广告播放是否结束

    /**
     * Limits the downloading toast to once per run until the rewarded-video listener's onIdle
     * resets it. The banner download listener also sets this same field.
     */
    private boolean mHasShowDownloadActive = false;
    // 横幅广告开始渲染的时间
    private long startTime = 0;
    //是否显示横幅广告
    private boolean bShowBanner = false;
    //横幅广告高度
    private int iViewBaseHeight = 253;

    /**
     * Set the first time bindDownloadListener sees an active download. Nothing in this class
     * resets it, so that log line appears only once.
     */
    private boolean mBannerHasShowDownloadActive = false;


    /**
     * Creates the single instance on first use. init must run before any ad call, because the
     * loader and the bridge start out null.
     */
    public static TTAdWatchSdk GetInstance(){
         if( g_TTAdWatchSdk == null ){
             g_TTAdWatchSdk = new TTAdWatchSdk();
         }

         return g_TTAdWatchSdk;
    }

    /**
     * Stores the activity and the game bridge first, because initSDK builds the ad loader from the
     * activity.
     */
    public void init(MainActivity mainActivity, EgretNativeAndroid nativeAndroid ){


        m_nativeAndroid = nativeAndroid;

        m_mainActivity = mainActivity;

        initSDK();
    }

    /**
     * Chosen by the game for each playAd call. It decides which status or message the load-failure
     * and close paths send back.
     */
    public enum AD_TYPE {
        eDefault, //默认0     不做处理
        eSignDouble,            //签到双倍      1
        eRewardFreeMoney,       //激励视频得钱   2
        eRelive,                //观看视频复活  3
        eUnlockRewardFreeMoney,  //观看视频开放跳台  4
        eCatBigAwardFreeMoney,   //观看视频得大猫开放的奖励  5
        ePiggyBank,              //小猪广告随机点数  6
        eWhatchADNormal,         //正常的看广告奖励  7
        eNormalWatchAdd,         //特殊广告，结果通过NativeCoucilWatchRes返回  8
    }

    /**
     * Outcomes whose name() onAdClose passes to the game as the argument of
     * NativeWatchAdVideoFinished.
     */
    public enum WATCH_AD_STATUS {
        eDefault,                       //默认，不做处理
        eEarnMoneyComplete,             //点数激励视频完成
        eEarnMoneyInterrupt,            //点数激励视频中断
        eDoubleMoneyComplete,           //双倍点数视频完成
        eDoubleMoneyInterrupt,          //双倍点数视频中断
        eReliveComplete,                //复活视频完成
        eReliveInterrupt,               //复活视频中断
        eUnlockRewardMoneyComplete,     //开放跳台视频完成
        eUnlockRewardMoneyIntrrupt,     //开放跳台视频中断
        egretWatchAdDoubleMoneyShow,
        ePiggybankAdAwardComplete,      //小猪广告奖励
        ePiggybankAdAwardIntrrupt,
        eWatchADCommonComplete,         //普通广告完成
        eWatchADCommonIntrrupt,         //普通广告中断类型
    }




    /**
     * Creates the loader from the shared manager holder. Both the rewarded-video requests and the
     * banner requests go through it.
     */
    private void initSDK(){
        this.mTTAdNative = TTAdManagerHolder.get().createAdNative(m_mainActivity);
    }




    //播放广告
    public void playAd(AD_TYPE curType) {
        //播放广告前，播放标示清空

        mBADPlayFinish = false;

        // Stored before any branch, so that the asynchronous load callback can replay this same
        // type when it calls playAd.
        mCurAdType = curType;

        // A cached ad is shown at once. mBPlay is cleared because nothing is waiting on a load any
        // more. The reference is dropped so the ad cannot be shown twice, and the failure count
        // restarts.
        if (mttRewardVideoAd != null) {
            mBPlay = false;                                             //已经load成功了，直接播放
            mttRewardVideoAd.showRewardVideoAd(m_mainActivity);
            mttRewardVideoAd = null;
            iRequestAdSingleTimes = 0;
        }else{
            // Reached when the count already stands at 3, for example when playAd is called again
            // while the third load of a chain is still pending. In that case the failure is
            // reported instead of loading again.
            if (iRequestAdSingleTimes >= 3)                //超过最大重试次数统一错误提示
            {
                Log.d("*****************************:", "load广告失败超3次直接返回" );


                Toast.makeText(m_mainActivity, "广告加载错误，请稍后再试[0]", Toast.LENGTH_SHORT);
                Toast.makeText(
                        m_mainActivity,
                        "激励视频广告加载错误",
                        Toast.LENGTH_SHORT).show();
                iRequestAdSingleTimes = 0;

                // The game hears of the failure only when the load was started in order to play
                // (mBPlay). The types ePiggyBank, eCatBigAwardFreeMoney and eDefault get no
                // message, and only the first three branches record mWatchAdStatus.
                if (mCurAdType == AD_TYPE.eRewardFreeMoney && mBPlay)
                {
                    mWatchAdStatus = WATCH_AD_STATUS.eEarnMoneyInterrupt;
                    m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eEarnMoneyInterrupt");
                }
                else if (mCurAdType == AD_TYPE.eSignDouble && mBPlay)
                {
                    mWatchAdStatus = WATCH_AD_STATUS.eDoubleMoneyInterrupt;
                    m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eDoubleMoneyInterrupt");
                }
                else if (mCurAdType == AD_TYPE.eRelive && mBPlay)
                {
                    mWatchAdStatus = WATCH_AD_STATUS.eReliveInterrupt;
                    m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eReliveInterrupt");
                }
                else if (mCurAdType == AD_TYPE.eUnlockRewardFreeMoney && mBPlay)
                {

                    m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eUnlockRewardMoneyIntrrupt");
                }
                else if (mCurAdType == AD_TYPE.eNormalWatchAdd && mBPlay)
                {
                    m_nativeAndroid.callExternalInterface("NativeCoucilWatchRes", "-1");

                }
                else if (mCurAdType == AD_TYPE.eWhatchADNormal && mBPlay)
                {
                    m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eNormalWatchADIntrrupt");
                }
                return;
            }

            // Counts this attempt, then loads with play-on-load set, so that onRewardVideoAdLoad
            // shows the ad as soon as it arrives.
            iRequestAdSingleTimes ++;
            loadAwardAd(true);
        }
    }

    /**
     * Does nothing while an ad is cached, so repeated preloads never replace a loaded ad. bPlay
     * decides whether the load callback shows it.
     */
    public void loadAwardAd(boolean bPlay) {
        if (mttRewardVideoAd == null) {
            mBPlay = bPlay;

            loadAd(TTADConstants.PLACEMENT_ID, 1);     //竖屏播放

        }
    }

    /**
     * Requests one rewarded video for the given placement. The result arrives asynchronously in
     * the listener below, which retries, caches the ad and perhaps plays it, or reports the
     * failure.
     */
    private void loadAd(String codeId, int orientation) {
        Log.d("*****************************mUserId:", "" + MainActivity.mUserId );

        //创建AdSlot实例，调用load方法进行加载
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)                              //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)               //广告期望图片大小
                .setRewardName("金币")                            //奖励物品名称
                .setRewardAmount(3)                             //数量
                .setUserID("" + MainActivity.mUserId)           //用户id,设置类型为String
                .setMediaExtra("media_extra")                   //附加参数
                .setOrientation(orientation)                   //期望视频的播放方向
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            // Retries through loadAwardAd with the same mBPlay. A chain started by playAd at count
            // 0 loads at counts 1, 2 and 3, and the third error reports the failure and resets the
            // count. A preload that starts at 0 gets four attempts and ends with no message,
            // because mBPlay is false.
            @Override
            public void onError(int code, String message) {
                Log.d("*****************************:", "加载广告错误1:" + mCurAdType  );

                Toast.makeText(m_mainActivity, message, Toast.LENGTH_SHORT);
                if (iRequestAdSingleTimes >= 3)                //超过最大重试次数统一错误提示
                {
                    Toast.makeText(m_mainActivity, "广告加载错误，请稍后再试[0]", Toast.LENGTH_SHORT);
                    Toast.makeText(
                            m_mainActivity,
                            "激励视频广告加载错误",
                            Toast.LENGTH_SHORT).show();
                    iRequestAdSingleTimes = 0;

                    if (mCurAdType == AD_TYPE.eRewardFreeMoney && mBPlay)
                    {
                        mWatchAdStatus = WATCH_AD_STATUS.eEarnMoneyInterrupt;
                        m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eEarnMoneyInterrupt");
                    }
                    else if (mCurAdType == AD_TYPE.eSignDouble && mBPlay)
                    {
                        mWatchAdStatus = WATCH_AD_STATUS.eDoubleMoneyInterrupt;
                        m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eDoubleMoneyInterrupt");
                    }
                    else if (mCurAdType == AD_TYPE.eRelive && mBPlay)
                    {
                        mWatchAdStatus = WATCH_AD_STATUS.eReliveInterrupt;
                        m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eReliveInterrupt");
                    }
                    else if (mCurAdType == AD_TYPE.eUnlockRewardFreeMoney && mBPlay)
                    {

                        m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eUnlockRewardMoneyIntrrupt");
                    }
                    else if (mCurAdType == AD_TYPE.eNormalWatchAdd && mBPlay)
                    {
                        m_nativeAndroid.callExternalInterface("NativeCoucilWatchRes", "-1");

                    }
                    else if (mCurAdType == AD_TYPE.eWhatchADNormal && mBPlay)
                    {
                        m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", "eNormalWatchADIntrrupt");
                    }
                    return;
                }

                iRequestAdSingleTimes ++;
                loadAwardAd(mBPlay);
            }

            @Override
            public void onRewardVideoCached() {
                Toast.makeText(m_mainActivity, "rewardVideoAd video cached", Toast.LENGTH_SHORT);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Toast.makeText(m_mainActivity, "rewardVideoAd loaded", Toast.LENGTH_SHORT);
                // The ad is cached before the playAd call below, so that call takes its show
                // branch. The listeners are attached here so that they are in place before the ad
                // can be shown.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Toast.makeText(m_mainActivity, "rewardVideoAd show" , Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Toast.makeText(m_mainActivity, "rewardVideoAd bar click", Toast.LENGTH_SHORT);
                    }

                    // Once onVideoComplete has marked the play finished, maps the current type to
                    // its completion status. For types not listed (eDefault, eCatBigAwardFreeMoney)
                    // mWatchAdStatus keeps its previous value, and that name is what gets sent. A
                    // close before the end sends nothing here; MainActivity.onResume reports it.
                    @Override
                    public void onAdClose() {


                        //收到激励广告的回调
                        if (mBADPlayFinish)
                        {
                            if (mCurAdType == AD_TYPE.eRewardFreeMoney)
                            {
                                mWatchAdStatus = WATCH_AD_STATUS.eEarnMoneyComplete;
                            }
                            else if (mCurAdType == AD_TYPE.eSignDouble)
                            {
                                mWatchAdStatus = WATCH_AD_STATUS.eDoubleMoneyComplete;
                            }
                            else if (mCurAdType == AD_TYPE.eRelive)
                            {
                                mWatchAdStatus = WATCH_AD_STATUS.eReliveComplete;
                            }
                            else if (mCurAdType == AD_TYPE.eUnlockRewardFreeMoney)
                            {
                                mWatchAdStatus = WATCH_AD_STATUS.eUnlockRewardMoneyComplete;
                            }
                            else if (mCurAdType == AD_TYPE.ePiggyBank)
                            {
                                mWatchAdStatus = WATCH_AD_STATUS.ePiggybankAdAwardComplete;
                            }
                            else if (mCurAdType == AD_TYPE.eWhatchADNormal)
                            {
                                mWatchAdStatus = WATCH_AD_STATUS.eWatchADCommonComplete;
                            }



                            // eNormalWatchAdd uses its own callback and sends "1" for a finished
                            // view, matching the "-1" sent when its load fails.
                            if (mCurAdType == AD_TYPE.eNormalWatchAdd)
                            {
                               m_nativeAndroid.callExternalInterface("NativeCoucilWatchRes", "1");
                            }
                            else{
                                //以状态枚举名通知游戏
                                m_nativeAndroid.callExternalInterface("NativeWatchAdVideoFinished", mWatchAdStatus.name());

                            }

                        }
                        else
                        {
                            Toast.makeText(
                                    m_mainActivity,
                                    "激励视频广告关闭错误",
                                    Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onVideoComplete() {
                        // This flag is what makes onAdClose treat the close as a finished view and
                        // report a result.
                        mBADPlayFinish = true;
                        Toast.makeText(m_mainActivity, "rewardVideoAd complete", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onVideoError() {
                        Toast.makeText(m_mainActivity, "rewardVideoAd error", Toast.LENGTH_SHORT);

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // Download callbacks apply only to ads that start an app download. They show
                // progress toasts while the video is on screen.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Toast.makeText(m_mainActivity, "下载中，点击下载区域暂停", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Toast.makeText(m_mainActivity, "下载暂停，点击下载区域继续", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Toast.makeText(m_mainActivity, "下载中，点击下载区域重新下载", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Toast.makeText(m_mainActivity, "下载中，点击下载区域重新下载", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Toast.makeText(m_mainActivity, "安装完成，点击下载区域打开", Toast.LENGTH_SHORT);
                    }
                });


                // Only a load started by playAd plays at once. playAd then finds the cached ad,
                // shows it and clears mBPlay, so the show happens once.
                if (mBPlay) {
                    playAd(mCurAdType);
                }

            }
        });
    }


///////////////////////////横幅广告///////////////////////////////

    public void showBannerAD(boolean isShow)
    {
        Log.d("***************showBannerAD********bShow:", isShow ? "展示banner": "隐藏banner" );

        // Created lazily both here and in loadBannerAd, whichever runs first.
        if (viewList == null) {
            viewList = new ArrayList<View>();
        }


        bShowBanner = isShow;


        //先获取广告
        if (bShowBanner) {
            if (viewList == null || viewList.isEmpty()) {
                loadBannerAd();
            } else {
                // The first cached view is reused. It stays in viewList while it is shown and is
                // removed only when the banner is hidden.
                curView = viewList.get(0);
                if (curView != null) {

                    // An Android view can have only one parent. It is therefore detached from the
                    // root before being added again, since addView would otherwise throw.
                    if(curView.getParent() != null && curView.getParent() == m_nativeAndroid.getRootFrameLayout()){
                        m_nativeAndroid.getRootFrameLayout().removeView(curView);
                    }

                    // Places the top edge iViewBaseHeight above the screen bottom, for example
                    // 2340 - 253 = 2087, rather than using the view's rendered height.
                    curView.setY(MainActivity.mScreenHeight - iViewBaseHeight);
                    m_nativeAndroid.getRootFrameLayout().addView(curView);
                }
            }

        }
        else {
            Log.d("***************hidebanner********curView:",curView != null ? "不为空" : "空");
            // Dropping the shown view from the cache means each banner view is used for one
            // showing, and the next show takes another view.
            if (curView != null) {
                m_nativeAndroid.getRootFrameLayout().removeView(curView);
                if(viewList.size() > 0) {
                    for (View view : viewList) {
                        // The break right after remove stops the for-each loop before it advances
                        // over the changed list, which would throw
                        // ConcurrentModificationException.
                        if (view == curView) {
                            viewList.remove(view);
                            break;
                        }
                    }
                }
                curView = null;
            }
            //此时补充广告缓存
            if (viewList.size() < 3) {
                loadBannerAd();
            }
        }
    }




    /**
     * Requests one banner express ad at 640 x iViewBaseHeight. The listener renders the ad, and
     * the view reaches viewList only in onRenderSuccess. Load errors and empty results are dropped
     * without a retry.
     */
    private void loadBannerAd() {
        float expressViewWidth = 640;
        float expressViewHeight = iViewBaseHeight;
        if (viewList == null) {
            viewList = new ArrayList<View>();
        }


        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTADConstants.BANNER_ID)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(expressViewWidth,expressViewHeight)
                .setImageAcceptedSize(640,iViewBaseHeight)//这个参数设置即可，不影响expressView
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the newest banner ad is kept in mTTAd. An earlier ad whose view is already
                // cached stays usable through that view.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                // Marks the start of the render timing that onRenderFail and onRenderSuccess log.
                // A newer load overwrites it.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }
        });
    }

    /**
     * Attaches render, dislike and download listeners to a banner ad. The download listener is
     * attached only for one interaction type. onRenderSuccess decides whether the rendered view is
     * shown or only cached.
     */
    private void bindAdListener(TTNativeExpressAd ad) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                //返回view的宽高 单位 px

                if (bShowBanner) {
                    viewList.add(view);
                    if (curView == null) {
                        curView = view;
                        // Bottom edge aligned with the view's own height. With mScreenHeight 1920 and
                        // a height of 253, Y = 1667.
                        view.setY(MainActivity.mScreenHeight -
                                height);
                        Log.d("---------------------------view_y:", view.getY() + " mHeght:" + MainActivity.mHeight + " mWidth:" + MainActivity.mWidth);                       //下边沿高度
                        m_nativeAndroid.getRootFrameLayout().addView(view);

                    }
                }
                else {
                    // While the banner is hidden, each render asks for another ad until three are
                    // cached. Starting from an empty cache, the renders at sizes 1 and 2 each
                    // trigger a load, and the one at size 3 ends the chain.
                    viewList.add(view);
                    //此时补充广告缓存
                    if (viewList.size() < 3) {
                        loadBannerAd();
                    }
                }
            }
        });

        //动态的设置dislike事件
        bindDislike(ad, false);



        //只有下载类广告才绑定下载回调
        if (ad.getInteractionType() != 4) {
            return;
        }

        //绑定下载回调
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // This flag is shared with the rewarded-video listener, so banner download
                // activity also suppresses that listener's first downloading toast until its
                // onIdle runs.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }



    /**
     * 绑定下载监听器
     *
     * @param ad 穿山甲广告
     */
    private void bindDownloadListener(TTBannerAd ad) {
        // Logs each stage of a download started from a TTBannerAd. The active state is logged
        // once, guarded by mBannerHasShowDownloadActive.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d("*************banner**********", "点击图片开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mBannerHasShowDownloadActive) {
                    mBannerHasShowDownloadActive = true;
                    Log.d("*************banner**********", "下载中，点击图片暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d("*************banner**********", "下载暂停，点击图片继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d("*************banner**********", "下载失败，点击图片重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d("*************banner**********", "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d("*************banner**********", "点击图片安装");
            }
        });
    }


    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
    }
}
