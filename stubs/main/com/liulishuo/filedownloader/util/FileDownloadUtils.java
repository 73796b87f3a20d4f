// Stand-in for FileDownloader's FileDownloadUtils (com.liulishuo.filedownloader:library): the default save
// folder and the download id of a url and path.
package com.liulishuo.filedownloader.util;

import java.io.File;

public class FileDownloadUtils {
    private static String defaultSaveRootPath;

    public static void setDefaultSaveRootPath(String path) {
        defaultSaveRootPath = path;
    }

    /** Where a task without a path of its own saves its file. */
    public static String getDefaultSavePath(String url) {
        return defaultSaveRootPath + File.separator + Integer.toHexString(url.hashCode());
    }

    /** The same url and path always give the same id. */
    public static int generateId(String url, String path) {
        return (url + File.pathSeparator + path).hashCode();
    }
}
