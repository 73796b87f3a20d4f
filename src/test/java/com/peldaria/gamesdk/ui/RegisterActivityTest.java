/*
 * Covers the register screen opened from the login screen's sign-up link, and the user-agreement
 * page it links to. An invalid phone is blocked before any request. A code request starts a
 * sixty-second countdown on the code button. The SMS code plus a password then creates the server
 * account and returns to login. The agreement link opens a web screen whose title and progress bar
 * follow the page's chrome client callbacks, and closing it leaves the register screen open.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretia.mmgy.Await;

import java.time.Duration;

import org.junit.Test;

/** Register from the login screen's sign-up link, and the user agreement it links to. */
public class RegisterActivityTest extends ScreenTest {
    /**
     * Resource name of the code button, spelled as the layout spells it; the forget screen uses
     * the same id.
     */
    private static final String CODE_BUTTON = "kk_gamesdk_press_phone_verify_code_veiw";

    @Test
    public void registerWithSmsCodeThenBackToLogin() {
        LoginActivity login = openLogin();
        click(login, "kk_gamesdk_signup_btn");
        RegisterActivity register = open(login, RegisterActivity.class);

        type(register, "kk_gamesdk_phone_num_veiw", "1380000000");
        click(register, CODE_BUTTON);
        toast("kk_gamesdk_login_toast_invalid_phone_num");
        // The ten-digit phone fails on the device, so the server has recorded no request at all.
        assertTrue(server.requests().isEmpty());

        type(register, "kk_gamesdk_phone_num_veiw", "13800000003");
        click(register, CODE_BUTTON);
        TextView codeButton = view(register, CODE_BUTTON);
        Await.until("countdown", () -> !codeButton.isEnabled());
        // After the button disables, one more second of looper time takes the countdown from 60 to
        // 59. The label then shows 59 and the text turns grey.
        shadowOf(register.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(59)秒后重新获取", codeButton.getText().toString());
        assertEquals(Color.parseColor("#FFCCCCCC"), codeButton.getCurrentTextColor());
        // 61 further seconds passes the end of the sixty-second countdown, after which the button
        // is enabled again with its default label.
        shadowOf(register.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeButton.isEnabled());
        assertEquals(str("kk_gamesdk_get_verify_code"), codeButton.getText().toString());

        type(register, "kk_gamesdk_phone_verify_code_view", server.lastSmsCode("13800000003"));
        type(register, "kk_gamesdk_phone_pwd_view", "new-password");
        click(register, "kk_gamesdk_phone_register_result_view");
        toast("kk_gamesdk_toast_register_success");
        finished(register);
        // A successful register finishes the screen and starts LoginActivity.
        started(register, LoginActivity.class);
        assertEquals("new-password", server.account("13800000003").password);
    }

    @Test
    public void userAgreementShowsTitleAndPage() {
        RegisterActivity.startActivity(host);
        RegisterActivity register = open(host, RegisterActivity.class);
        click(register, "kk_gamesdk_click_user_agreement_view");
        WebviewActivity web = open(register, WebviewActivity.class);
        WebView page = view(web, "kk_gamesdk_webview");
        assertEquals(str("kk_gamesdk_user_agreement_title"), text(web, "kk_gamesdk_webview_title"));
        // The agreement page is loaded from the server's base URL plus "anim/protocol.html".
        assertEquals(server.url() + "anim/protocol.html", shadowOf(page).getLastLoadedUrl());

        // The shadow exposes the page's chrome client; calling it directly plays a title change
        // and 60% progress without loading anything.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "协议正文");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        assertEquals("协议正文", text(web, "kk_gamesdk_webview_title"));
        assertEquals(60, ((ProgressBar) view(web, "kk_gamesdk_webview_progress")).getProgress());
        click(web, "kk_gamesdk_webview_exit_view");
        assertTrue(web.isFinishing());
        // Closing the web screen finishes only itself, not the register screen under it.
        assertFalse(register.isFinishing());
    }
}
