// Stand-in for FileDownloader's FileDownloadOutOfSpaceException (com.liulishuo.filedownloader:library): the
// rest of the file does not fit in the free space of its folder.
package com.liulishuo.filedownloader.exception;

import java.io.IOException;

public class FileDownloadOutOfSpaceException extends IOException {
    public FileDownloadOutOfSpaceException(long freeSpace, long requiredSpace) {
        super("free space " + freeSpace + " < required " + requiredSpace);
    }
}
