// Stand-in for FileDownloader's FileDownloadStatus (com.liulishuo.filedownloader:library): the states a
// notification item is shown in.
package com.liulishuo.filedownloader.model;

public class FileDownloadStatus {
    public static final int pending = 1;
    public static final int started = 2;
    public static final int progress = 3;
    public static final int completed = 4;
    public static final int paused = 5;
    public static final int error = 6;
    public static final int warn = 7;
}
