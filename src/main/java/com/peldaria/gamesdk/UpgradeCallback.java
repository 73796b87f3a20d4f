/*
 * Receives the real-name configuration check result and, whatever it is, moves the chain on to
 * KKAgent.checkUpgrade for the same activity.
 */
package com.peldaria.gamesdk;

import android.app.Activity;

import com.peldaria.gamesdk.callback.EventListener;

class UpgradeCallback implements EventListener {
    final KKAgent agent;
    final Activity activity;

    UpgradeCallback(KKAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void onEvent(Result result, Object... args) {
        agent.checkUpgrade(activity);
    }
}
