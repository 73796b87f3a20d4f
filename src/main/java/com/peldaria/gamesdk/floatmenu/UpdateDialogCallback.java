/*
 * PopupQueue callback that shows the queued upgrade dialog when its turn comes, but only if the
 * activity is still present and not finishing.
 */
package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;

import com.peldaria.gamesdk.ui.dialog.UpgradeDialog;

final class UpdateDialogCallback implements PopupQueue.ShowCallback {

    final Activity activity;

    final UpgradeDialog dialog;

    UpdateDialogCallback(Activity activity, UpgradeDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
