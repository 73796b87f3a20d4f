// Stands in for the companion app (com.cyvetec.comic) that answers the SDK's app-SSO login (CyvetecSSO://): another
// program, not rebuilt. One plain screen with phone and password of an account on the SDK server stand-in; its button
// logs in there over HTTP and brings back the asking app's LoginActivity with the extra "session" (the
// "session=..." cookie, empty when the login failed).
package com.cyvetec.comic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.shadows.ShadowPackageManager;

public class SsoLoginActivity extends Activity {
    public static final String PACKAGE = "com.cyvetec.comic";

    /** Installs the app on the device: version 41000, this screen answering CyvetecSSO:// addresses. */
    public static void install(Application app) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 41000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName screen = new ComponentName(PACKAGE, SsoLoginActivity.class.getName());
        packages.addActivityIfNotPresent(screen);
        IntentFilter sso = new IntentFilter(Intent.ACTION_VIEW);
        sso.addCategory(Intent.CATEGORY_DEFAULT);
        sso.addDataScheme("CyvetecSSO");
        packages.addIntentFilterForActivity(screen, sso);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        EditText phone = new EditText(this);
        phone.setHint("手机号");
        phone.setContentDescription("手机号");
        EditText password = new EditText(this);
        password.setHint("密码");
        password.setContentDescription("密码");
        Button login = new Button(this);
        login.setText("登录并授权");
        login.setOnClickListener(v -> {
            String p = phone.getText().toString();
            String pwd = password.getText().toString();
            new Thread(() -> {
                String session = login(p, pwd);
                runOnUiThread(() -> back(session));
            }).start();
        });
        page.addView(phone);
        page.addView(password);
        page.addView(login);
        setContentView(page);
    }

    /** Logs in on the SDK server; the session cookie, or "" when it refused. */
    private String login(String phone, String password) {
        Uri asked = getIntent().getData();
        try {
            URL url = new URL(System.getProperty("kk.api.url") + "v1/game/oauth/login?phone=" + URLEncoder.encode(phone, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&app_id=" + URLEncoder.encode(String.valueOf(asked.getQueryParameter("app_id")), "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.getInputStream().close();
            String cookie = c.getHeaderField("Set-Cookie");
            return cookie == null ? "" : cookie.split(";")[0];
        } catch (Exception e) {
            return "";
        }
    }

    private void back(String session) {
        Intent answer = new Intent().setComponent(new ComponentName(getIntent().getData().getQueryParameter("package_name"),
                "com.peldaria.gamesdk.ui.LoginActivity"));
        startActivity(answer.putExtra("session", session).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
