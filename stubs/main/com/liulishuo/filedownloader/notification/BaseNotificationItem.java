// Stand-in for FileDownloader's BaseNotificationItem (com.liulishuo.filedownloader:library): the notification of
// one task, kept by FileDownloadNotificationHelper; subclasses draw it in show().
package com.liulishuo.filedownloader.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

public abstract class BaseNotificationItem {
    private final int id;
    private String title;
    private int sofar;
    private int total;
    private int status;

    /**
     * The desc argument is dropped in this stub, unlike FileDownloader, which keeps it in the item
     * for the notification's text.
     */
    public BaseNotificationItem(int id, String title, String desc) {
        this.id = id;
        this.title = title;
    }

    public abstract void show(boolean statusChanged, int status, boolean isShowProgress);

    /** Shows the task's progress. */
    public void update(int sofar, int total) {
        this.sofar = sofar;
        this.total = total;
        show(FileDownloadStatus.progress, true);
    }

    /** Shows the task in a state without a progress figure. */
    public void updateStatus(int status) {
        show(status, false);
    }

    private void show(int status, boolean isShowProgress) {
        boolean changed = this.status != status;
        this.status = status;
        show(changed, status, isShowProgress);
    }

    public void cancel() {
        getManager().cancel(id);
    }

    protected NotificationManager getManager() {
        return (NotificationManager) FileDownloadHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSofar() {
        return sofar;
    }

    public int getTotal() {
        return total;
    }
}
