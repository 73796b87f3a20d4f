/*
 * Fetches strings and builds confirm dialogs. The getString variants read resources from a given
 * context or, without one, from the DownloaderAgent singleton's context, which must be set before
 * they are called. createAlertDialog builds a two-button dialog whose labels are looked up by
 * resource name and whose clicks go to an optional listener.
 */
package com.cyvetec.library.downloader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvetec.library.downloader.DownloaderAgent;
import com.cyvetec.library.downloader.listener.AlertDialogClickListener;
import com.cyvetec.library.downloader.manager.ResourceManager;

/**
 * UI相关工具类
 */

public final class UIUtil {
    private UIUtil(){
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /**
     * Resolves resources from whatever context DownloaderAgent currently holds rather than from
     * the caller's.
     */
    public static String getString(int resId) {
        return DownloaderAgent.getInstance().getContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return DownloaderAgent.getInstance().getContext().getString(resId, formatArgs);
    }

    public static String[] getStringArray(int id) {
        return DownloaderAgent.getInstance().getContext().getResources().getStringArray(id);
    }

    /**
     * 创建对话框
     *
     * @param context       Context
     * @param message       消息内容
     * @param alertListener AlertDialogClickListener
     * @return AlertDialog
     */
    public static AlertDialog createAlertDialog(Context context, String message, final AlertDialogClickListener alertListener) {
        // Button labels come from ResourceManager by string name rather than by R id, so those
        // names must exist as resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(ResourceManager.getString(context, "kk_gamesdk_downloader_fav_delete_submit"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A null listener is allowed; the click then only closes the dialog, since
                        // AlertDialog buttons dismiss it by default.
                        if (alertListener != null) {
                            alertListener.onPositiveButtonClick();
                        }
                    }
                })
                .setNegativeButton(ResourceManager.getString(context, "kk_gamesdk_downloader_fav_delete_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (alertListener != null) {
                            alertListener.onNegativeButtonClick();
                        }
                    }
                })
                .create();
        // The dialog is returned without being shown, so the caller must call show().
        return builder.create();
    }
}
