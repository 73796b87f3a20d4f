/*
 * Drives binding a guest (device) account to a phone number: device login, the device-account
 * screen, the SMS code step, then the password step. passwordStep records the device openId and
 * clears the game callback log, so later assertions see only what the bind itself reports. A
 * successful bind keeps the device account's openId on the server's phone account and leaves
 * device-login mode. A bind with the game callback removed still stores the bound account's masked
 * nickname.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.account.AccountManager;

import java.util.Collections;

import org.junit.Test;

/** Binding the device account to a phone, from the device-account screen. */
public class BindAccountActivityTest extends ScreenTest {
    /**
     * A phone number used only by this class, so the server account it creates does not collide
     * with other screen tests.
     */
    private static final String PHONE = "13800000005";

    private String deviceOpenId;
    private ResumeDeviceAccountActivity resume;

    /** Logs a device account in and goes from its screen through the phone code step to the password step. */
    private BindAccountPwdActivity passwordStep() {
        LoginActivity login = openLogin();
        click(login, "kk_gamesdk_device_login_btn");
        finished(login);
        // Captured before binding so the test can check that the server attaches this same openId
        // to the phone account.
        deviceOpenId = AccountManager.getInstance().getOpenId(host);
        // Drops the "add ... device" entry from the guest login so that only the bind's callbacks
        // remain in game.
        game.clear();

        ResumeDeviceAccountActivity.startActivity(host);
        resume = open(host, ResumeDeviceAccountActivity.class);
        click(resume, "kk_gamesdk_device_login_operation_bind_account_view");
        BindAccountActivity bind = open(resume, BindAccountActivity.class);
        type(bind, "kk_gamesdk_bind_phone_num_veiw", PHONE);
        click(bind, "kk_gamesdk_press_bind_phone_verify_code_veiw");
        TextView codeButton = view(bind, "kk_gamesdk_press_bind_phone_verify_code_veiw");
        // The button disabling marks the start of the countdown, meaning the code request has gone
        // out. Only then can the server's last SMS code for PHONE be read.
        Await.until("countdown", () -> !codeButton.isEnabled());
        type(bind, "kk_gamesdk_bind_phone_verify_code_view", server.lastSmsCode(PHONE));
        click(bind, "kk_gamesdk_bind_next_step");
        finished(bind);
        return open(bind, BindAccountPwdActivity.class);
    }

    @Test
    public void bindDeviceAccountToPhone() {
        BindAccountPwdActivity bindPwd = passwordStep();
        // Opened from a device account, the password step shows the "never bound" text for the
        // phone.
        assertEquals(str("kk_gamesdk_bind_account_never"), text(bindPwd, "kk_gamesdk_bind_account_pwd_view"));
        // "short" has five characters and is rejected with the minimum-length toast. The
        // device-account screen underneath stays open.
        type(bindPwd, "kk_gamesdk_edit_bind_pwd_view", "short");
        click(bindPwd, "kk_gamesdk_do_bind_view");
        toast("kk_gamesdk_login_toast_pwd_min_length_error");
        assertFalse(resume.isFinishing());

        type(bindPwd, "kk_gamesdk_edit_bind_pwd_view", "new-password");
        click(bindPwd, "kk_gamesdk_do_bind_view");
        finished(bindPwd);
        toast("kk_gamesdk_toast_bind_account_success");
        // A successful bind also finishes the device-account screen that started the flow.
        assertTrue(resume.isFinishing());
        // The game gets exactly one add, carrying the device openId without the " device" suffix,
        // because the account is no longer a device login.
        assertEquals(Collections.singletonList("add " + deviceOpenId), game);
        assertEquals(deviceOpenId, server.account(PHONE).openId);
        assertFalse(AccountManager.getInstance().isDeviceLogin(host));
    }

    @Test
    public void bindWithoutAGameCallbackSavesTheBoundAccount() {
        BindAccountPwdActivity bindPwd = passwordStep();
        // The callback is removed after setup, so the bind runs with no game listening and must
        // still persist the account.
        AccountManager.getInstance().setResultCallback(null);
        type(bindPwd, "kk_gamesdk_edit_bind_pwd_view", "new-password");
        click(bindPwd, "kk_gamesdk_do_bind_view");
        finished(bindPwd);
        // The nickname masks the middle four digits of PHONE: 13800000005 becomes 138 + **** +
        // 0005.
        assertEquals("138****0005", AccountManager.getInstance().getNickname(host));
    }
}
