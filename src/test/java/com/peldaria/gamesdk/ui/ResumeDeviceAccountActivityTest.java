/*
 * Checks the device-account screen. Its nickname line is formatted from DeviceInfo.androidId.
 * Enter-game logs in only once the device-login flag is stored, then reports an add ending in "
 * device" and sends role Tourist with log_login. Switch-account reports "remove", clears the
 * openId and device flag, and opens login. Exit reports "cancel".
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.DeviceInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The device-account screen KKAgent opens when a device account is stored. */
public class ResumeDeviceAccountActivityTest extends ScreenTest {

    private ResumeDeviceAccountActivity openResume() {
        ResumeDeviceAccountActivity.startActivity(host);
        return open(host, ResumeDeviceAccountActivity.class);
    }

    @Test
    public void enterGameLogsTheDeviceAccountIn() {
        ResumeDeviceAccountActivity resume = openResume();
        assertEquals(str("kk_gamesdk_bind_account_device_nickname", DeviceInfo.androidId),
                text(resume, "kk_gamesdk_device_login_nickname_view"));
        click(resume, "kk_gamesdk_device_login_operation_into_game_view");
        assertTrue(server.requests().isEmpty());   // no device account stored: nothing to resume

        // Setting the flag directly is enough for enter-game to log the device account in.
        AccountManager.getInstance().setDeviceLogin(host, true);
        click(resume, "kk_gamesdk_device_login_operation_into_game_view");
        finished(resume);
        assertEquals(1, game.size());
        assertTrue(game.get(0), game.get(0).endsWith(" device"));
        // Device logins report role Tourist where phone logins report Registered.
        assertEquals("Tourist", loggedRole());
    }

    @Test
    public void switchAccountAndExit() {
        AccountManager.getInstance().setOpenId(host, "device-open-id");
        AccountManager.getInstance().setDeviceLogin(host, true);
        ResumeDeviceAccountActivity resume = openResume();
        click(resume, "kk_gamesdk_device_login_switch_account_view");
        assertTrue(resume.isFinishing());
        started(resume, LoginActivity.class);
        assertEquals(Collections.singletonList("remove"), game);
        // Switching leaves an empty openId and clears the device-login flag.
        assertEquals("", AccountManager.getInstance().getOpenId(host));
        assertFalse(AccountManager.getInstance().isDeviceLogin(host));

        resume = openResume();
        click(resume, "kk_gamesdk_device_login_exit_view");
        assertTrue(resume.isFinishing());
        // game is not cleared between the two screens, so "remove" from switching stays in front
        // of "cancel" from exit.
        assertEquals(Arrays.asList("remove", "cancel"), game);
    }
}
