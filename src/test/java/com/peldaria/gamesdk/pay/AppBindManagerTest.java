/*
 * Checks KKAgent.startPay from a game activity against the shared server. The pay callback stores
 * status, app id and transaction id in result, and tests wait until result is set. Accounts log in
 * through LoginScreen first, and lastStarted drains the started-activity queue so that only
 * screens opened by the pay step are seen. The three cases cover an order that reaches the pay SDK
 * as unpaid, a required real-name step that blocks the order, and a device account that gets 7004
 * and the bind screen.
 */
package com.peldaria.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fentenix.sdk.main.FenteNix;
import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.KKAgent;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.server.SdkServer;
import com.peldaria.gamesdk.ui.BindAccountActivity;
import com.peldaria.gamesdk.ui.RealNameOauthActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBindManagerTest {
    /**
     * server.last(ADD_ORDER) gives the latest request to this path, or null if none was made.
     */
    private static final String ADD_ORDER = "/v2/game_pay/add_order";
    private final SdkServer server = SdkServer.get();
    private Activity game;
    private Object[] result;

    @BeforeClass
    public static void startServer() {
        SdkServer.get();
    }

    @Before
    public void setUp() {
        server.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void pay() {
        KKAgent.getInstance().startPay(game, "{\"goods\":\"gem\"}", "role-1", (status, appId, transId) -> result = new Object[]{status, appId, transId});
    }

    /** The last activity started so far. */
    private static String lastStarted() {
        Application app = RuntimeEnvironment.getApplication();
        String name = null;
        // Drains the whole queue and keeps only the last class name, or null when nothing was
        // started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) name = i.getComponent().getClassName();
        return name;
    }

    @Test
    public void startPayCreatesOrderAndPaySdkAnswersUnpaid() {
        LoginScreen.account("13800000001");
        pay();
        Await.until("pay result", () -> result != null);
        assertEquals(FenteNix.UNPAID, result[0]);
        // The transaction parameters must read transid=T plus digits or dashes, followed by the
        // server's pay app id; the message shows the actual value on failure.
        assertTrue(FenteNix.getLastTransParams(), FenteNix.getLastTransParams().matches("transid=T[-0-9]+&appid=" + SdkServer.PAY_APP_ID));
        assertEquals("{\"goods\":\"gem\"}", server.last(ADD_ORDER).params.get("trans_data"));
        assertEquals("role-1", server.last(ADD_ORDER).params.get("sign"));
    }

    @Test
    public void startPayOpensRealNameWhenRequiredBeforePay() {
        server.setRealNameConfig(false, 1);
        boolean[] stored = {false};
        // Stores the server's real-name config through RealNameHelper before logging in, so that
        // startPay sees it.
        RealNameHelper.startRealNameCheck(game, (r, o) -> stored[0] = true);
        Await.until("real-name config", () -> stored[0]);
        LoginScreen.account("13800000002");
        // Drains the screens started by the login, so the next lastStarted shows only what pay
        // opened.
        lastStarted();
        pay();
        assertEquals(RealNameOauthActivity.class.getName(), lastStarted());
        // No order request reached the server and the pay callback never ran.
        assertNull(server.last(ADD_ORDER));
        assertNull(result);
    }

    @Test
    public void deviceAccountOrderAnswer7004OpensBindAccount() {
        LoginScreen.device();
        lastStarted();
        pay();
        Await.until("pay result", () -> result != null);
        // The order's 7004 is passed on to the pay callback, and the bind-account screen is
        // opened.
        assertEquals(7004, result[0]);
        assertEquals(BindAccountActivity.class.getName(), lastStarted());
    }
}
