/*
 * Drives KKAgent's account entry points against the shared SdkServer and records what the game
 * would be told. The callback appends one string per event to the game list, so each test compares
 * that list with the exact expected sequence. Every test resets the server and builds a fresh
 * Activity first, and the floating menu is destroyed afterwards. Screens are detected by polling
 * the application's queue of started activities, and dialogs by polling the latest shown dialog.
 */
package com.peldaria.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.floatmenu.UpdateChecker;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.server.SdkServer;
import com.peldaria.gamesdk.ui.KKAccountBackActivity;
import com.peldaria.gamesdk.ui.LoginActivity;
import com.peldaria.gamesdk.ui.RealNameOauthActivity;
import com.peldaria.gamesdk.ui.ResumeDeviceAccountActivity;
import com.peldaria.gamesdk.ui.dialog.NoticeDialog;
import com.peldaria.gamesdk.ui.dialog.UpgradeDialog;
import com.peldaria.gamesdk.util.DeviceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The account flow as the game runs it: KKAgent.addAccount and the rest, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KKAgentTest {
    /**
     * The server, agent and account manager are process-wide instances, so state from one test
     * reaches the next unless it is reset in setUp.
     */
    private final SdkServer server = SdkServer.get();
    private final KKAgent agent = KKAgent.getInstance();
    private final AccountManager accounts = AccountManager.getInstance();
    /**
     * An ordered log of callback events; comparisons with List.of depend on both the order and the
     * absence of extra entries.
     */
    private final List<String> game = new ArrayList<>();
    /**
     * Each game-facing event becomes a string in game. onFailure keeps only the status code, so a
     * failure reads as "fail <code>".
     */
    private final OauthResultCallBack<OauthResultModel> callBack = new OauthResultCallBack<OauthResultModel>() {
        public void onAddAccount(OauthResultModel result) {
            game.add("add " + result.getOpenId());
        }

        public void onFailure(Exception error, int statusCode) {
            game.add("fail " + statusCode);
        }

        public void onRemoveAccount() {
            game.add("remove");
        }

        public void onCancel() {
            game.add("cancel");
        }
    };
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        // Touches the shared server once per class, before any test method runs.
        SdkServer.get();
    }

    @Before
    public void setUp() {
        // The server instance outlives each test, so it is reset here rather than rebuilt.
        server.reset();
        // setup() creates, starts and resumes the activity, so the agent gets a visible host
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that never showed a menu.
        agent.destroyFloatingMenu(activity);
    }

    /** Waits for the next screen the SDK opens and returns its class. */
    private static String nextScreen() {
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] started = {null};
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen. A screen that was started earlier and never read is returned here first.
        Await.until("a screen opens", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Returns the class name, so tests compare it with SomeActivity.class.getName().
        return started[0].getComponent().getClassName();
    }

    private static Dialog nextDialog(Class<? extends Dialog> type) {
        // Keeps waiting while the newest dialog is of another type or is not yet showing.
        Await.until(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        // Checks that the flow pauses on the dialog: no screen may have been started while it is
        // open.
        assertNull("no screen before the dialog is closed", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return ShadowDialog.getLatestDialog();
    }

    /** Logs a phone account in (the session cookie is stored); returns its open id. */
    private String login(String phone) {
        // Creates the account on the server with the same password that the login call below
        // sends, and keeps its open id for the caller.
        String openId = server.addAccount(phone, "pass1234").openId;
        // Set from the callback and polled by Await, because the login answer arrives
        // asynchronously.
        boolean[] done = {false};
        accounts.login(activity, phone, "pass1234", accounts.getAppId(), new ResultCallback<EmptyDataResponse>() {
            public void onSuccess(EmptyDataResponse result) {
                done[0] = true;
            }

            public void onFailure(Exception e, int code) {
                // Any failure code aborts the helper, with the code in the message.
                throw new AssertionError("login failed " + code);
            }
        });
        Await.until("login", () -> done[0]);
        return openId;
    }

    @Test
    public void noStoredAccountStoresRealNameConfigAndOpensLogin() {
        // Forced real-name with positions 0 and 1, which the assertions below expect to be stored
        // as "0,1".
        server.setRealNameConfig(true, 0, 1);
        // An empty open id means no account is stored, so the flow goes straight to the login
        // screen.
        agent.addAccount(activity, "", callBack);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals("0,1", DeviceUtils.getRealNameConfigPos(activity));
        assertTrue(DeviceUtils.isRealNameConfigForce(activity));
    }

    @Test
    public void storedDeviceAccountOpensDeviceAccountScreen() {
        // With the device-login flag set, a non-empty open id leads to the device-account screen
        // instead of a silent login.
        accounts.setDeviceLogin(activity, true);
        agent.addAccount(activity, "device-open-id", callBack);
        assertEquals(ResumeDeviceAccountActivity.class.getName(), nextScreen());
    }

    @Test
    public void storedAccountWithSessionLogsInSilently() {
        // Logging in first gives the account a session. addAccount then authenticates silently,
        // returns through KKAccountBackActivity and reports exactly one "add".
        String openId = login("13900000001");
        agent.addAccount(activity, openId, callBack);
        assertEquals(KKAccountBackActivity.class.getName(), nextScreen());
        assertEquals(List.of("add " + openId), game);
        assertTrue(accounts.isLoggedIn(activity));

        // With a null callback, the flow must still reach the same screen without any event being
        // recorded.
        agent.addAccount(activity, openId, null);   // a game that registered no result callback
        assertEquals(KKAccountBackActivity.class.getName(), nextScreen());
    }

    @Test
    public void rejectedSessionLogsOutAndOpensLogin() {
        String openId = login("13900000002");
        // Queues a 401 for the next auth request. The agent then reports "remove", logs out and
        // falls back to login.
        server.failNext("/v1/game/oauth/auth", 401);
        agent.addAccount(activity, openId, callBack);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(List.of("remove"), game);
        assertFalse(accounts.isLoggedIn(activity));
    }

    @Test
    public void storedAccountWithoutSessionIsRemoved() {
        // No login happened, so there is no session. The stored open id is cleared to "" and the
        // game is told "remove".
        agent.addAccount(activity, "open-id-without-session", callBack);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(List.of("remove"), game);
        assertEquals("", accounts.getOpenId(activity));
    }

    @Test
    public void newerVersionShowsUpdateDialogBeforeLogin() {
        // The server offers version 2 with a three-byte file. The upgrade dialog must appear
        // before any screen, and cancelling it continues to login.
        server.setUpdate(2, new byte[]{1, 2, 3}, "修复问题");
        agent.addAccount(activity, "", callBack);
        Dialog update = nextDialog(UpgradeDialog.class);
        update.findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_cancel")).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void updateAnsweredAfterItsScreenClosedLetsTheNextCheckRun() {
        boolean[] completed = {false};
        // Finishing the activity first means the update answer arrives after its screen has
        // closed.
        activity.finish();
        UpdateChecker.checkUpdate(activity, (result, objects) -> completed[0] = true);
        Await.until("update check", () -> completed[0]);

        server.setUpdate(2, new byte[]{1, 2, 3}, "修复问题");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A later check on a new activity must still show the dialog, so the earlier late answer
        // must not leave the checker unable to run again.
        agent.addAccount(activity, "", callBack);
        nextDialog(UpgradeDialog.class);
    }

    @Test
    public void noticeShowsBeforeLoginAndShowOnceNoticeOnlyOnce() {
        server.addNotice("n1", "公告", "内容", 1);
        agent.addAccount(activity, "", callBack);
        Dialog notice = nextDialog(NoticeDialog.class);
        notice.findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_confirm")).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // The second call goes straight to login. The latest dialog is still the same object, so
        // the notice was not shown again.
        agent.addAccount(activity, "", callBack);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedNoticeFetchStillOpensLogin() {
        // A 500 on the notice fetch must not block the flow to the login screen.
        server.failNext("/v1/game/oauth/notice/get", 500);
        agent.addAccount(activity, "", callBack);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void changeAccountLogsOutAndOpensLogin() {
        // Stores the logged-in open id so that changeAccount has an account to drop. Afterwards
        // the session and the open id are both cleared.
        accounts.setOpenId(activity, login("13900000003"));
        agent.changeAccount(activity, callBack);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertFalse(accounts.isLoggedIn(activity));
        assertEquals("", accounts.getOpenId(activity));
    }

    private List<View> menuButtons() {
        ArrayList<View> found = new ArrayList<>();
        // Menu buttons are found by their content description, the float-menu string, so the count
        // equals the number of buttons attached to the window.
        activity.getWindow().getDecorView().findViewsWithText(found, ResourceHelper.getString(activity, "kk_gamesdk_float_menu"),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    @Test
    public void floatingMenuShowsOnceOpensRealNameAndIsDestroyed() {
        // Without a real name, the menu's first item leads to the real-name screen.
        accounts.setHasRealName(activity, false);
        agent.showFloatingMenu(activity);
        agent.showFloatingMenu(activity);
        // Advances the main looper by 200 ms so that work posted by showFloatingMenu runs before
        // the count is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, menuButtons().size());

        menuButtons().get(0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with item 0, the same callback a tap on that
        // item would trigger.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(RealNameOauthActivity.class.getName(), nextScreen());

        agent.destroyFloatingMenu(activity);
        // After destroy, no view with the menu description remains in the window.
        assertTrue(menuButtons().isEmpty());
    }
}
