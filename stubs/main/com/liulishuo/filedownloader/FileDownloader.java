// Stand-in for FileDownloader (com.liulishuo.filedownloader:library). Its AAR runs downloads in its own
// service, which Robolectric does not start; this one runs them on its own threads through the connection
// creator handed in at setup, and posts every listener callback to the main looper.
package com.liulishuo.filedownloader;

import android.app.Application;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private static final FileDownloader IMPL = new FileDownloader();

    /** Running tasks by download id. */
    final Map<Integer, BaseDownloadTask> running = new ConcurrentHashMap<>();
    final ExecutorService executor = Executors.newCachedThreadPool();

    public static InitCustomMaker setupOnApplicationOnCreate(Application application) {
        FileDownloadHelper.holdContext(application);
        return new InitCustomMaker();
    }

    public static FileDownloader getImpl() {
        return IMPL;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    /** Pauses the running task with this id; returns how many tasks were paused. */
    public int pause(int downloadId) {
        BaseDownloadTask task = running.get(downloadId);
        if (task == null) {
            return 0;
        }
        task.pause();
        return 1;
    }

    public void pauseAll() {
        for (BaseDownloadTask task : running.values()) {
            task.pause();
        }
    }

    public static class InitCustomMaker {
        private FileDownloadHelper.ConnectionCreator creator;

        public InitCustomMaker connectionCreator(FileDownloadHelper.ConnectionCreator creator) {
            this.creator = creator;
            return this;
        }

        public void commit() {
            FileDownloadHelper.setConnectionCreator(creator);
        }
    }
}
