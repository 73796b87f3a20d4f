/*
 * Queue entry that shows a notice dialog. PopupQueue calls show when this entry reaches the head,
 * and the dialog opens unless the Activity is finishing. A notice whose pop rule is 1 is recorded
 * as shown through NoticePresenter before the dialog opens.
 */
package com.peldaria.gamesdk.floatmenu;

import android.app.Activity;

import com.peldaria.gamesdk.rest.model.api.Notice;
import com.peldaria.gamesdk.ui.dialog.NoticeDialog;
import com.peldaria.gamesdk.util.CommonUtils;

final class NoticeDialogTask implements PopupQueue.ShowCallback {
    final Activity activity;
    final Notice notice;

    NoticeDialogTask(Activity activity, Notice notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void show() {
        // Returning here opens no dialog, but the queue has already recorded this entry's type as
        // current.
        if (CommonUtils.isFinishing(activity)) {
            return;
        }
        if (notice.getPopRule() == 1) {
            NoticePresenter.markNoticeShown(activity, notice.getId());
        }
        new NoticeDialog(activity, notice).show();
    }
}
