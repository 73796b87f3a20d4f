package com.lorretia.mmgy.ttsdk;

import android.app.Activity;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * AppLog (TeaAgent, AppLogNewUtils) is called directly by MainActivity and needs no set-up of its own, so init only
 * gives the activity the single instance.
 */
public class TTAppLogSdk {
    private static TTAppLogSdk g_TTAppLogSdk = null;

    public static TTAppLogSdk GetInstance() {
        if (g_TTAppLogSdk == null) {
            g_TTAppLogSdk = new TTAppLogSdk();
        }
        return g_TTAppLogSdk;
    }

    public void init(Activity activity, EgretNativeAndroid nativeAndroid) {
    }
}
