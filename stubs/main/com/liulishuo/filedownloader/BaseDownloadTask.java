// Stand-in for FileDownloader's BaseDownloadTask (com.liulishuo.filedownloader:library): one download of a url
// to a path. start() runs it on FileDownloader's threads: the body goes to <path>.temp (a resumed task asks the
// server for the rest with a Range header), which is renamed to path when complete. Callbacks come on the main
// looper.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A concrete class here, where the library's BaseDownloadTask is an interface that its tasks
 * implement; start() hands download() to FileDownloader's shared executor, and each result reaches
 * the listener through post.
 */
public class BaseDownloadTask {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch finished = new CountDownLatch(1);
    private String path;
    private FileDownloadListener listener;
    private boolean forceReDownload;
    private int autoRetryTimes;
    private volatile boolean paused;
    private volatile FileDownloadConnection connection;
    private volatile long soFarBytes;
    private volatile long totalBytes;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setForceReDownload(boolean forceReDownload) {
        this.forceReDownload = forceReDownload;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        this.autoRetryTimes = autoRetryTimes;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path != null ? path : FileDownloadUtils.getDefaultSavePath(url);
    }

    public int getDownloadId() {
        return FileDownloadUtils.generateId(url, getPath());
    }

    public long getLargeFileSoFarBytes() {
        return soFarBytes;
    }

    public long getLargeFileTotalBytes() {
        return totalBytes;
    }

    /** Prepares the task without starting it. */
    public int ready() {
        // Only returns the id here; the library's ready() also queues the task, to be run later by
        // FileDownloader's start for its listener.
        return getDownloadId();
    }

    public int start() {
        final int id = getDownloadId();
        final BaseDownloadTask previous = FileDownloader.getImpl().running.put(id, this);
        if (previous != null && !previous.paused) {
            FileDownloader.getImpl().running.put(id, previous);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.warn(BaseDownloadTask.this);
                }
            });
            return id;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.pending(BaseDownloadTask.this, (int) soFarBytes, (int) totalBytes);
            }
        });
        FileDownloader.getImpl().executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        // a paused task with the same id lets go of the temp file first
                        previous.finished.await(10, TimeUnit.SECONDS);
                    }
                    download();
                } catch (final Throwable e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (paused) {
                                listener.paused(BaseDownloadTask.this, (int) soFarBytes, (int) totalBytes);
                            } else {
                                listener.error(BaseDownloadTask.this, e);
                            }
                        }
                    });
                } finally {
                    FileDownloader.getImpl().running.remove(id, BaseDownloadTask.this);
                    finished.countDown();
                }
            }
        });
        return id;
    }

    /**
     * Package-private and void here; the library's task has a public pause() that returns a
     * boolean.
     */
    void pause() {
        paused = true;
        FileDownloadConnection current = connection;
        if (current != null) {
            current.ending();
        }
    }

    private void download() throws Throwable {
        File target = new File(getPath());
        File temp = new File(getPath() + ".temp");
        if (forceReDownload) {
            temp.delete();
        } else if (target.exists()) {
            soFarBytes = totalBytes = target.length();
            postEnd();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.started(BaseDownloadTask.this);
            }
        });
        for (int attempt = 0; ; attempt++) {
            try {
                fetch(temp);
                break;
            } catch (FileDownloadOutOfSpaceException e) {
                throw e;
            } catch (IOException e) {
                if (paused || attempt >= autoRetryTimes) {
                    throw e;
                }
            }
        }
        if (paused) {
            throw new IOException("paused");
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp + " to " + target);
        }
        postEnd();
    }

    private void fetch(File temp) throws IOException {
        if (paused) {
            throw new IOException("paused");
        }
        FileDownloadHelper.ConnectionCreator creator = FileDownloadHelper.getConnectionCreator();
        if (creator == null) {
            throw new IllegalStateException("FileDownloader is not set up with a connection creator");
        }
        long have = temp.length();
        FileDownloadConnection conn = creator.create(url);
        connection = conn;
        try {
            if (have > 0) {
                conn.addHeader("Range", "bytes=" + have + "-");
            }
            conn.execute();
            receive(conn, temp, have);
        } finally {
            connection = null;
            conn.ending();
        }
    }

    private void receive(FileDownloadConnection conn, File temp, long have) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            int code = conn.getResponseCode();
            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (!append) {
                have = 0;
            }
            long length = parseLength(conn.getResponseHeaderField("Content-Length"));
            totalBytes = length < 0 ? -1 : have + length;
            File dir = temp.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            if (length > 0 && dir.getUsableSpace() < length) {
                throw new FileDownloadOutOfSpaceException(dir.getUsableSpace(), length);
            }
            soFarBytes = have;
            long lastPost = 0;
            try (OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!paused && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFarBytes += n;
                    long now = System.currentTimeMillis();
                    if (lastPost == 0 || now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        final int soFar = (int) soFarBytes;
                        final int total = (int) totalBytes;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.progress(BaseDownloadTask.this, soFar, total);
                            }
                        });
                    }
                }
            }
            if (totalBytes < 0 && !paused) {
                totalBytes = soFarBytes;
            } else if (!paused && soFarBytes != totalBytes) {
                throw new IOException("connection ended at " + soFarBytes + " of " + totalBytes + " bytes");
            }
        }
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void postEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted to the main looper here, whereas the library calls blockComplete on a
                    // background thread before completed.
                    listener.blockComplete(BaseDownloadTask.this);
                } catch (Throwable e) {
                    listener.error(BaseDownloadTask.this, e);
                    return;
                }
                listener.completed(BaseDownloadTask.this);
            }
        });
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }

    @Override
    public String toString() {
        return "BaseDownloadTask{id=" + getDownloadId() + ", url=" + url + ", path=" + getPath() + "}";
    }
}
