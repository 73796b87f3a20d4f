/*
 * Checks the welcome-back screen. It shows the nickname passed in, and it closes itself after
 * three seconds of main-looper time. It starts real-name verification next only when the stored
 * config requires it and the account has no real name. openWelcomeBack stores an openId, then
 * starts and opens the screen. Switching account clears the stored openId, reports "remove" to the
 * game and opens login.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

/** The welcome-back screen KKAgent shows after the stored account logged in again. */
public class KKAccountBackActivityTest extends ScreenTest {

    private KKAccountBackActivity openWelcomeBack() {
        AccountManager.getInstance().setOpenId(host, "kk-open-id");
        KKAccountBackActivity.startActivity(host, "小明");
        return open(host, KKAccountBackActivity.class);
    }

    @Test
    public void showsNicknameThenClosesAfterThreeSeconds() {
        KKAccountBackActivity back = openWelcomeBack();
        assertEquals(str("kk_gamesdk_kkaccount_back_desc", "小明"), text(back, "kk_gamesdk_kkaccount_back_desc"));
        // The looper clock advances in two steps, 2900 ms then 100 ms, to show the screen closes
        // at 3000 ms and not earlier.
        shadowOf(back.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(back.isFinishing());
        shadowOf(back.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(back.isFinishing());
        // With the default config, nothing is started after the screen closes.
        assertNull(shadowOf(back).getNextStartedActivity());

        // real name required after login: the verification screen follows
        server.setRealNameConfig(false, 0);
        boolean[] stored = new boolean[1];
        // The check fetches the real-name config from the server. Its callback only signals
        // completion, so the wait ensures the config is stored before the screen reopens.
        RealNameHelper.startRealNameCheck(host, (EventListener.Result r, Object... o) -> stored[0] = true);
        Await.until("real-name config", () -> stored[0]);
        // Marks the stored account as unverified so that closing the welcome screen leads to
        // verification.
        AccountManager.getInstance().setHasRealName(host, false);
        back = openWelcomeBack();
        // One idle of three seconds reaches the close time in a single step.
        shadowOf(back.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(back.isFinishing());
        started(back, RealNameOauthActivity.class);
    }

    @Test
    public void switchAccountOpensLogin() {
        KKAccountBackActivity back = openWelcomeBack();
        click(back, "kk_gamesdk_switch_kkaccount");
        assertTrue(back.isFinishing());
        started(back, LoginActivity.class);
        assertEquals(Collections.singletonList("remove"), game);
        // Switching leaves an empty openId, not null.
        assertEquals("", AccountManager.getInstance().getOpenId(host));
    }
}
