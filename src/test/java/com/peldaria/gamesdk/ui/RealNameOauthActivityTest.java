/*
 * Checks the real-name screen that RealNameHelper opens. A name without an ID card is rejected on
 * the device, and no request with real_name in its path is sent. A name plus ID is saved on the
 * server account and locally, and the success screen follows and can be closed. In forced mode,
 * set through the server config that startRealNameCheck fetches, the exit view is INVISIBLE and
 * back does not finish the screen.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;
import com.peldaria.gamesdk.server.SdkServer;

import org.junit.Test;

/** Real-name verification as RealNameHelper opens it. */
public class RealNameOauthActivityTest extends ScreenTest {

    private RealNameOauthActivity openRealName() {
        RealNameHelper.startRealNameOauth(host);
        return open(host, RealNameOauthActivity.class);
    }

    @Test
    public void submitNameAndIdThenSuccessScreen() {
        SdkServer.Account account = server.addAccount("13800000006", "secret-pw");
        // The result is later checked on this account's realName, so the account is logged in
        // before the screen opens.
        logIn(account);
        RealNameOauthActivity realName = openRealName();
        assertEquals(View.VISIBLE, view(realName, "kk_gamesdk_real_name_oauth_exit_view").getVisibility());
        type(realName, "kk_gamesdk_real_name", "张三");
        click(realName, "kk_gamesdk_real_name_submit_btn");
        toast("kk_gamesdk_real_name_edit_error");
        // The check covers every request the server recorded, so a rejected submit sent nothing
        // under a real_name path.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.contains("real_name")));

        type(realName, "kk_gamesdk_real_name_idcard", "11010519491231002X");
        click(realName, "kk_gamesdk_real_name_submit_btn");
        finished(realName);
        assertEquals("张三", account.realName);
        // Success is also recorded in AccountManager, not only on the server.
        assertTrue(AccountManager.getInstance().hasRealName(host));

        // The verification screen starts the success screen as it finishes.
        RealNameOauthSuccessActivity success = open(realName, RealNameOauthSuccessActivity.class);
        click(success, "kk_gamesdk_real_name_sucess_exit_view");
        assertTrue(success.isFinishing());
    }

    @Test
    public void forcedModeHidesExitAndBlocksBack() {
        server.setRealNameConfig(true, 0);
        boolean[] stored = new boolean[1];
        RealNameHelper.startRealNameCheck(host, (EventListener.Result r, Object... o) -> stored[0] = true);
        // Waits for the check's callback so the forced config is stored before the screen opens.
        Await.until("real-name config", () -> stored[0]);
        RealNameOauthActivity realName = openRealName();
        // Forced mode hides the exit view as INVISIBLE, keeping its space, where normal mode shows
        // it VISIBLE.
        assertEquals(View.INVISIBLE, view(realName, "kk_gamesdk_real_name_oauth_exit_view").getVisibility());
        realName.onBackPressed();
        assertFalse(realName.isFinishing());
    }
}
