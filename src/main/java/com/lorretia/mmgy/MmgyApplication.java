package com.lorretia.mmgy;

import android.app.Application;

import com.peldaria.gamesdk.KKAgent;

/**
 * Starts the account SDK with the app. The SDK app id comes from the setting kk.app.id.
 */
public class MmgyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        KKAgent.getInstance().init(this, System.getProperty("kk.app.id", "YOUR_KK_APP_ID"));
    }
}
