/*
 * Resolves download folders and checks file names. getStoragePath picks a folder under SDPATH when
 * external storage is mounted, or else an app-private directory from the DownloaderAgent context,
 * and creates it if it is absent. The other helpers test for the apk suffix and shorten file names
 * for display.
 */
package com.cyvetec.library.downloader.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvetec.library.downloader.DownloaderAgent;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtil {
    private final static String KK_STORAGE_FILE_PATH = "/KKGameSDK";

    /**
     * Built once when the class loads, from the external storage root plus "/KKGameSDK". LogUtil
     * also reads it to find its debug flag file.
     */
    public final static String SDPATH = Environment.getExternalStorageDirectory()
            + KK_STORAGE_FILE_PATH;

    private FileUtil() {
    }

    private static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 文件名缩写
     *
     * @param fullName 文件全名
     * @return xxxxxxxxxxxxxxx...xxxxx.txt
     */
    public static String getAbbreviationsName(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }
        // Only the part after the last "/" is kept, so a bare name with no "/" yields "".
        int endIndex = fullName.lastIndexOf("/");
        if (endIndex < 0) {
            return "";
        }
        endIndex = endIndex + 1;
        try {
            String abbreviationsName = fullName.substring(endIndex);
            // Names over 20 chars keep the first 15 chars, then "...", then the 5 chars before the
            // last dot plus the extension. For example, "abcdefghijklmnopqrstuvw.apk" (dot at 23)
            // becomes "abcdefghijklmno...stuvw.apk". If the dot sits before index 5, the substring
            // start is negative and throws, and the catch returns "".
            if (abbreviationsName.length() > 20) {
                int dotIndex = abbreviationsName.lastIndexOf(".");
                if (dotIndex < 0) {
                    dotIndex = abbreviationsName.length();
                }
                abbreviationsName = abbreviationsName.substring(0, 15) +
                        "..." +
                        abbreviationsName.substring(dotIndex - 5);

            }
            return abbreviationsName;
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return "";
    }

    /**
     * 判断是否为apk后缀
     *
     * @param url apk下载链接
     * @return boolean
     */
    public static boolean isApk(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        // The text from the last dot must equal ".apk" in any case, so "a.APK" passes but
        // "a.apk?v=1" does not.
        return ".apk".equals(url.substring(dotIndex).toLowerCase());
    }

    public static boolean isApk(File file) {
        return (null != file
                && file.exists()
                && file.isFile()
                && file.getName().toLowerCase().endsWith(".apk"));
    }

    /**
     * 获取通用下载文件夹
     *
     * @return String
     */
    public static String getCommonPath() {
        return getStoragePath("Download");
    }

    /**
     * 新下载文件夹
     * SD卡挂载时为 SDPATH/Apks
     *
     * @return
     */
    public static String getDefaultApkStoragePath() {
        return getStoragePath("Apks");
    }

    private static String getStoragePath(String folderName) {
        File folder;
        if (isSDCardMounted()) {
            folder = new File(SDPATH + File.separator
                    + folderName);
        } else {
            folder = DownloaderAgent.getInstance().getContext().getDir(folderName,
                    Context.MODE_PRIVATE);
        }

        // The mkdirs result is not checked, and the path is returned whether or not the folder now
        // exists.
        if (!folder.exists()) {
            try {
                folder.mkdirs();
            } catch (SecurityException e) {
                LogUtil.d("FileUtil, error creating cache folder" + e.toString());
            }
        }
        return folder.getAbsolutePath();
    }
}
