/*
 * Shows a notice's title and content in a dialog that cannot be cancelled. Its confirm button
 * removes the NOTICE entry from PopupQueue and dismisses the dialog. Layout, ids and style are
 * resolved by name through ResourceHelper.
 */
package com.peldaria.gamesdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldaria.gamesdk.floatmenu.PopupQueue;
import com.peldaria.gamesdk.floatmenu.PopupQueue.PopupType;
import com.peldaria.gamesdk.floatmenu.ResourceHelper;
import com.peldaria.gamesdk.rest.model.api.Notice;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private Notice notice;
    private Activity activity;

    public NoticeDialog(Activity activity, Notice notice) {
        super(activity, ResourceHelper.getStyle(activity, "NoTitleDialog"));
        this.notice = notice;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(activity, "kk_gamesdk_notice_dialog"));
        // With a null notice the layout's own texts stay, but the confirm button is still wired.
        if (notice != null) {
            TextView titleTv = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_text_notice_title"));
            TextView contentTv = findViewById(ResourceHelper.getId(activity, "kk_gamesdk_text_notice_content"));
            titleTv.setText(notice.getTitle());
            contentTv.setText(notice.getContent());
        }
        findViewById(ResourceHelper.getId(activity, "kk_gamesdk_btn_confirm")).setOnClickListener(this);
        // Back press and outside touches cannot close the dialog, so confirm is the only way out
        // and the queue entry is always removed.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Compares against an id looked up by name, because no compile-time R constant is used.
        if (v.getId() == ResourceHelper.getId(activity, "kk_gamesdk_btn_confirm")) {
            //告诉弹窗队列这条公告已经弹出
            PopupQueue.getInstance().remove(PopupType.NOTICE);
            dismiss();
        }
    }

}
