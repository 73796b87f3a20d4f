package com.cyvetec.library.downloader.listener;

/**
 * Button clicks of the dialog made by UIUtil.createAlertDialog.
 */
public interface AlertDialogClickListener {
    void onPositiveButtonClick();

    void onNegativeButtonClick();
}
