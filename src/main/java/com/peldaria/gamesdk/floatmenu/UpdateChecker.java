/*
 * Runs at most one app-update check at a time. checkUpdate sets a shared flag and asks the server
 * for update data. UpdateResponseCallback then clears the flag, reports a status to the single
 * registered listener and, for a newer version, queues the upgrade dialog through PopupQueue.
 */
package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.callback.EventListener;
import com.peldaria.gamesdk.rest.NetworkAgent;
import com.peldaria.gamesdk.rest.model.AppOTA;
import com.peldaria.gamesdk.ui.dialog.UpgradeDialog;

public class UpdateChecker {

    public static final int STATE_CHECKING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_IN_PROGRESS = 3;
    public static final int STATE_IDLE = 4;
    public static final int STATE_LATEST = 5;   //已是最新版本
    public static final int STATE_INVALID = 6;

    /**
     * Set by checkUpdate and cleared on every outcome in UpdateResponseCallback.
     */
    static volatile boolean sChecking;

    static UpdateCallback sListener;

    public static void checkUpdate(final Activity activity, final EventListener cb) {
        // A caller arriving during a check gets Completed at once and makes no request of its own.
        if (sChecking) {
            // checking or dialog is in progress
            if (sListener != null) {
                sListener.onStatusChanged(STATE_IN_PROGRESS);
            }
            cb.onEvent(EventListener.Result.Completed);
            return;
        }

        sChecking = true;
        if (sListener != null) {
            sListener.onStatusChanged(STATE_CHECKING);
        }

        NetworkAgent.getInstance().upgradeApp(
                AccountManager.getInstance().getAppId(), new UpdateResponseCallback(activity, cb));
    }

    /**
     * The dialog is built now but shown only when PopupQueue calls the callback's show.
     */
    static void showUpdateDialog(Activity activity, AppOTA appOTA) {
        UpgradeDialog updateDialog = new UpgradeDialog(activity, appOTA);
        PopupQueue.getInstance().enqueue(PopupQueue.PopupType.APP_UPDATE, new UpdateDialogCallback(activity, updateDialog));
    }

    public static void setListener(UpdateCallback listener) {
        sListener = listener;

        if (listener != null && !sChecking) {
            listener.onStatusChanged(STATE_ERROR);
        }
    }

    public interface UpdateCallback {

        void onStatusChanged(int status);
    }
}
