/*
 * Callbacks that report game download success or failure, game install success, ad download
 * success and ad download content. Each receives the DownloadInfo of the item concerned, and
 * DownloaderAgent.Builder requires an implementation.
 */
package com.cyvetec.library.downloader.listener;

import com.cyvetec.library.downloader.model.DownloadInfo;

public interface DownloadTrackerInterface {
    /**
     * 游戏下载成功.
     */
    void onTrackGameDownloadSuccess(DownloadInfo downloadInfo);


    /**
     * 游戏下载失败.
     */
    void onTrackGameDownloadFailed(DownloadInfo downloadInfo);

    /**
     * 游戏安装成功.
     */
    void onTrackGameInstallSuccess(DownloadInfo downloadInfo);

    /**
     * 广告下载成功.
     */
    void onTrackDownloadSuccessAds(DownloadInfo downloadInfo);

    /**
     * 广告下载内容的事件上报.
     */
    void onTrackDownloadAdsContent(DownloadInfo downloadInfo);
}
