/*
 * Runnable that KKAgent.showFloatingMenu posts with a 200 ms delay. It shows the floating menu for
 * the stored activity and attaches a RealNameCallback, so menu clicks reach the real-name flow.
 */
package com.peldaria.gamesdk;

import android.app.Activity;

import com.peldaria.gamesdk.floatmenu.FloatingMenuManager;

class FloatingMenuTask implements Runnable {
    final KKAgent agent;
    final Activity activity;

    FloatingMenuTask(KKAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void run() {
        FloatingMenuManager.getInstance(activity).show(activity);
        FloatingMenuManager.getInstance(activity).setListener(
                new RealNameCallback(this));
    }
}
