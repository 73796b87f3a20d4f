/*
 * Static helpers shared across the SDK: null-tolerant list and array access, string-to-number
 * parsing with fallbacks, JSON to ContentValues conversion, full-screen window flags, intents that
 * open files, APKs and URLs, package and task queries, byte reads from streams and files, and the
 * password length check. The class holds no fields, so no call depends on an earlier one. Many
 * helpers return null, -1 or a caller-supplied default instead of throwing on bad input.
 * getStringFromFile builds on getBytesFromFile, which builds on getBytesFromInputStream, so a read
 * failure reaches the caller as null or a shortened array rather than an exception.
 */
package com.peldaria.gamesdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.peldaria.gamesdk.floatmenu.ResourceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class CommonUtils {

    /**
     * Reaching the private constructor by reflection still fails with AssertionError, so no
     * instance can exist.
     */
    private CommonUtils() {
        throw new AssertionError("No instances.");
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * A call with no arguments passes an empty array and returns true. A String[] argument picks
     * the isEmpty(String[]) overload below, because it is the more specific match.
     */
    public static boolean isEmpty(Object... arrays) {
        return arrays == null || arrays.length == 0;
    }

    /**
     * The cast to T is unchecked, so a wrong expected type surfaces as ClassCastException where
     * the caller assigns the result. A null list or an out-of-range index gives null.
     */
    public static <T> T getListItem(List<?> list, int index) {
        return isValidIndex(list, index) ? (T) list.get(index) : null;
    }

    public static String getSafely(String[] lines, int index) {
        return getSafely(lines, index, null);
    }

    /**
     * A 3-element array with index 3 returns defString, and when Logger.DEBUG is set it logs
     * "array:length=3, position=3"; a null array logs "array:null".
     */
    public static String getSafely(String[] lines, int index, String defString) {
        if (lines != null && index >= 0 && index < lines.length) {
            return lines[index];
        } else {
            if (Logger.DEBUG) {
                Logger.d("array:" + (lines == null ? "null" : "length=" + lines.length)
                        + ", position=" + index);
            }
        }
        return defString;
    }

    public static int getCount(List<?> list) {
        return (list == null) ? 0 : list.size();
    }

    public static int getCount(String[] arrays) {
        return (arrays == null) ? 0 : arrays.length;
    }

    /**
     * The int argument selects List.remove(int), so the element at that position is removed, not
     * an element equal to the number. An invalid index leaves the list unchanged.
     */
    public static void removeSafely(List<?> objects, int index) {
        if (isValidIndex(objects, index)) {
            objects.remove(index);
        }
    }

    private static boolean isValidIndex(List<?> objects, int index) {
        return (objects != null) && (index >= 0) && (index < objects.size());
    }

    /**
     * A null or empty list gives null rather than an empty array. Elements are copied by position,
     * so null entries stay null.
     */
    public static String[] toStringArray(List<String> infoList) {
        if(infoList != null) {
            int count = infoList.size();
            if (count > 0) {
                final String[] retValues = new String[infoList.size()];
                for (int i = 0; i < count; i++) {
                    retValues[i] = infoList.get(i);
                }
                return retValues;
            }
        }
        return null;
    }

    /**
     * Null or zero-length input gives null rather than an empty list. The list is presized to the
     * array length.
     */
    public static List<String> toStringList(String[] stringArry) {
        if(stringArry != null) {
            int len = stringArry.length;
            if(len > 0) {
                List<String> retValues = new ArrayList<String>(len);
                for (int i = 0; i < len; i++) {
                    retValues.add(stringArry[i]);
                }
                return retValues;
            }
        }
        return null;
    }

    /**
     * Joins with commas and no spaces, so {3, 17, 42} becomes "3,17,42". An empty array gives "",
     * and a null array throws NullPointerException at fileIds.length.
     */
    public static String longArray2String(long[] fileIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fileIds.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(fileIds[i]);
        }
        return sb.toString();
    }

    /**
     * Null, empty and anything Long.valueOf rejects (for example "12a", or a number beyond the
     * long range) all return -1, the same value a literal "-1" produces.
     */
    public static long string2Long(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return -1;
        }
        try {
            return Long.valueOf(folderId);
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Any text Integer.valueOf rejects returns defaultValue: toInt("2147483648", 0) is out of int
     * range and gives 0, and " 5" gives the default because nothing is trimmed.
     */
    public static int toInt(String str, int defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(str);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Same fallback rules as toInt, applied with the long range.
     */
    public static long toLong(String str, long defaultValue) {
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.valueOf(str);
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Each value is stored as its String.valueOf text, so {"id":7,"vip":true} becomes id="7" and
     * vip="true". A null or empty object gives null rather than an empty ContentValues.
     */
    public static ContentValues json2ContentValues(JSONObject json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        ContentValues values = new ContentValues();
        for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
            String key = iterator.next();
            Object value = json.opt(key);
            values.put(key, value == null ? "" : String.valueOf(value));
        }
        return values;
    }

    /**
     * @return 判断String数组是否为空
     */
    public static boolean isEmpty(String[] arrays) {
        return arrays == null || arrays.length == 0;
    }

    /**
     * Any context that is not an Activity, null included, counts as finishing. The window helpers
     * below therefore act only on a live Activity.
     */
    public static boolean isFinishing(Context context) {
        return !(context instanceof Activity) || ((Activity) context).isFinishing();
    }

    /**
     * Form-encodes the whole string as UTF-8, so ':' and '/' are escaped too and spaces become
     * '+'; "a b/c" becomes "a+b%2Fc". Null input gives null, and an encoding exception also leaves
     * the result null.
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }

        final String ENCODE = "UTF-8";
        String encoded = null;
        try {
            encoded = URLEncoder.encode(url, ENCODE);
        } catch (Exception e) {
        }

        return encoded;
    }

    /**
     * Returns without touching the window when isFinishing is true, which includes a null
     * activity.
     */
    public static void enterFullScreenMode(Activity activity) {
        if(isFinishing(activity)) {
            return;
        }
        // 全屏并且允许窗口布局超出屏幕
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void exitFullScreenMode(Activity activity) {
        if(isFinishing(activity)) {
            return;
        }
        // 退出全屏
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Only the fullscreen bit is cleared and every other flag is kept; setAttributes then
        // applies the changed attributes to the window.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        // Undoes the FLAG_LAYOUT_NO_LIMITS that enterFullScreenMode adds.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setStatusBarColor(Activity activity, int colorResId) {
        if(activity == null) {
            return;
        }
        // Window.setStatusBarColor exists only from API 21. The bar background is drawn by the app
        // only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so that flag is added before the color is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorResId);
        }
    }

    /**
     * If no installed activity can view the file, the exception from startActivity is logged and
     * dropped.
     */
    public static void openLocalFile(Context context, String filePath) {
        Intent intent = new Intent();
        setFileIntentData(intent, filePath);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }
    }

    public static void setFileIntentData(Intent intent, String filePath) {
        intent.setAction(Intent.ACTION_VIEW);
        String type = MimeTypes.getMIMEType(filePath);
        intent.setDataAndType(Uri.parse("file://" + filePath), type);

        // setFlags replaces any earlier flags with NEW_TASK alone, which lets a non-Activity
        // context start the viewer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openApk(Context context, String filePath) {
        try {
            // Mode 644 gives the owner read/write and everyone else read, so other processes can
            // open the file. If chmod cannot run, the error is logged and the install intent is
            // still sent.
            Runtime.getRuntime().exec(new String[] {"chmod", "644", filePath});
        } catch (IOException e) {
            Logger.d(e.toString());
        }

        Uri uri = Uri.parse("file://" + filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }
    }

    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Gives the language code of the resources' current locale, such as "en" or "zh", and ""
        // when no configuration or locale is available.
        return config != null && config.locale != null ? config.locale.getLanguage() : "";
    }

    // 下载文件.
    public static void downloadFile(Context context, String fileUrl) {
        // A null context or empty URL does nothing. The URL goes to whatever handles ACTION_VIEW
        // for it, and an ActivityNotFoundException from startActivity reaches the caller.
        if(context == null || TextUtils.isEmpty(fileUrl)) {
            return;
        }
        Uri uri = Uri.parse(fileUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Only the top activity of the first entry from getRunningTasks(1) is compared, by exact class
     * name. A null context, an empty name or an empty task list gives false.
     */
    public static boolean isForeground(Context context, String strClassName) {
        if(context != null && !TextUtils.isEmpty(strClassName)) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if(runningTaskInfos != null && runningTaskInfos.size() > 0
                    && strClassName.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every application returned for an exact package-name match. GET_UNINSTALLED_PACKAGES
     * also lists apps removed with their data kept. Any exception during the query is swallowed
     * and reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if(context != null && !TextUtils.isEmpty(packageName)) {
            boolean bExist = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                for(ApplicationInfo appInfo: installedApps) {
                    if(appInfo == null || !packageName.equals(appInfo.packageName)){
                        continue;
                    }
                    bExist = true;
                    break;
                }
            } catch(Throwable e){
            }
            return bExist;
        }

        return false;
    }

    /**
     * Compiles the pattern on every call and requires the whole input to match, not a substring:
     * matchesRegex("\\d+", "12a") is false. An invalid pattern throws PatternSyntaxException.
     */
    public static boolean matchesRegex(String pattern, CharSequence input) {
        return Pattern.compile(pattern).matcher(input).matches();
    }


    // from inputstream
    public static byte[] getBytesFromInputStream(InputStream is) {
        // Reads in 1 KB blocks until read returns -1 or fails. The caller keeps ownership of is,
        // which is not closed here.
        if (is == null) {
            // A null stream gives null, while an empty stream gives a zero-length array.
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] block = new byte[1024];
            int readBytes = 0;
            while (true) {
                try {
                    // An IOException partway through is treated like end of stream, so the bytes
                    // read up to that point are returned as if complete.
                    readBytes = is.read(block, 0, block.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    readBytes = -1;
                }
                if (readBytes == -1) {
                    break;
                }

                // Only readBytes bytes are copied, because the last block is often partly filled.
                os.write(block, 0, readBytes);
            }
        } catch (Exception e) {
            if(Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            try {
                // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray
                // below still returns everything written.
                os.close();
            } catch (IOException e) {
                if(Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        return os.toByteArray();
    }

    // from file
    public static byte[] getBytesFromFile(File file) {
        // A missing or unreadable file gives null, and so does a null file or any other Throwable.
        // The stream opened here is closed in finally on every path.
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // The returned array is computed before finally closes the stream.
            return getBytesFromInputStream(is);
        } catch (FileNotFoundException e) {
            if(Logger.DEBUG) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    if(Logger.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static String getStringFromFile(File file) {
        byte[] bytes = getBytesFromFile(file);
        if(bytes == null) {
            return null;
        }

        // Decodes with the platform default charset, which on Android is UTF-8.
        return new String(bytes);
    }

    /************************* 校验字段 ***********************************/
    /**
     * 校验密码是否合法
     *
     * 修改密码
     *  密码：8到30个字符
     *
     */

    public static boolean validatePassword(Context context, String password) {
        // Length counts UTF-16 chars and password must be non-null. Both 8 and 30 pass, while 7
        // shows the min-length toast and returns false.
        if(password.length() < 8){
            UiUtils.showToast(context, ResourceHelper.getString(context,"kk_gamesdk_login_toast_pwd_min_length_error"));
            return false;
        }
        if(password.length() > 30) {
            UiUtils.showToast(context, ResourceHelper.getString(context,"kk_gamesdk_login_toast_pwd_max_length_error"));
            return false;
        }

        return true;
    }

    /**
     * The result is the decimal text of a fixed constant, "21100".
     */
    public static String getSdkVersion() {
        return String.valueOf(21100);
    }

}
