/*
 * Static holder of device, app and screen facts used across the SDK, such as the user agent and
 * identity strings. init fills the fields in a fixed order, because collectIdentity builds the
 * user agent from the version, screen size and channel gathered before it. It then starts a thread
 * that asks for the phone-state permission. The permission result actions fill the device id, its
 * hash and the carrier later, and ensureIdentity supplies a fallback when they are still empty.
 */
package com.peldaria.gamesdk.floatmenu;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.peldaria.gamesdk.util.CommonUtils;
import com.peldaria.gamesdk.util.CryptoUtils;
import com.peldaria.gamesdk.util.DeviceUtils;
import com.peldaria.gamesdk.util.Logger;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class DeviceInfo {
    final static String TAG = "Inkpane" + DeviceInfo.class.getSimpleName();

    public static int status;

    public static String deviceId;            // 获取到的设备号
    public static String deviceIdHash;        // 设备号的hash
    public static String androidId;           // Settings.Secure.ANDROID_ID

    public static String identity;            // 设备唯一标识

    public static String userAgent;           // 请求的userAgent

    public static int versionCode;              // 应用的版本号
    public static String versionName;             // 应用的版本名

    public static String osName;                // 操作系统
    public static String manufacturer;          // 制造商
    public static String model;                 // 设备型号
    public static String osVersion;             // 操作系统版本

    public static String language;              // 当前语言

    public static String platform;              // 平台

    public static String channel;               // 渠道

    public static String carrier;               // TelephonyManager#getNetworkOperatorName
    public static String resolution;            // 屏幕分辨率
    public static float density;               // 屏幕像素密度
    public static int screenWidth;             // 屏幕宽度
    public static int screenHeight;            // 屏幕高度
    /**
     * Filled by collectBufferSize from the EGL configs of the default display.
     */
    public static int bufferSize;              // 最大PBuffer宽度(2048~8192)

    /**
     * True while a permission request is pending; both result actions reset it, so a later call
     * can ask again.
     */
    static boolean permissionRequested = false;  // 请求一次

    public static void init(Context context) {
        // Build info must come first because collectIdentity reads the screen size; the user agent
        // also reads the version fields from collectPackageInfo.
        collectBuildInfo(context);
        collectPackageInfo(context);
        collectIdentity(context);
        collectBufferSize();

        status = 0;

        // The permission request runs on its own thread, so the device id fields may still be
        // empty when init returns.
        new DeviceIdentityThread(context).start();
    }

    private static void collectBuildInfo(Context context) {
        // platform
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        osVersion = Build.VERSION.RELEASE;
        language = CommonUtils.getLanguage(context);
        platform = "android";
        osName = "android";

        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    private static void collectPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            versionName = "";
        }
    }

    /**
     * Channel and resolution are gathered first because the user agent embeds them, e.g.
     * Inkpane/1.2.0/120(Android;11;ModelX;store;2340*1080).
     */
    public static void collectIdentity(Context context) {

        collectChannel(context);
        collectResolution();

        // userAgent
        userAgent = "Inkpane/" + versionName + "/" +
                        versionCode + "(Android;" + osVersion + ";" + model + ";" + channel + ";" + resolution + ")";

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Logger.DEBUG) {
            Log.d(TAG, "acquireIdentity - ANDROID_ID: " + androidId);
        }
        // String concatenation turns a null ANDROID_ID into the text null, so identity itself is
        // never null.
        identity = "S:" + androidId;
    }

    static void requestPhonePermission(Context context) {
        // Returns at once while an earlier request has no result yet.
        if (permissionRequested) {
            return;
        }

        permissionRequested = true;

        AndPermission.with(context)
              .runtime()
              .permission(Manifest.permission.READ_PHONE_STATE)
                .onGranted(new GrantedPermissionAction(context))
                .onDenied(new DeniedPermissionAction())
                .start();
    }

    public static void collectChannel(Context context) {
        channel = DeviceUtils.getChannel(context);
    }

    /**
     * Puts the larger side first so orientation does not matter: 1080 wide by 2340 high and 2340
     * wide by 1080 high both give 2340*1080.
     */
    public static void collectResolution() {
        resolution = screenHeight > screenWidth
                ? screenHeight + "*" + screenWidth
                : screenWidth + "*" + screenHeight;
    }

    /**
     * Fills the device id and hash with a fallback when either is empty. The second check runs
     * straight after the request call, so unless the permission result has already filled the
     * fields, they become 0 and its MD5 hash.
     */
    public static void ensureIdentity(Context context) {

        if (TextUtils.isEmpty(deviceIdHash) || TextUtils.isEmpty(deviceId)) {
            requestPhonePermission(context);
        }

        if (TextUtils.isEmpty(deviceIdHash) || TextUtils.isEmpty(deviceId)) {
            deviceId = "0";
            deviceIdHash = CryptoUtils.encodeMD5(deviceId);
        }
    }

    /**
     * Reads the EGL configs of the default display, takes the largest pbuffer width among them and
     * clamps it. For example, 16384 becomes 8192, 4096 stays 4096, and 1024 or no configs at all
     * give 2048.
     */
    public static void collectBufferSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(dpy, version);

        int[] num_config = new int[1];
        // This first call passes no array and only returns the config count, which sizes the array
        // for the second call.
        egl.eglGetConfigs(dpy, null, 0, num_config);

        int numConfigs = num_config[0];

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglGetConfigs(dpy, configs, numConfigs, num_config);

        int[] value = new int[1];
        int maxWidth = 0;
        for (int i = 0; i < numConfigs; i++) {
            egl.eglGetConfigAttrib(dpy, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (maxWidth < value[0]) {
                maxWidth = value[0];
            }
        }

        egl.eglTerminate(dpy);

        if (maxWidth > 8192) {
            bufferSize = 8192;
        } else if (maxWidth < 2048) {
            bufferSize = 2048;
        } else {
            bufferSize = maxWidth;
        }
    }

    public static synchronized void setStatus(int status) {
        DeviceInfo.status = status;
    }

    /**
     * 判断当前进程是否为主进程
     *
     * @return true：主进程 false：其他进程
     */
    public static boolean isMainProcess(Context context) {
        // True only when a running process has this pid and is named exactly after the package, so
        // a secondary process named package:remote gets false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == myPid && packageName.equals(appProcess.processName)) {
                return true;
            }
        }

        return false;
    }
}
