/*
 * Reports a named analytics event with its DownloadInfo; DownloaderAgent.Builder requires an
 * implementation.
 */
package com.cyvetec.library.downloader.listener;

import com.cyvetec.library.downloader.model.DownloadInfo;

public interface UmengAnalyticsHelperInterface {

    void onTrackDistributionEvent(String eventId, DownloadInfo downloadInfo);
}
