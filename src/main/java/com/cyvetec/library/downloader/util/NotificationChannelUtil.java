/*
 * Registers a notification channel of low importance on Android 8.0 and later and returns its id,
 * taken either from an explicit id and name or from a NotificationConfig. On older versions
 * nothing is registered and "" is returned.
 */
package com.cyvetec.library.downloader.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cyvetec.library.downloader.model.NotificationConfig;

public class NotificationChannelUtil {

    /**
     * 注册一个自定义的notificationChannel
     *
     * @param context     上下文信息
     * @param channelId   自定义的channelId
     * @param channelName 自定义的channelName
     * @return 注册后的channelId
     */
    public static String createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Arguments are checked only on API 26 and later; below that, nulls pass straight
            // through to the "" return.
            if (context == null || channelId == null || channelName == null)
                throw new IllegalArgumentException("params is null please check context,channelId,channelName");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW posts without sound. Registering an id that already exists does not
            // create a second channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            return channelId;
        }
        return "";
    }

    /**
     * 注册一个notificationChannel
     *
     * @param context            上下文信息
     * @param notificationConfig NotificationConfig with channelId|channelName
     * @return 注册后的NotificationChannel Id
     */
    public static String createNotificationChannel(Context context, NotificationConfig notificationConfig) {
        // Unlike the other overload, a null config throws on every API level.
        if (notificationConfig == null)
            throw new IllegalArgumentException("notificationConfig is null");
        return createNotificationChannel(context, notificationConfig.getNotificationChannelId(), notificationConfig.getNotificationChannelName());
    }
}
