/*
 * Process-wide entry point that builds the downloader library's singleton and then initializes it.
 * The singleton gets the app's shared HTTP client, the database-backed cache, default or given
 * notification settings and two tracking hooks. setup must run before any download starts or the
 * cache is touched, because the cache reads its context from that singleton.
 */
package com.peldaria.gamesdk.downloader;

import android.app.Application;
import android.content.Context;

import com.peldaria.gamesdk.rest.NetworkAgent;
import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.manager.DownloaderService;
import com.cyvetec.library.downloader.model.NotificationConfig;

public class DownloadManager {
    private static DownloadManager instance;

    private DownloadManager() {
    }

    /**
     * Created lazily; the second null check runs under the class lock so that racing callers build
     * one instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }
        }

        return instance;
    }

    public void init(Application application) {
        setup(application, new NotificationConfig.Builder().build());
    }

    public void setup(Application context, NotificationConfig config) {
        DownloaderAgent.setSingletonInstance(new DownloaderAgent.Builder()
                .okHttpClient(NetworkAgent.getInstance().getOkHttpClient())
                .cache(new DatabaseDownloadCache())
                .notificationConfig(config)
                .downloadTrackerInterface(new DownloadTracker(this))
                .umengAnalyticsInterface(new UmengTracker(this))
                .build(context));

        // Runs after setSingletonInstance so that init works on the agent just built.
        DownloaderAgent.getInstance().init(context);
    }

    public void startCommonDownloadService(Context context, String downloadUrl, String title, String pkg, String hashValue, long version, int fileType) {
        DownloaderService.startCommonDownloadService(context, downloadUrl, title, pkg, hashValue, version, fileType);
    }
}
