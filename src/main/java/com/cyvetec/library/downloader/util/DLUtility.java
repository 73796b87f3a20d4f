/*
 * Opens a downloaded file in another app. openLocalFile fills a view intent with the file's MIME
 * type and URI, and openApk builds an install intent; both get that URI from getFileUri. Each
 * opener catches any failure, such as no app handling the type, and only logs it when
 * LogUtil.DEBUG is on.
 */
package com.cyvetec.library.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.peldaria.gamesdk.util.MimeTypes;
import com.yanzhenjie.permission.FileProvider;

import java.io.File;

/**
 * 下载器工具类
 */
public final class DLUtility {
    private static final String TAG = "DLUtility";

    /**
     * 打开本地文件
     *
     * @param context Context
     * @param path    String
     */
    public static void openLocalFile(Context context, String path) {
        Intent intent = new Intent();
        try {
            wrapOpenFileIntent(context, intent, path);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e, "openLocalFile path=" + path);
        }
    }

    /**
     * Fills the caller's intent in place. setFlags must run before addFlags, because setFlags
     * replaces every flag and would drop the read grant that lets the receiving app open the URI.
     */
    private static void wrapOpenFileIntent(Context context, Intent intent, String path) {
        intent.setAction(Intent.ACTION_VIEW);
        String type = MimeTypes.getMIMEType(path);
        intent.setDataAndType(getFileUri(context, new File(path)), type);
        //设置在host的Task外启动Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //临时授予读取权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * 安装一个apk文件
     *
     * @param context
     * @param path    APK文件路径
     */
    public static void openApk(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            //设置在host的Task外启动Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //临时授予读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(context, new File(path)), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", file);
        }
        return Uri.fromFile(file);
    }
}
