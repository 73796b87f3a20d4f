package com.lorretia.mmgy;

import android.content.Context;

/** The app's own store of the open id of the last KK login ("" when none). */
public class PreferencesStorageUtil {
    private static final String PREFS_NAME = "mmgy_prefs";
    private static final String KEY_OPEN_ID = "open_id";

    public static String getOpenId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_OPEN_ID, "");
    }

    public static void setOpenId(Context context, String openId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_OPEN_ID, openId).apply();
    }
}
