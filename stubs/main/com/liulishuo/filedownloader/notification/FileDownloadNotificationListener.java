// Stand-in for FileDownloader's FileDownloadNotificationListener (com.liulishuo.filedownloader:library): a
// listener that keeps a notification per task: created at pending, updated on start and progress, and let go
// when the task completes (cancelled unless interceptCancel says to keep it).
package com.liulishuo.filedownloader.notification;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class FileDownloadNotificationListener extends FileDownloadListener {
    private final FileDownloadNotificationHelper helper;

    public FileDownloadNotificationListener(FileDownloadNotificationHelper helper) {
        this.helper = helper;
    }

    protected abstract BaseNotificationItem create(BaseDownloadTask task);

    /** True keeps the task's notification when the task ends. */
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem item) {
        return false;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        BaseNotificationItem item = create(task);
        if (item != null) {
            helper.add(item);
            helper.showIndeterminate(task.getDownloadId(), FileDownloadStatus.pending);
        }
    }

    @Override
    protected void started(BaseDownloadTask task) {
        helper.showIndeterminate(task.getDownloadId(), FileDownloadStatus.started);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        helper.showProgress(task.getDownloadId(), soFarBytes, totalBytes);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        destroyNotification(task);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    protected void destroyNotification(BaseDownloadTask task) {
        BaseNotificationItem item = helper.remove(task.getDownloadId());
        if (item != null && !interceptCancel(task, item)) {
            item.cancel();
        }
    }
}
