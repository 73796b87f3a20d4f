// Stand-in for FileDownloader's FileDownloadNotificationHelper (com.liulishuo.filedownloader:library): the
// notification items of the running tasks, by download id.
package com.liulishuo.filedownloader.notification;

import android.util.SparseArray;

public class FileDownloadNotificationHelper<T extends BaseNotificationItem> {
    private final SparseArray<T> items = new SparseArray<>();

    public void add(T item) {
        items.put(item.getId(), item);
    }

    public T get(int id) {
        return items.get(id);
    }

    public T remove(int id) {
        T item = items.get(id);
        items.remove(id);
        return item;
    }

    public void showProgress(int id, int sofar, int total) {
        T item = get(id);
        if (item != null) {
            item.update(sofar, total);
        }
    }

    public void showIndeterminate(int id, int status) {
        T item = get(id);
        if (item != null) {
            item.updateStatus(status);
        }
    }
}
