/*
 * Tracking hook handed to the downloader in DownloadManager.setup. The library calls it with the
 * download record on ad download events, on game download success or failure, and on game install
 * success.
 */
package com.peldaria.gamesdk.downloader;

import com.cyvetec.library.downloader.listener.DownloadTrackerInterface;
import com.cyvetec.library.downloader.model.DownloadInfo;

class DownloadTracker implements DownloadTrackerInterface {
    /**
     * The manager that created this hook.
     */
    final DownloadManager manager;

    DownloadTracker(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTrackDownloadSuccessAds(DownloadInfo downloadInfo) {

    }

    @Override
    public void onTrackDownloadAdsContent(DownloadInfo downloadInfo) {

    }

    @Override
    public void onTrackGameDownloadFailed(DownloadInfo downloadInfo) {

    }

    @Override
    public void onTrackGameDownloadSuccess(DownloadInfo downloadInfo) {

    }

    @Override
    public void onTrackGameInstallSuccess(DownloadInfo downloadInfo) {

    }
}
