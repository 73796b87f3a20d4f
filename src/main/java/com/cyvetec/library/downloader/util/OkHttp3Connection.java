/*
 * Adapts one OkHttp request to FileDownloader's connection interface. Headers pile up on a request
 * builder, execute builds and runs the call synchronously, and the response getters read the
 * stored Response. Creator is the factory handed to FileDownloader, and it gives each url a new
 * connection over the same client.
 */
package com.cyvetec.library.downloader.util;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * FileDownloader's connection made through an OkHttpClient, so downloads share the SDK's client.
 */
public class OkHttp3Connection implements FileDownloadConnection {
    private final OkHttpClient mClient;
    private final Request.Builder mRequestBuilder;
    /**
     * volatile so that ending, on whatever thread it runs, sees the call set by execute.
     */
    private volatile Call mCall;
    private Response mResponse;

    OkHttp3Connection(String url, OkHttpClient client) {
        mClient = client;
        mRequestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        mRequestBuilder.addHeader(name, value);
    }

    @Override
    public void execute() throws IOException {
        mCall = mClient.newCall(mRequestBuilder.build());
        mResponse = mCall.execute();
    }

    /**
     * The response getters need execute to have returned first, because until then mResponse is
     * null.
     */
    @Override
    public int getResponseCode() {
        return mResponse.code();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return mResponse.header(name);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mResponse.body().byteStream();
    }

    @Override
    public void ending() {
        // Copied to a local so the null check and the cancel act on the same call. Before execute
        // there is no call to cancel.
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public static class Creator implements FileDownloadHelper.ConnectionCreator {
        private final OkHttpClient mClient;

        public Creator(OkHttpClient client) {
            mClient = client;
        }

        @Override
        public FileDownloadConnection create(String url) {
            return new OkHttp3Connection(url, mClient);
        }
    }
}
