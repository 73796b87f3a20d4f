/*
 * Callback that receives one of three results and optional extra values.
 */
package com.peldaria.gamesdk.callback;

public interface EventListener {

    enum Result {
        Completed, Success, Failed
    }

    void onEvent(Result result, Object... objects);
}
