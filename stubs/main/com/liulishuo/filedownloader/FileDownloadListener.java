// Stand-in for FileDownloader's FileDownloadListener (com.liulishuo.filedownloader:library): the callbacks a
// task delivers, all on the main looper.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    public FileDownloadListener() {
    }

    /** The task is queued; sizes are what is known so far. */
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** The task's thread has begun working on it. */
    protected void started(BaseDownloadTask task) {
    }

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** The file is complete on disk, before completed; a throw here turns the end into an error. */
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
    }

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** A task with the same id is already running; this one is not started. */
    protected abstract void warn(BaseDownloadTask task);
}
