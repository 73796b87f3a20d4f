/*
 * Analytics hook given to the downloader in DownloadManager.setup; it receives a distribution
 * event name with the related download record.
 */
package com.peldaria.gamesdk.downloader;

import com.cyvetec.library.downloader.listener.UmengAnalyticsHelperInterface;
import com.cyvetec.library.downloader.model.DownloadInfo;

class UmengTracker implements UmengAnalyticsHelperInterface {
    final DownloadManager manager;

    UmengTracker(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTrackDistributionEvent(String eventName, DownloadInfo downloadInfo) {

    }
}
