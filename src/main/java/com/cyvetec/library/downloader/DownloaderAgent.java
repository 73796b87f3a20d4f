/*
 * Holds the downloader library's shared dependencies (application, HTTP client, cache,
 * notification config and two tracking callbacks) in one process-wide instance. A caller builds it
 * with Builder, installs it with setSingletonInstance and reads it back through getInstance.
 * getInstance returns null until an instance is installed, and ResourceManager.getArray
 * dereferences that result directly, so installation must come first. init replaces the stored
 * application and passes it to DownloaderManager.
 */
package com.cyvetec.library.downloader;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.cyvetec.library.downloader.cache.DownloaderCache;
import com.cyvetec.library.downloader.listener.DownloadTrackerInterface;
import com.cyvetec.library.downloader.listener.UmengAnalyticsHelperInterface;
import com.cyvetec.library.downloader.manager.DownloaderManager;
import com.cyvetec.library.downloader.model.NotificationConfig;

import okhttp3.OkHttpClient;

public final class DownloaderAgent {
    private static final String TAG = DownloaderAgent.class.getSimpleName();
    private Application mContext;
    private OkHttpClient mOkHttpClient;
    private DownloaderCache mDownloaderCache;
    private NotificationConfig mNotificationConfig;
    private DownloadTrackerInterface mDownloadTrackerInterface;
    private UmengAnalyticsHelperInterface mUmengAnalyticsHelperInterface;
    /**
     * Null until setSingletonInstance succeeds; volatile so a value written inside the lock is
     * seen by getInstance, which reads without locking.
     */
    static volatile DownloaderAgent singleton = null;

    private DownloaderAgent(Application context,
                            OkHttpClient okHttpClient,
                            DownloaderCache downloaderCache,
                            DownloadTrackerInterface downloadTrackerInterface,
                            UmengAnalyticsHelperInterface umengAnalyticsHelperInterface,
                            NotificationConfig notificationConfig) {
        this.mContext = context;
        this.mOkHttpClient = okHttpClient;
        this.mDownloaderCache = downloaderCache;
        this.mDownloadTrackerInterface = downloadTrackerInterface;
        this.mUmengAnalyticsHelperInterface = umengAnalyticsHelperInterface;
        this.mNotificationConfig = notificationConfig;
    }

    /**
     * Returns null before setSingletonInstance has installed an agent.
     */
    public static DownloaderAgent getInstance() {
        return singleton;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the cache passed to Builder.cache, which build requires to be non-null.
     */
    public DownloaderCache getDistributionCache() {
        return mDownloaderCache;
    }

    public DownloadTrackerInterface getDownloadTrackerInterface() {
        return mDownloadTrackerInterface;
    }

    public UmengAnalyticsHelperInterface getUmengAnalyticsHelperInterface() {
        return mUmengAnalyticsHelperInterface;
    }

    /**
     * May be null, because build accepts a missing notificationConfig.
     */
    public NotificationConfig getNotificationConfig() {
        return mNotificationConfig;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * A null agent is rejected only while no singleton exists. Once one is installed, every later
     * call, with null or not, is logged and ignored, so the first agent stays for the life of the
     * process. The check inside the lock stops two racing threads from both installing.
     */
    public static void setSingletonInstance(DownloaderAgent agent) {
        if (singleton == null && agent == null) {
            throw new IllegalArgumentException("DownloaderAgent must not be null.");
        }
        synchronized (DownloaderAgent.class) {
            if (singleton != null) {
                Log.e(TAG, "DownloaderAgent singleton instance already exists.");
                return;
            }
            singleton = agent;
        }
    }

    /**
     * 初始化.
     */
    public void init(Application application) {
        // Overwrites the application given to build before handing it to DownloaderManager.
        mContext = application;
        DownloaderManager.getManager().init(mContext);
    }


    /**
     * DownloaderAgent builder for self init.
     */
    public static class Builder {
        private OkHttpClient okHttpClient;
        private DownloaderCache downloaderCache;
        private NotificationConfig notificationConfig;
        private DownloadTrackerInterface downloadTrackerInterface;
        private UmengAnalyticsHelperInterface umengAnalyticsHelperInterface;

        public Builder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder cache(DownloaderCache cache) {
            this.downloaderCache = cache;
            return this;
        }

        public Builder notificationConfig(NotificationConfig config) {
            this.notificationConfig = config;
            return this;
        }

        public Builder downloadTrackerInterface(DownloadTrackerInterface trackerInterface) {
            this.downloadTrackerInterface = trackerInterface;
            return this;
        }

        public Builder umengAnalyticsInterface(UmengAnalyticsHelperInterface analyticsHelperInterface) {
            this.umengAnalyticsHelperInterface = analyticsHelperInterface;
            return this;
        }

        /**
         * Every part except notificationConfig is required; for example, omitting cache throws
         * IllegalArgumentException. The new agent is only returned, not installed as the
         * singleton.
         */
        public DownloaderAgent build(Application application) throws IllegalArgumentException {
            if (application == null || okHttpClient == null || downloaderCache == null
                    || downloadTrackerInterface == null || umengAnalyticsHelperInterface == null) {
                throw new IllegalArgumentException("DownloaderAgent build null exception.");
            }
            return new DownloaderAgent(application, okHttpClient, downloaderCache,
                    downloadTrackerInterface, umengAnalyticsHelperInterface, notificationConfig);
        }
    }

}
