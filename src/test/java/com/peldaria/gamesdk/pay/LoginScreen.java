package com.peldaria.gamesdk.pay;

import static com.peldaria.gamesdk.ui.ScreenTest.click;
import static com.peldaria.gamesdk.ui.ScreenTest.finished;
import static com.peldaria.gamesdk.ui.ScreenTest.type;

import com.peldaria.gamesdk.server.SdkServer;
import com.peldaria.gamesdk.ui.LoginActivity;

import org.robolectric.Robolectric;

/** Logs in through the SDK's login screen against the server stand-in. */
public final class LoginScreen {
    private LoginScreen() {
    }

    /** Phone account (created on the server if new); returns its open id. */
    public static String account(String phone) {
        SdkServer server = SdkServer.get();
        if (server.account(phone) == null) server.addAccount(phone, "pass1234");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, "kk_gamesdk_login", phone);
        type(a, "kk_gamesdk_pwd", "pass1234");
        click(a, "kk_gamesdk_login_btn");
        finished(a);
        return server.account(phone).openId;
    }

    /** Visitor (device) account. */
    public static void device() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, "kk_gamesdk_device_login_btn");
        finished(a);
    }
}
