// Stand-in for FileDownloader's FileDownloadHelper (com.liulishuo.filedownloader:library): holds the app
// context and the connection creator set up in FileDownloader.setupOnApplicationOnCreate.
package com.liulishuo.filedownloader.util;

import android.content.Context;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;

import java.io.IOException;

public class FileDownloadHelper {
    private static Context appContext;
    private static ConnectionCreator connectionCreator;

    public interface ConnectionCreator {
        FileDownloadConnection create(String url) throws IOException;
    }

    public static void holdContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setConnectionCreator(ConnectionCreator creator) {
        connectionCreator = creator;
    }

    public static ConnectionCreator getConnectionCreator() {
        return connectionCreator;
    }
}
