/*
 * Answers whether a connected active network exists and whether it is Wi-Fi or mobile, reading
 * ConnectivityManager's active NetworkInfo in every case.
 */
package com.cyvetec.library.downloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvetec.library.downloader.DownloaderAgent;

/**
 * 网络状态: the type of the active connection. Without a context these use the one DownloaderAgent holds.
 */
public final class NetWorkUtil {
    private NetWorkUtil() {
    }

    public static boolean isInWifiNetWork() {
        return isActiveType(DownloaderAgent.getInstance().getContext(), ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isInMobileNetWork() {
        return isActiveType(DownloaderAgent.getInstance().getContext(), ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Gives false before the type is compared when there is no connectivity service, no active
     * network, or the active one is not yet connected. For example, a Wi-Fi network that is still
     * connecting gives false for isInWifiNetWork.
     */
    private static boolean isActiveType(Context context, int type) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
