/*
 * Keeps the SDK's small persisted values and reads the install channel from the manifest. The
 * generic typed helpers take any caller-chosen key and all go through one default-preferences
 * instance that is cached in a static field on first use. The named accessors use fixed keys and
 * open the PREFS_NAME file afresh on each call. Each named getter returns a fixed default when the
 * context is null. NoticePresenter keeps the ids of notices already shown here as one comma-joined
 * string, which it reads with getNoticeShownStatus and rewrites with setNoticeShownStatus.
 */
package com.peldaria.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Device and install facts, and the values kept in preferences.
 * There are two separate stores. The generic put/get helpers use the app's default preferences,
 * while the named account and config accessors use the PREFS_NAME file. A key written through one
 * set is never visible through the other.
 */
public class DeviceUtils {

    /**
     * These strings are the on-disk names, so changing any of them strands whatever was already
     * saved under the old name: the getter falls back to its default as if nothing had been
     * stored.
     */
    private static final String PREFS_NAME = "com_cyvetec_gamesdk_android";
    private static final String KEY_APP_ID = "key_aibei_app_id";
    private static final String KEY_SESSION = "key_kk_session";
    private static final String KEY_IS_DEVICE_LOGGED_IN = "key_is_device_logn";
    private static final String KEY_ACCOUNT_NICKNAME = "key_account_nickname";
    private static final String KEY_ACCOUNT_AVATAR_URL = "key_account_avatar_url";
    private static final String KEY_ACCOUNT_OPEN_ID = "key_account_open_id";
    private static final String KEY_NOTICE_SHOWN_STATUS = "key_notice_shown_status";

    /**
     * Real-name settings saved from the server config; each getter below carries its own default
     * for a missing key.
     */
    private static final String KEY_REAL_NAME_CONFIG_VERIFIED            = "key_real_name_config_verfied";
    private static final String KEY_REAL_NAME_CONFIG_POS            = "key_real_name_config_pos";
    private static final String KEY_REAL_NAME_CONFIG_IS_FORCE            = "key_real_name_config_is_force";

    /**
     * Private file mode (0)
     */
    public static final int MODE_PRIVATE = Context.MODE_PRIVATE;

    /**
     * Filled by the first getPrefs call and reused afterwards, so only the context of that first
     * call is used to reach the default store.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Creates the cached instance lazily, on the first call from any of the generic helpers.
     */
    private static final SharedPreferences getPrefs(Context context) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPrefs;
    }

    /**
     * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException if
     * the key holds a value of another type.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * commit writes to disk synchronously on the calling thread before returning, unlike
     * putString's apply; the success flag it returns is dropped here.
     */
    public static void putStringNow(Context context, String key, String value) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Same synchronous write as putStringNow, for an int.
     */
    public static void putIntNow(Context context, String key, int value) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    /**
     * A missing key reads as 0L, so "never stored" and "stored 0" look the same to callers.
     */
    public static long getLongValue(Context context, String key) {
        return getLong(context, key, 0L);
    }


    public static void putInt(Context context, String key, int value) {
        final SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Default 0 here too; use getPrefs directly with another default if 0 is a meaningful stored
     * value.
     */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    /**
     * set app id
     */
    public static void setAppId(Context context, String appId) {
        // With no context there is nothing to write to, so the call is silently skipped instead of
        // throwing.
        if (context == null) {
            return;
        }
        // Every named accessor below opens the same PREFS_NAME file with MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_APP_ID, appId);
        editor.apply();
    }

    /**
     * "" stands for "no app id saved yet", both for a null context and for an unset key.
     */
    public static String getAppId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_APP_ID, "");
    }

    public static void setSession(Context context, String session) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SESSION, session);
        editor.apply();
    }

    /**
     * "" when no session has been saved, so callers test for empty rather than null.
     */
    public static String getSession(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SESSION, "");
    }

    public static void setDeviceLoggedIn(Context context, boolean isDeviceLoggedIn) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_DEVICE_LOGGED_IN, isDeviceLoggedIn);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install or a null context counts as not logged in.
     */
    public static boolean isDeviceLoggedIn(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_IS_DEVICE_LOGGED_IN, false);
    }

    /**
     * 保存账号登录的昵称
     */
    public static void setAccountNickname(Context context, String nickName) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ACCOUNT_NICKNAME, nickName);
        editor.apply();
    }

    public static String getAccountNickname(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCOUNT_NICKNAME, "");
    }

    /**
     * 保存账号登录的头像
     */
    public static void setAccountAvatarUrl(Context context, String avatarUrl) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ACCOUNT_AVATAR_URL, avatarUrl);
        editor.apply();
    }

    public static String getAccountAvatarUrl(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCOUNT_AVATAR_URL, "");
    }

    /**
     * 保存账号的openId
     */
    public static void setAccountOpenId(Context context, String openId) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ACCOUNT_OPEN_ID, openId);
        editor.apply();
    }

    public static String getAccountOpenId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCOUNT_OPEN_ID, "");
    }

    /**
     * 获取公告是否被展示过
     */
    public static String getNoticeShownStatus(Context context) {
        // Returns the whole comma-joined id list, "" when empty. For example, a stored "7,12"
        // splits into ids 7 and 12, so NoticePresenter skips pop-rule-1 notices with id 12.
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_NOTICE_SHOWN_STATUS, "");
    }



    /**
     * Overwrites the entire list in one write; markNoticeShown appends to the old value first,
     * turning "7" plus id 12 into "7,12".
     */
    public static void setNoticeShownStatus(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_NOTICE_SHOWN_STATUS, value);
        editor.apply();
    }

    /**
     * 实名开关配置
     */
    public static boolean isRealNameConfigVerified(Context context) {
        // Defaults to true both for a null context and for a key never written, so verification
        // stays on until a saved config turns it off.
        if (context == null) {
            return true; //默认开，验证
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_REAL_NAME_CONFIG_VERIFIED, true);
    }

    public static void setRealNameConfigVerified(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_REAL_NAME_CONFIG_VERIFIED, value);
        editor.apply();
    }

    /**
     * Defaults to false, the opposite of the verified flag, so forcing applies only once a config
     * has set it.
     */
    public static boolean isRealNameConfigForce(Context context) {
        if (context == null) {
            return false; //默认关，非验证
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_REAL_NAME_CONFIG_IS_FORCE, false);
    }

    public static void setRealNameConfigForce(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_REAL_NAME_CONFIG_IS_FORCE, value);
        editor.apply();
    }

    /**
     * "" when no position has been saved or the context is null.
     */
    public static String getRealNameConfigPos(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(KEY_REAL_NAME_CONFIG_POS, "");
    }

    public static void setRealNameConfigPos(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_REAL_NAME_CONFIG_POS, value);
        editor.apply();
    }

    /**
     * The install channel from the application's meta-data "channel"; "" when none is set.
     */
    public static String getChannel(Context context) {
        // Reads the application's meta-data bundle from the package manager; a missing bundle or
        // key falls through to "".
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("channel") != null) {
                // A manifest value may arrive as a non-string, such as an Integer for a numeric
                // value, so String.valueOf turns 1001 into "1001".
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package name; if it still fails, the trace is
            // printed and "" is returned.
            e.printStackTrace();
        }
        return "";
    }
}
