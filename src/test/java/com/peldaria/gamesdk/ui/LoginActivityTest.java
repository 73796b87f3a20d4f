/*
 * Exercises the login screen that openLogin brings up: phone and password login, guest login,
 * partner-app single sign-on and exit. Input is checked on the device before any request: a
 * ten-digit phone and a seven-character password are each rejected with a toast while the server
 * sees zero requests. Successful logins report "add" to the game callback, and phone logins send
 * role Registered with log_login. The sign-on panel shows only when the partner package is
 * installed.
 */
package com.peldaria.gamesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.peldaria.gamesdk.KKAgent;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.server.SdkServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The login screen as KKAgent opens it for a game with no stored account. */
public class LoginActivityTest extends ScreenTest {

    @Test
    public void phoneAndPasswordLogIn() {
        SdkServer.Account account = server.addAccount("13800000001", "secret-pw");
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, view(login, "layout_account_pwd_login").getVisibility());
        assertEquals(View.GONE, view(login, "layout_app_sso_login").getVisibility());

        // Ten digits fail the phone check; the valid form used later has eleven.
        type(login, "kk_gamesdk_login", "1380000000");
        type(login, "kk_gamesdk_pwd", "secret-pw");
        click(login, "kk_gamesdk_login_btn");
        toast("kk_gamesdk_login_toast_invalid_phone_num");
        type(login, "kk_gamesdk_login", "13800000001");
        // "secret7" has seven characters and gets the minimum-length toast, while "secret-pw" with
        // nine passes.
        type(login, "kk_gamesdk_pwd", "secret7");
        click(login, "kk_gamesdk_login_btn");
        toast("kk_gamesdk_login_toast_pwd_min_length_error");
        // Both rejections happen on the device, so no request has reached the server.
        assertEquals(0, server.requests().size());

        type(login, "kk_gamesdk_pwd", "secret-pw");
        click(login, "kk_gamesdk_login_btn");
        finished(login);
        assertEquals(Collections.singletonList("add " + account.openId), game);
        assertEquals(account.openId, AccountManager.getInstance().getOpenId(login));
        assertEquals("Registered", loggedRole());
    }

    @Test
    public void guestLogIn() {
        LoginActivity login = openLogin();
        click(login, "kk_gamesdk_device_login_btn");
        finished(login);
        assertEquals(1, game.size());
        // The guest add entry ends in " device" because setUpGame's callback appends it when
        // isDeviceLogin is true.
        assertTrue(game.get(0), game.get(0).endsWith(" device"));
        assertTrue(AccountManager.getInstance().isDeviceLogin(login));
    }

    @Test
    public void appSsoReturnLogsIn() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.cyvetec.comic";
        partner.versionCode = 41000;
        // Installing this package info makes the login screen show the sign-on panel; the first
        // test, without it, finds the panel GONE.
        shadowOf(host.getPackageManager()).installPackage(partner);
        SdkServer.Account account = server.addAccount("13800000002", "secret-pw");
        // the partner app's session for this account
        logIn(account);
        // The token stored by logIn is reused below as the session the partner app hands back.
        String session = AccountManager.getInstance().getToken(host);

        KKAgent.getInstance().changeAccount(host, AccountManager.getInstance().getResultCallback());
        game.clear();
        // Built by hand rather than through open() because the controller is needed later for
        // newIntent.
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Added to screens so tearDownGame destroys it too.
        screens.add(controller);
        LoginActivity login = controller.get();
        assertEquals(View.VISIBLE, view(login, "layout_app_sso_login").getVisibility());
        click(login, "kk_gamesdk_btn_app_sso_login");
        Intent sso = shadowOf(login).getNextStartedActivity();
        // The sign-on URL carries the app id from AccountManager plus fixed package_name and
        // sdk_version values.
        assertEquals("CyvetecSSO://?app_id=" + AccountManager.getInstance().getAppId()
                + "&package_name=com.lorretia.mmgy&sdk_version=21100", sso.getDataString());

        // newIntent plays the partner app returning. An empty session gets the failure toast and
        // leaves the screen open, and the real session then logs in.
        controller.newIntent(new Intent().putExtra("session", ""));
        toast("kk_gamesdk_app_sso_failed");
        controller.newIntent(new Intent().putExtra("session", session));
        toast("kk_gamesdk_app_sso_success");
        finished(login);
        // Only one entry is recorded, so the failed empty-session attempt reported nothing, not
        // even "fail", to the game.
        assertEquals(Arrays.asList("add " + account.openId), game);
    }

    @Test
    public void exitTellsTheGame() {
        LoginActivity login = openLogin();
        click(login, "kk_gamesdk_login_exit_view");
        assertTrue(login.isFinishing());
        // Exiting finishes the screen and reports "cancel" to the game.
        assertEquals(Collections.singletonList("cancel"), game);
    }
}
