package com.peldaria.gamesdk.pay;

import android.widget.EditText;

import com.lorretia.mmgy.Await;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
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
        ((EditText) a.findViewById(ResourceHelper.getId(a, "kk_gamesdk_login"))).setText(phone);
        ((EditText) a.findViewById(ResourceHelper.getId(a, "kk_gamesdk_pwd"))).setText("pass1234");
        click(a, "kk_gamesdk_login_btn");
        return server.account(phone).openId;
    }

    /** Visitor (device) account. */
    public static void device() {
        click(Robolectric.buildActivity(LoginActivity.class).setup().get(), "kk_gamesdk_device_login_btn");
    }

    private static void click(LoginActivity a, String button) {
        a.findViewById(ResourceHelper.getId(a, button)).performClick();
        Await.until("login", a::isFinishing);
    }
}
