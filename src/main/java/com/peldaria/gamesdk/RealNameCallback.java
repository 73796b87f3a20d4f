/*
 * Floating menu listener that handles only the REAL_NAME item. An activity that is already
 * verified gets the success screen; otherwise real-name authorisation starts. Other menu items
 * fall through the switch and do nothing.
 */
package com.peldaria.gamesdk;

import com.peldaria.gamesdk.floatmenu.FloatingMenuManager;
import com.peldaria.gamesdk.floatmenu.RealNameHelper;

class RealNameCallback implements FloatingMenuManager.RealNameListener {
    final FloatingMenuTask task;

    RealNameCallback(FloatingMenuTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(FloatingMenuManager.MenuItem menuItem) {
        switch (menuItem) {
            case REAL_NAME:
                if (RealNameHelper.isRealNameVerified(task.activity)) {
                    RealNameHelper.startRealNameSuccess(task.activity);
                } else {
                    RealNameHelper.startRealNameOauth(task.activity);
                }
                break;
        }
    }
}
