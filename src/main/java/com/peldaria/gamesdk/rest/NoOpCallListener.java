/*
 * A call listener whose onCall ignores every duration and error type.
 */
package com.peldaria.gamesdk.rest;

final class NoOpCallListener implements HttpLogInterceptor.CallListener {
    @Override
    public void onCall(long duration, int errorType) {
    }
}
