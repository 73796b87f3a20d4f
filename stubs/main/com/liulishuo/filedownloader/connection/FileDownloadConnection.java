// Stand-in for FileDownloader's FileDownloadConnection (com.liulishuo.filedownloader:library): one HTTP request
// a task makes through the connection creator given at setup.
package com.liulishuo.filedownloader.connection;

import java.io.IOException;
import java.io.InputStream;

public interface FileDownloadConnection {
    void addHeader(String name, String value);

    void execute() throws IOException;

    int getResponseCode();

    String getResponseHeaderField(String name);

    InputStream getInputStream() throws IOException;

    /** Releases the connection; from another thread it aborts a request in progress. */
    void ending();
}
