/*
 * Final step of addAccount's check chain. Once notices have been fetched, whatever the result or
 * arguments, it queues a LOGIN popup whose LoginCallback later starts the login attempt.
 */
package com.peldaria.gamesdk;

import android.app.Activity;

import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.floatmenu.PopupQueue;

class LoginCheckCallback implements EventListener {
    final KKAgent agent;
    final Activity activity;

    LoginCheckCallback(KKAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void onEvent(Result result, Object... args) {
        PopupQueue.getInstance().enqueue(PopupQueue.PopupType.LOGIN, new LoginCallback(this));
    }
}
