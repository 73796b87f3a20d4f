/*
 * A call listener that passes each reported duration and error type to Logger.d. It also keeps the
 * NetworkAgent it was built with.
 */
package com.peldaria.gamesdk.rest;

import com.peldaria.gamesdk.util.Logger;

class CallLogListener implements HttpLogInterceptor.CallListener {

    final NetworkAgent agent;

    CallLogListener(NetworkAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onCall(long duration, int errorType) {
        Logger.d("afterCall " + duration + " errorType : " + errorType);
    }
}
