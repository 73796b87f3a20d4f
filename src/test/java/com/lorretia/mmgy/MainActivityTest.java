package com.lorretia.mmgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.sdk.openadsdk.RewardAdScreen;
import com.lorretia.mmgy.server.WeChatWebApi;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.server.SdkServer;
import com.peldaria.gamesdk.ui.LoginActivity;
import com.lorretia.mmgy.wxapi.WXEntryActivity;
import com.lorretia.mmgy.wxapi.WXPayEntryActivity;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity driven as the game page drives it: through the engine stand-in's interfaces. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> main;
    /**
     * The engine instance the activity created during setup; its calls list is the message history
     * that every assertion reads.
     */
    private EgretNativeAndroid page;

    @BeforeClass
    public static void server() {
        WeChatWebApi.start();
    }

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        page = EgretNativeAndroid.last;
        // Drains the started-activity queue so open later gets only intents caused by the test's
        // own calls, not the one from onCreate.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // the permission request of onCreate
        }
    }

    @After
    public void reset() {
        // These statics outlive the activity, so they are reset for the next test;
        // keepsWhatTheGameReports relies on mHeight being 1136 here.
        MainActivity.mUserId = 0;
        MainActivity.mWidth = 640;
        MainActivity.mHeight = 1136;
        Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID = "";
        Constants.WX_AUTH_INFO.WX_AUTH_TOKEN = "";
        Constants.WX_AUTH_INFO.WX_AUTH_NICKNAME = "";
        Constants.WX_AUTH_INFO.WX_AUTH_HEAD_IMG_URL = "";
    }

    private void call(String name, String message) {
        assertTrue(name, page.callFromPage(name, message));
    }

    private String last() {
        // The newest message sent to the page; this throws if nothing has been sent yet.
        return page.calls.get(page.calls.size() - 1);
    }

    /** Opens the screen the app started last over MainActivity, as Android does. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // Consumes the next started intent and checks that it targets cls before building the
        // screen.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // MainActivity pauses before the new screen is set up and stops after it, matching the
        // order Android uses when one screen covers another.
        main.pause();
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        main.stop();
        return screen;
    }

    /** The screen on top finishes: MainActivity comes back. */
    private void back(ActivityController<? extends Activity> screen) {
        // The screen must already be finishing. It pauses first, then MainActivity restarts and
        // resumes, and only then is the screen stopped and destroyed.
        assertTrue(screen.get().isFinishing());
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
    }

    @Test
    public void startsAndFollowsBackgroundAndForeground() {
        FrameLayout root = page.getRootFrameLayout();
        assertNotNull(root.getParent());
        assertEquals("https://tool.egret-labs.org/Weiduan/game/index.html", page.url);
        // Index 1 of the permissions asked for in onCreate must be the storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[1]);

        main.pause().stop();
        assertTrue(page.paused);
        // An empty argument still leaves the space after the name, so "NativeEnterBackground "
        // means the call carried no data.
        assertEquals("NativeEnterBackground ", last());
        main.restart().resume();
        assertFalse(page.paused);
        assertEquals("NativeOnActive ", last());
    }

    @Test
    public void backKeyAsksThenQuits() {
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认退出游戏？", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the question without finishing the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.get().isFinishing());

        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive button run on the main looper before the exit flag
        // and finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.exited);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void answersDeviceCalls() {
        call("sendToNative", "hi");
        // The page's text comes back prefixed with the interface name inside the sendToJS message.
        assertEquals("sendToJS [NATIVE GET MESSAGE]: sendToNativehi", last());
        call("egretLoadFinish", "");
        assertEquals("NativeReqShowWXLoginBtn ", last());
        // without the storage permission the MAC comes empty; the game asks again once it is granted
        call("egretLoadingStart", "");
        // Without the permission, the address comes back empty, leaving only the name and a space.
        assertEquals("NativeGetMacAddress ", last());
        shadowOf(main.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("egretLoadingStart", "");
        String mac = last();
        // After the grant, the address must be six hex pairs joined by colons, for example
        // "0A:1B:2C:3D:4E:5F".
        assertTrue(mac, mac.matches("NativeGetMacAddress ([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"));
        call("egretGetMac", "");
        // egretGetMac must answer with the same message as the second egretLoadingStart.
        assertEquals(mac, last());

        call("egretCopyWords", "邀请码 8848");
        ClipboardManager clipboard = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        call("egretOpenURL", "https://example.org/news");
        // Opening a URL starts an ACTION_VIEW intent whose data is the given address.
        Intent view = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
    }

    @Test
    public void keepsWhatTheGameReports() {
        call("egretSetUserID", "42");
        // The id is parsed as an int for MainActivity and handed to TeaAgent as the same text.
        assertEquals(42, MainActivity.mUserId);
        assertEquals("42", TeaAgent.userUniqueId);
        call("egretStageWidth", "750");
        // A height of 0 is ignored and the reset value of 1136 stays, while the width of 750 is
        // taken.
        call("egretStageHeight", "0");
        assertEquals(750, MainActivity.mWidth);
        assertEquals(1136, MainActivity.mHeight);
        call("egretGuideStep", "3");
        // The guide step is logged as a "Guide_step" event whose JSON parameters carry the step
        // text.
        assertEquals("Guide_step {\"Step\":\"3\"}", AppLogNewUtils.events.get(AppLogNewUtils.events.size() - 1));
        call("trackEvent", "guide_done");
        List<String> events = AppsFlyerLib.getInstance().events;
        assertEquals("guide_done {guide_new=guide_done}", events.get(events.size() - 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesPhoto() {
        // An 8x8 PNG sent as a data URL must land in mmgyscreenshot as one file with the same byte
        // length as the encoded PNG.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        call("egretSaveToPhoto", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        assertEquals("NativeOnSavePhotoRes 1", last());
        assertEquals("截图已保存至相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mmgyscreenshot").listFiles();
        assertEquals(1, saved.length);
        assertEquals(png.size(), saved[0].length());

        // "A" is not a usable image payload, so the result is 0 and the failure toast shows.
        call("egretSaveToPhoto", "data:image/png;base64,A");
        assertEquals("NativeOnSavePhotoRes 0", last());
        assertEquals("截图保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkLoginSendsTheAccountThenLogsOut() {
        SdkServer.Account account = SdkServer.get().addAccount("13912340008", "pass1234");
        // Marks where this test's messages start in the shared history.
        int from = page.calls.size();
        call("egretOnBtnClickKKLogin", "");
        // The login screen starts only after work that lands on the main looper, so the test waits
        // for the intent instead of reading it at once.
        Await.until("login screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        LoginActivity screen = login.get();
        ((EditText) screen.findViewById(R.id.kk_gamesdk_login)).setText(account.phone);
        ((EditText) screen.findViewById(R.id.kk_gamesdk_pwd)).setText(account.password);
        screen.findViewById(R.id.kk_gamesdk_login_btn).performClick();
        // The screen finishes once the server's reply has been handled on the main looper.
        Await.until("login", screen::isFinishing);
        back(login);
        // The token varies, so it is matched by pattern and then reused inside the full expected
        // list below.
        String token = page.calls.get(from + 1);
        assertTrue(token, token.matches("NativeSetToken \\w+"));
        // onResume hands the game the logged-in user again: the same one
        assertEquals(Arrays.asList("NativeSetOpenID " + account.openId, token, "NativeSetNickname 139****0008",
                "NativeSetAvatarURL ", "NativeSetLoginType 1", "NativeReqLogin ", "NativeSetOpenID " + account.openId,
                "NativeSetNickname 139****0008", "NativeSetAvatarURL ", "NativeReqLogin "),
                page.calls.subList(from, page.calls.size()));
        // The open id is also kept in preferences.
        assertEquals(account.openId, PreferencesStorageUtil.getOpenId(screen));

        call("egretLogout", "");
        // Logout clears the account's open id, and a second press must start the login screen
        // again.
        assertEquals("", AccountManager.getInstance().getOpenId(screen));
        call("egretOnBtnClickKKLogin", "");
        Await.until("login screen again", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatLoginSharePay() {
        int from = page.calls.size();
        call("egretOnBtnClickWXLogin", "");
        back(open(WXEntryActivity.class));
        // the open id, then the user info as it comes (onResume may hand over what is known by then first)
        Await.until("WeChat login", () -> last().equals("NativeReqLogin ")
                && page.calls.get(page.calls.size() - 3).startsWith("NativeSetNickname 微信用户"));
        String openId = Constants.WX_AUTH_INFO.WX_AUTH_OPEN_ID;
        assertEquals("NativeSetOpenID " + openId, page.calls.get(from));
        assertEquals(Arrays.asList("NativeSetNickname 微信用户" + openId.substring(1, 5),
                "NativeSetAvatarURL " + SdkServer.get().url() + "sns/headimg/" + openId, "NativeReqLogin "),
                page.calls.subList(page.calls.size() - 3, page.calls.size()));

        call("egretShare", "");
        back(open(WXEntryActivity.class));
        assertEquals("NativeShareFinished ", last());

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The pay result is only written to stdout, so stdout is captured; the finally block
        // restores it even if a call fails.
        System.setOut(new PrintStream(log, true));
        try {
            call("egretBuy", "1{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
            back(open(WXPayEntryActivity.class));
        } finally {
            System.setOut(out);
        }
        assertEquals("NativePayFinished ", last());
        // The captured log must contain errCode -2.
        assertTrue(log.toString(), log.toString().contains("errCode = -2"));
    }

    @Test
    public void rewardAdsReportTheirResult() {
        // Each pair is an ad interface and the message the page must get once the ad is closed
        // after it ends.
        String[][] kinds = {
                {"egretWatchAdUnlockAdShow", "NativeWatchAdVideoFinished eUnlockRewardMoneyComplete"},
                {"egretWatchAdPiggybank", "NativeWatchAdVideoFinished ePiggybankAdAwardComplete"},
                {"egretWatchAdCommon", "NativeWatchAdVideoFinished eWatchADCommonComplete"},
                {"egretWatchAdEarnMoneyShow", "NativeWatchAdVideoFinished eEarnMoneyComplete"},
                {"egretWatchAdRelive", "NativeWatchAdVideoFinished eReliveComplete"},
                {"egretWatchAdDoubleMoneyShow", "NativeWatchAdVideoFinished eDoubleMoneyComplete"},
                {"egretCouncilWatchAd", "NativeCoucilWatchRes 1"}};
        for (String[] kind : kinds) {
            call(kind[0], "");
            ActivityController<RewardAdScreen> ad = open(RewardAdScreen.class);
            // Opening the ad screen first stops the game's background music.
            assertEquals("NativeStopBGMusic ", last());
            clickText(ad.get(), "关闭");
            back(ad);
            // kind[0] is the assertion message, so a failure names the interface that broke.
            assertEquals(kind[0], kind[1], last());
        }
        // closed before the end: reported as interrupted when the game comes back
        call("egretWatchAdEarnMoneyShow", "");
        ActivityController<RewardAdScreen> ad = open(RewardAdScreen.class);
        // Backing out before the ad ends reports an interruption and a toast; for the council ad
        // the result is -1.
        ad.get().onBackPressed();
        back(ad);
        assertEquals("NativeWatchAdVideoFinished eEarnMoneyInterrupt", last());
        assertEquals("激励视频广告关闭", ShadowToast.getTextOfLatestToast());
        call("egretCouncilWatchAd", "");
        ad = open(RewardAdScreen.class);
        ad.get().onBackPressed();
        back(ad);
        assertEquals("NativeCoucilWatchRes -1", last());
    }

    @Test
    public void withoutNetworkARewardAdGivesUpAfterThreeLoads() {
        // A null active network means no connection.
        shadowOf(main.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int from = page.calls.size();
        call("egretWatchAdRelive", "");
        // Only the interrupt message is sent, with the load-error toast, and no ad screen is
        // started.
        assertEquals(Arrays.asList("NativeWatchAdVideoFinished eReliveInterrupt"), page.calls.subList(from, page.calls.size()));
        assertEquals("激励视频广告加载错误", ShadowToast.getTextOfLatestToast());
        assertNull("no ad screen", shadowOf(main.get()).getNextStartedActivity());
    }

    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view found whose text contains the given words; this throws if none is
        // found.
        found.get(0).performClick();
    }

    @Test
    public void bannerShowsAndHides() {
        FrameLayout root = page.getRootFrameLayout();
        // The banner is added after the existing children, so its index is the old child count.
        int before = root.getChildCount();
        call("showBannerAD", "1");
        assertEquals(before + 1, root.getChildCount());
        View banner = root.getChildAt(before);
        // The banner's bottom edge must sit at mScreenHeight, within half a pixel.
        assertEquals("at the bottom", MainActivity.mScreenHeight, banner.getY() + banner.getHeight(), 0.5f);
        call("showBannerAD", "0");
        // "0" removes the banner, bringing the child count back to what it was.
        assertEquals(before, root.getChildCount());
    }
}
