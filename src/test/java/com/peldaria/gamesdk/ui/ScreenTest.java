/*
 * Base class for the screen tests. Before each test it resets the shared server and builds a plain
 * host Activity to play the game. It then installs a result callback that writes each account
 * event as a string into game. Tests drive screens through the helpers: open checks and builds the
 * screen the last startActivity asked for, while type, click and text find views by resource name
 * through ResourceHelper. toast, finished and loggedRole poll with Await for results that arrive
 * asynchronously. Every controller built goes into screens and is destroyed after the test, once
 * the callback has been removed.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.KKAgent;
import com.peldaria.gamesdk.OauthResultCallBack;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.account.ResultCallback;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.model.OauthResultModel;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.server.SdkServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared steps for the SDK screen tests: the server stand-in, a game activity and its account callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * One server instance serves every test in the process; setUpGame resets it, so state does not
     * carry between tests.
     */
    public final SdkServer server = SdkServer.get();
    /**
     * Entries read "add <openId>", with " device" appended for device logins, then "fail <code>",
     * "remove" or "cancel"; tests compare the whole list.
     */
    public final List<String> game = new ArrayList<>();
    public Activity host;
    /**
     * Every controller here is torn down after the test; a subclass that builds a controller
     * itself must add it, as the sign-on test does.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        SdkServer.get();
    }

    @Before
    public void setUpGame() {
        // Runs first so server data left by the previous test cannot affect this one.
        server.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().setResultCallback(new OauthResultCallBack<OauthResultModel>() {
            public void onAddAccount(OauthResultModel m) {
                game.add("add " + m.getOpenId() + (m.isDeviceLogin() ? " device" : ""));
            }

            public void onFailure(Exception e, int code) {
                game.add("fail " + code);
            }

            public void onRemoveAccount() {
                game.add("remove");
            }

            public void onCancel() {
                game.add("cancel");
            }
        });
    }

    @After
    public void tearDownGame() {
        // The callback is dropped before screens are destroyed, so teardown does not add to game.
        AccountManager.getInstance().setResultCallback(null);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();   // screens unregister their listeners
        }
    }

    /** The login screen as KKAgent opens it for a game with no stored account. */
    LoginActivity openLogin() {
        // changeAccount asks the SDK to show login for the host. Clearing game afterwards drops
        // whatever callbacks that call produced, so the test sees only its own.
        KKAgent.getInstance().changeAccount(host, AccountManager.getInstance().getResultCallback());
        game.clear();
        return open(host, LoginActivity.class);
    }

    /** Logs the phone account in as the SDK does (stores its session), without a screen. */
    void logIn(SdkServer.Account account) {
        // The callback ignores the outcome; completion is detected by polling the stored token
        // below.
        AccountManager.getInstance().login(host, account.phone, account.password, "", new ResultCallback<EmptyDataResponse>() {
            public void onSuccess(EmptyDataResponse r) {
            }

            public void onFailure(Exception e, int code) {
            }
        });
        // Login is asynchronous, so this waits until a non-empty token is stored.
        Await.until("session", () -> !AccountManager.getInstance().getToken(host).isEmpty());
    }

    /** Opens the screen the last startActivity asked for, after checking it is the expected one. */
    public <T extends Activity> T open(Activity from, Class<T> screen) {
        // Robolectric's getNextStartedActivity removes the intent from the queue, so each started
        // screen can be opened or checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, so its views exist.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public static void started(Activity from, Class<?> screen) {
        // Also consumes the next started intent, so it cannot be combined with open() for the same
        // start.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    public static <V extends View> V view(Activity a, String id) {
        return a.findViewById(ResourceHelper.getId(a, id));
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void click(Activity a, String id) {
        view(a, id).performClick();
        // Runs tasks the click posted to the main looper so their effects are in place before the
        // next assertion.
        shadowOf(a.getMainLooper()).idle();
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static String str(String name, Object... args) {
        // Extra args fill the string's format placeholders, as in str(name, nickname).
        return ResourceHelper.getString(RuntimeEnvironment.getApplication(), name, args);
    }

    /** Waits until the given toast (a string name) shows. */
    public static void toast(String name) {
        String want = str(name);
        // Only the latest toast is compared, so the wait fails if a later toast replaces the
        // wanted one first.
        Await.until("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The role the login screens sent with log_login (sent without waiting for its answer). */
    String loggedRole() {
        // The screens send log_login without waiting for its answer, so this polls until the
        // server has recorded it, then reads its role parameter.
        Await.until("log_login", () -> server.last("/v1/game/oauth/log_login") != null);
        return server.last("/v1/game/oauth/log_login").params.get("role");
    }

    public static void finished(Activity a) {
        // Finishing often follows an asynchronous server reply, so this polls isFinishing instead
        // of checking once.
        Await.until(a.getClass().getSimpleName() + " finishing", a::isFinishing);
    }
}
