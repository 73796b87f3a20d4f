/*
 * Receives the update check result and, ignoring its value and arguments, moves the chain on to
 * KKAgent.checkNotices for the same activity.
 */
package com.peldaria.gamesdk;

import android.app.Activity;

import com.peldaria.gamesdk.callback.EventListener;

class NoticeCallback implements EventListener {
    final KKAgent agent;
    final Activity activity;

    NoticeCallback(KKAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void onEvent(Result result, Object... args) {
        agent.checkNotices(activity);
    }
}
