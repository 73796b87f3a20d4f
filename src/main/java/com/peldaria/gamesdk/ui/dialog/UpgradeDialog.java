/*
 * Prompts the user to update the app from an AppOTA record in a dialog that cannot be cancelled.
 * It shows the download size and description. Update starts a download through DownloadManager
 * with the app's own label and package name, the md5, version and APK type. Every button path
 * closes the dialog and removes APP_UPDATE from PopupQueue.
 */
package com.peldaria.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.library.downloader.model.DownloadInfo;
import com.peldaria.gamesdk.downloader.DownloadManager;
import com.peldaria.gamesdk.floatmenu.PopupQueue;
import com.peldaria.gamesdk.floatmenu.PopupQueue.PopupType;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.model.AppOTA;
import com.peldaria.gamesdk.util.SizeFormatter;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private TextView contentText;
    private TextView sizeText;
    private View cancelButton;
    private Activity activity;
    private AppOTA appUpdate;

    public UpgradeDialog(Activity activity, AppOTA appUpdate) {
        super(activity, ResourceHelper.getStyle(activity, "NoTitleDialog"));
        this.activity = activity;
        this.appUpdate = appUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceHelper.getLayout(activity, "kk_gamesdk_upgrade_dialog"));
        ImageView cancelBtn = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_cancel"));
        cancelBtn.setOnClickListener(this);
        TextView updateBtn = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_update"));
        updateBtn.setOnClickListener(this);
        sizeText = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_text_version_size"));
        contentText = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_text_update_content"));
        // Looks up the same view as cancelBtn above; this field is what gets made visible.
        cancelButton = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_cancel"));
        setCancelable(false);
        if (appUpdate != null) {
            // A size of 0 or less hides the size line. A positive size is formatted by
            // SizeFormatter and inserted into the kk_gamesdk_update_size_string template.
            if (appUpdate.getSize() > 0) {
                try {
                    long size = appUpdate.getSize();
                    sizeText.setText(ResourceHelper.getString(activity, "kk_gamesdk_update_size_string", SizeFormatter.formatSize(activity, size)));
                } catch (NumberFormatException e) {
                    sizeText.setVisibility(View.GONE);
                }
            } else {
                sizeText.setVisibility(View.GONE);
            }
            cancelButton.setVisibility(View.VISIBLE);
            contentText.setText(appUpdate.getDescribe());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getId(this.activity, "kk_gamesdk_btn_cancel")) {
            dismissAndReport();
        } else if (id == ResourceHelper.getId(this.activity, "kk_gamesdk_btn_update")) {
            // Without a usable activity, an update record or a download URL, the dialog just
            // closes and reports.
            if (activity == null || activity.isFinishing() || appUpdate == null || TextUtils.isEmpty(appUpdate.getUrl())) {
                dismissAndReport();
                return;
            }
            // Passes this app's own package name, so the downloaded APK is registered against the
            // app being updated.
            DownloadManager.getInstance().startCommonDownloadService(activity, appUpdate.getUrl(), getAppName(),
                    activity.getApplicationContext().getApplicationInfo().packageName,
                    appUpdate.getMd5_code(), appUpdate.getVersion(), DownloadInfo.FILE_TYPE_APK);
            dismissAndReport();
        }
    }

    /**
     * Returns null if the app's own ApplicationInfo cannot be found; otherwise returns its label
     * as shown by the package manager.
     */
    private String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = activity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo == null) {
            return null;
        } else {
            return (String) packageManager.getApplicationLabel(applicationInfo);
        }
    }

    //关闭弹窗 并且告诉弹窗队列这个更新弹窗已经弹出
    private void dismissAndReport() {
        // Closes first, then removes the APP_UPDATE entry from the popup queue.
        dismiss();
        PopupQueue.getInstance().remove(PopupType.APP_UPDATE);
    }
}
