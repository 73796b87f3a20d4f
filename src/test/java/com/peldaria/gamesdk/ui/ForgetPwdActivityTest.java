/*
 * Covers resetting a password by SMS code from two entry points. Each test checks that the reset
 * returns to the screen that opened it: the login screen or the bind flow. resetPassword requests
 * a code, waits for the countdown, then submits the server's code with the new password. It
 * finally confirms the server stored that password. The forget screen reuses the register layout,
 * so the first test checks its description, its submit label and the hidden user-agreement row.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorretia.mmgy.Await;

import org.junit.Test;

/** Forgot password, from the login screen and from the bind screen's password step. */
public class ForgetPwdActivityTest extends ScreenTest {
    private static final String PHONE = "13800000004";

    /**
     * Expects forget to be open and an account for PHONE to exist on the server.
     */
    private void resetPassword(ForgetPwdActivity forget, String password) {
        type(forget, "kk_gamesdk_phone_num_veiw", PHONE);
        click(forget, "kk_gamesdk_press_phone_verify_code_veiw");
        TextView codeButton = view(forget, "kk_gamesdk_press_phone_verify_code_veiw");
        Await.until("countdown", () -> !codeButton.isEnabled());
        type(forget, "kk_gamesdk_phone_verify_code_view", server.lastSmsCode(PHONE));
        type(forget, "kk_gamesdk_phone_pwd_view", password);
        click(forget, "kk_gamesdk_phone_register_result_view");
        finished(forget);
        assertEquals(password, server.account(PHONE).password);
    }

    @Test
    public void resetFromLoginGoesBackToLogin() {
        server.addAccount(PHONE, "old-password");
        LoginActivity login = openLogin();
        click(login, "kk_gamesdk_forget_pwd_btn");
        ForgetPwdActivity forget = open(login, ForgetPwdActivity.class);
        assertEquals(str("kk_gamesdk_forget_pwd_desc"), text(forget, "kk_gamesdk_register_desc_view"));
        assertEquals(str("kk_gamesdk_submit"), text(forget, "kk_gamesdk_phone_register_result_view"));
        assertEquals(View.GONE, view(forget, "kk_gamesdk_user_agreement_view_layout").getVisibility());

        type(forget, "kk_gamesdk_phone_num_veiw", PHONE);
        // No code has been requested for PHONE since the reset, so this code cannot match. The
        // submit ends in the error_code_2022 toast and the screen stays open.
        type(forget, "kk_gamesdk_phone_verify_code_view", "000000");
        click(forget, "kk_gamesdk_phone_register_result_view");
        toast("kk_gamesdk_error_code_2022");
        assertFalse(forget.isFinishing());

        resetPassword(forget, "new-password");
        // Entered from login, the reset screen starts LoginActivity once it finishes.
        started(forget, LoginActivity.class);
    }

    @Test
    public void resetFromBindGoesBackToBind() {
        server.addAccount(PHONE, "old-password");
        // Opens the password step directly for an existing phone account, which shows the "already
        // bound" text rather than the device flow's "never" text.
        BindAccountPwdActivity.startActivity(host, PHONE, true, "token");
        BindAccountPwdActivity bindPwd = open(host, BindAccountPwdActivity.class);
        assertEquals(str("kk_gamesdk_bind_account_already"), text(bindPwd, "kk_gamesdk_bind_account_pwd_view"));
        click(bindPwd, "kk_gamesdk_forget_pwd_view");
        // Tapping forget-password finishes the password step at once, before the reset starts.
        assertTrue(bindPwd.isFinishing());
        resetPassword(open(bindPwd, ForgetPwdActivity.class), "new-password");
        // Entered from the bind flow, a finished reset starts BindAccountActivity rather than
        // LoginActivity.
        started(bindPwd, BindAccountActivity.class);
    }
}
