package com.peldaria.gamesdk.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each call through a Logger at the chosen level (BODY: request line, headers and bodies; NONE:
 * nothing) and reports the call's duration in ms and its error type to the CallListener: 0 no error,
 * 1 the call failed with an IOException, otherwise the HTTP status of an unsuccessful answer.
 */
public class HttpLogInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BODY
    }

    public interface CallListener {
        void onCall(long duration, int errorType);
    }

    public interface Logger {
        void log(String message);
    }

    private final CallListener listener;
    private final Logger logger = new PlatformLogger();
    private volatile Level level = Level.NONE;

    public HttpLogInterceptor(CallListener listener) {
        this.listener = listener;
    }

    public HttpLogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean logBody = level == Level.BODY;
        if (logBody) {
            logger.log("--> " + request.method() + " " + request.url());
            logger.log(request.headers().toString());
            if (request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                logger.log(buffer.readUtf8());
            }
        }
        long start = System.currentTimeMillis();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            listener.onCall(System.currentTimeMillis() - start, 1);
            if (logBody) {
                logger.log("<-- HTTP FAILED: " + e);
            }
            throw e;
        }
        long duration = System.currentTimeMillis() - start;
        listener.onCall(duration, response.isSuccessful() ? 0 : response.code());
        if (logBody) {
            logger.log("<-- " + response.code() + " " + request.url() + " (" + duration + "ms)");
            logger.log(response.headers().toString());
            logger.log(response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
