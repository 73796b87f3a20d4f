/*
 * Holds, unchangeable once built, the notification channel's id and name and the id of the
 * foreground notice, copied from a Builder.
 */
package com.cyvetec.library.downloader.model;

/**
 * 通知栏配置: the channel the download notices post in and the id of the service's foreground notice.
 */
public class NotificationConfig {
    private final String notificationChannelId;
    private final String notificationChannelName;
    private final int notificationId;

    /**
     * Only Builder.build calls this, so every instance carries whatever the builder held when
     * build ran.
     */
    private NotificationConfig(Builder builder) {
        this.notificationChannelId = builder.notificationChannelId;
        this.notificationChannelName = builder.notificationChannelName;
        this.notificationId = builder.notificationId;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public String getNotificationChannelName() {
        return notificationChannelName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public static class Builder {
        /**
         * These defaults go into the config unchanged when build is called.
         */
        private String notificationChannelId = "kk_gamesdk_downloader";
        private String notificationChannelName = "下载";
        private int notificationId = 0x4B4B0001;

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }
    }
}
