package com.cyvetec.library.downloader.cache;

import com.cyvetec.library.downloader.model.DownloadInfo;

import java.util.Collection;

/**
 * Where the downloader keeps its tasks, keyed by app id.
 */
public abstract class DownloaderCache {

    public abstract DownloadInfo get(int appId);

    public abstract Collection<DownloadInfo> getAll();

    public abstract DownloadInfo update(DownloadInfo info);

    public abstract DownloadInfo remove(int appId);
}
