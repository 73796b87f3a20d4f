/*
 * Popup queue entry for the LOGIN popup: when shown, it removes its LOGIN entry from the queue and
 * runs KKAgent.tryToLogin for the stored activity.
 */
package com.peldaria.gamesdk;

import com.peldaria.gamesdk.floatmenu.PopupQueue;

class LoginCallback implements PopupQueue.ShowCallback {
    final LoginCheckCallback parent;

    LoginCallback(LoginCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void show() {
        PopupQueue.getInstance().remove(PopupQueue.PopupType.LOGIN);
        parent.agent.tryToLogin(parent.activity);
    }
}
