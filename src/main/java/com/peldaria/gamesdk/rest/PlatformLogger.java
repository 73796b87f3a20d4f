/*
 * A logger for the HTTP log interceptor that sends each message to OkHttp's Platform log at INFO.
 */
package com.peldaria.gamesdk.rest;

import okhttp3.internal.platform.Platform;

final class PlatformLogger implements HttpLogInterceptor.Logger {
    PlatformLogger() {
    }


    @Override
    public void log(String message) {
        Platform.get().log(Platform.INFO, message, null);
    }
}
