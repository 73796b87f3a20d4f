/*
 * Answers questions about installed packages through one lazily created instance. It looks up
 * package info, compares installed and offered version codes, and builds a launch intent. When a
 * package has no launcher activity, the launch intent falls back to the settings activity of an
 * input method from that package.
 */
package com.cyvetec.library.downloader.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class LocalAppManager {
    private static final String TAG = "KKMH" + LocalAppManager.class.getSimpleName();
    private static LocalAppManager sLocalAppManager = null;

    /**
     * Creates the single instance on the first call; the second null check inside the lock keeps
     * two threads from each creating one.
     */
    public static LocalAppManager getManager() {
        if (sLocalAppManager == null) {
            synchronized (LocalAppManager.class) {
                if (sLocalAppManager == null) {
                    sLocalAppManager = new LocalAppManager();
                }
            }
        }
        return sLocalAppManager;
    }

    private LocalAppManager() {
    }

    /**
     * Returns null for an empty name or an uninstalled package; flags 0 asks for no signatures or
     * other optional data.
     */
    public PackageInfo getPackageInfoWithoutNameAndSignature(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 根据安装的应用版本号和传入的版本号进行比对，来判断是否可以更新
     */
    public boolean isUpdatable(PackageInfo packageInfo, int versionNumber) {
        // Strictly less than: installed 5 and offered 6 gives true, while 6 and 6 gives false.
        // packageInfo must not be null.
        if (packageInfo.versionCode < versionNumber) {
            return true;
        }
        return false;
    }

    /**
     * 根据app的包名获取intent
     */
    public Intent getLaunchIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent mainIntent = null;
        try {
            mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Input methods often have no launcher entry, so their settings activity serves as the
            // target instead.
            if (mainIntent == null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                List<InputMethodInfo> list = inputMethodManager.getInputMethodList();
                if (list != null && list.size() > 0) {
                    // The loop does not stop at a match, so if several input methods share the
                    // package, the last one decides the result.
                    for (InputMethodInfo info : list) {
                        if (info != null && !TextUtils.isEmpty(info.getSettingsActivity())) {
                            if (TextUtils.equals(packageName, info.getPackageName())) {
                                mainIntent = new Intent(Intent.ACTION_MAIN);
                                mainIntent.setClassName(info.getPackageName(), info.getSettingsActivity());
                                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                                if (activities.size() > 0) {
                                    // A non-exported activity cannot be started from another app,
                                    // so the intent is dropped and null is returned. If the query
                                    // finds no activities, the intent is kept.
                                    if (!activities.get(0).activityInfo.exported) {
                                        mainIntent = null;
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, for example a null InputMethodManager, is logged, and whatever
            // mainIntent held at that point is returned.
            Log.e(TAG, "Exception e: " + e);
        }
        return mainIntent;

    }
}
